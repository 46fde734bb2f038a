/*
 * Runs a form for reporting an issue: it loads issue types from a ReportIssueViewModel shared with
 * the host activity, fills a spinner with them, and sends the chosen type's id with the typed
 * description. Both loads return observable results whose LOADING, SUCCESS and ERROR states drive
 * one progress dialog, an error dialog that finishes the activity when dismissed, or a swap to the
 * thank-you screen. Image attachments live in a row of at most two ImageAttachmentView slots. A
 * slot asks for an image through onCancelled, which records its tag in pendingViewId before the
 * storage permission check and picker launch, so onActivityResult can load the image back into
 * that slot and register its URI with the view model.
 */
package app.reportissue

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.chat.Resource
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import com.vocalocity.Administration.R
import com.solvidor.timetocall.permissions.PermissionManager
import com.solvidor.timetocall.ui.ConfirmationListener
import com.solvidor.timetocall.ui.GeneralDialogFragment
import com.solvidor.timetocall.ui.ImageAttachmentView
import com.solvidor.timetocall.ui.ProgressDialogFragment
import com.solvidor.timetocall.utils.LoadState
import gallery.ImagePicker
import imageresult.ImagePickerHelper

class ReportIssueFormFragment : Fragment(), ConfirmationListener {
    /**
     * Keyed by each view's tag, which must match the viewId the view later passes to onCancelled
     * and onConfirmed; updateAttachments never grows it past two entries.
     */
    private val attachmentViews = mutableMapOf<String, ImageAttachmentView>()
    /**
     * Kept across the picker round-trip and cleared only after an image has been loaded into the
     * matching slot.
     */
    private var pendingViewId: String? = null
    /**
     * Taken from the activity's provider, so the form shares state with the activity and survives
     * view recreation.
     */
    private lateinit var viewModel: ReportIssueViewModel
    // The views of fragment_report_issue_form.
    private val issueTypeSpinner get() = requireView().findViewById<android.widget.Spinner>(R.id.issueTypeSpinner)
    private val descriptionEditText get() = requireView().findViewById<android.widget.EditText>(R.id.descriptionEditText)
    private val sendButton get() = requireView().findViewById<android.widget.Button>(R.id.sendButton)
    private val titleTextView get() = requireView().findViewById<android.widget.TextView>(R.id.titleTextView)
    private val attachmentsLayout get() = requireView().findViewById<LinearLayout>(R.id.attachmentsLayout)
    private val closeButton get() = requireView().findViewById<View>(R.id.closeButton)

    /**
     * Returns true if the storage permission is already granted.
     */
    private fun hasStoragePermission() =
        PermissionManager.getInstance().check(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted()

    private fun handleIssueTypesResult(result: Resource<List<ReportIssueType>>) {
        when (result.status) {
            LoadState.SUCCESS -> {
                // Success data is asserted non-null, and the adapter gets a mutable copy of it.
                setupIssueTypeSpinner(IssueTypeAdapter(requireContext(), result.data!!.toMutableList()))
                dismissProgressDialog()
            }
            LoadState.LOADING -> {
                showProgress()
            }
            // The error dialog uses DIALOG_TAG_ERROR, so dismissing it finishes the activity
            // through onDialogDismissed.
            LoadState.ERROR -> {
                dismissProgressDialog()
                showErrorDialog(
                    getString(R.string.general_something_went_wrong),
                    getString(R.string.general_please_try_again_later)
                )
            }
        }
    }

    private fun handleSendReportResult(result: Resource<*>) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onSendReportResult status = ${result.status}")

        when (result.status) {
            LoadState.SUCCESS -> {
                dismissProgressDialog()
                showSuccessScreen()
            }

            LoadState.LOADING -> {
                // A LOADING state may carry a message, which updates the text of the dialog
                // already shown instead of opening a second one.
                showProgress(result.message)
            }

            LoadState.ERROR -> {
                dismissProgressDialog()
                showErrorDialog(
                    getString(R.string.general_something_went_wrong),
                    getString(R.string.general_please_try_again_later)
                )
            }
        }
    }

    private fun setupIssueTypeSpinner(adapter: IssueTypeAdapter) {
        issueTypeSpinner.apply {
            this.adapter = adapter
            // Width and height are read at call time; the drop-down matches the spinner's width
            // and opens 4 pixels below it.
            dropDownWidth = width
            dropDownVerticalOffset = height + 4
            setPopupBackgroundDrawable(
                ResourcesCompat.getDrawable(this@ReportIssueFormFragment.resources, R.drawable.rounded_corner_white_with_c2c4cc_border, null)
            )
            // Position adapter.count is just past the adapter's reported items, and the listener
            // below treats it as no type chosen, so the send button stays disabled.
            setSelection(adapter.count)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // With three types, picking position 0, 1 or 2 enables sending, while position
                    // 3 leaves the button as it is.
                    if (position != adapter.count) {
                        sendButton.setBackgroundResource(R.drawable.ic_btn_enabled_background)
                        sendButton.isEnabled = true
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    sendButton.setBackgroundResource(R.drawable.ic_btn_disabled_background)
                    sendButton.isEnabled = false
                }
            }
        }
    }

    private fun onSendReportClicked() {
        // The progress dialog is shown before the request starts, and handleSendReportResult
        // dismisses it on success or error.
        hideKeyboard()
        showProgress()
        // The cast relies on sending being enabled only after a real issue type has been selected.
        val issueType = (issueTypeSpinner.selectedItem as ReportIssueType)
        LoggerProvider.getLogger().logInfoMessage(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onSendReportClicked issueType = $issueType")
        // Bound to viewLifecycleOwner, so results stop arriving once the view is destroyed; each
        // click registers its own observer.
        viewModel.reportIssue(
            issueType.id,
            descriptionEditText.text.toString()
        ).observe(viewLifecycleOwner) { handleSendReportResult(it) }
    }

    private fun handleAttachmentReceived(imagePath: String) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onAttachmentReceived()")
        // If pendingViewId is null or stale, the lookup fails, only a warning is logged, and
        // pendingViewId stays unchanged.
        val attachmentView = attachmentViews[pendingViewId]
        if (attachmentView == null)
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onAttachmentReceived(): Couldn't find attachment view to load the image to")
        else {
            attachmentView.loadImage(imagePath)
            // The URI is read after loadImage so the view model gets the URI of the image just
            // loaded.
            viewModel.addAttachment(attachmentView.attachmentUri)
            pendingViewId = null
        }
        // Runs on both branches, so a filled slot gets an empty companion when room remains.
        updateAttachments()
    }


    /**
     * Adds a new empty attachment view once every existing one holds an image,
     * as long as there are fewer than two attachment views.
     */
    private fun updateAttachments() {
        // If any slot is still empty, nothing is added, so at most one empty slot exists at a
        // time.
        for (view in attachmentViews.values)
            if (!view.hasAttachment()) return

        if (attachmentViews.size < 2) {
            val attachmentView = ImageAttachmentView(requireContext(), null)
            attachmentView.listener = this
            attachmentsLayout.apply {
                // Only a view added after an existing child gets the left margin; 8dp at a density
                // of 2.0 becomes 16 pixels.
                if (childCount != 0) {
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        leftMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            this@ReportIssueFormFragment.resources.displayMetrics
                        ).toInt()
                    }
                    attachmentView.layoutParams = layoutParams
                }
            }
            attachmentsLayout.addView(attachmentView)
            // The tag is assumed to be a String set by ImageAttachmentView itself.
            attachmentViews[attachmentView.tag as String] = attachmentView
        }
    }

    private fun hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with nothing focused,
        // nothing happens.
        val view = activity?.currentFocus
        if (view != null) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun dismissProgressDialog() {
        // The dialog is found by the same tag showProgress uses, and nothing happens when no
        // dialog is present.
        val progressDialog = requireActivity().supportFragmentManager.findFragmentByTag(DIALOG_TAG_PROGRESS)
        if (progressDialog != null) {
            requireActivity().supportFragmentManager.beginTransaction().remove(progressDialog).commit()
        }
    }

    /**
     * <h1>showProgress()</h1>
     * Shows or updates (if shown) the progress dialog.
     * @param message An optional message to display in the dialog.
     */
    private fun showProgress(message: String? = null) {
        // Reusing the tagged dialog keeps repeated LOADING updates from stacking several dialogs.
        var dialog = requireActivity().supportFragmentManager.findFragmentByTag(DIALOG_TAG_PROGRESS)
        if (dialog == null) {
            dialog = ProgressDialogFragment().apply { show(this@ReportIssueFormFragment.requireActivity().supportFragmentManager, DIALOG_TAG_PROGRESS) }
        }
        if (message != null)
            (dialog as ProgressDialogFragment).setMessage(message)
    }

    /**
     * <h1>showSuccessScreen()</h1>
     * Navigates to the ReportIssueThankYouFragment.
     */
    private fun showSuccessScreen() {
        val thankYouFragment = ReportIssueThankYouFragment()
        // Replacing the contents of fragment_container swaps this form out for the thank-you
        // screen with a fade.
        requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, thankYouFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            commit()
        }
    }

    private fun showErrorDialog(title: String, message: String) {
        val errorDialog = GeneralDialogFragment.newInstance(
            title,
            message,
            getString(R.string.general_OK),
            null,
            null)

        // The DIALOG_TAG_ERROR tag is what onDialogDismissed matches to close the activity.
        errorDialog.show(requireActivity().supportFragmentManager,
            DIALOG_TAG_ERROR
        )
    }

    /** Finishes the activity when the Error dialog is dismissed. */
    fun onDialogDismissed(tag: String?) {
        // Any other tag, including null, is ignored.
        if (tag == DIALOG_TAG_ERROR) requireActivity().finish()
    }

    /**
     * This function removes the attachment view with the specified ID.
     *
     * @param viewId The ID of the attachment to remove.
     */
    override fun onConfirmed(viewId: String) {
        val viewToRemove = attachmentViews[viewId]
        if (viewToRemove == null)
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onAttachmentRemoved(): Couldn't find attachment view to remove")
        else {
            // The URI is unregistered from the view model before the view is dropped from the map
            // and the layout.
            viewModel.removeAttachment(viewToRemove.attachmentUri)
            attachmentViews.remove(viewId)

            attachmentsLayout.apply {
                removeView(viewToRemove)

                // The new first child loses its left margin; removing the first of two slots
                // leaves the former second one at index 0 with its 8dp margin cleared.
                if (childCount > 0)
                    (this[0] as ImageAttachmentView).layoutParams.apply { (this as LinearLayout.LayoutParams).leftMargin = 0 }
            }
            // Adds a fresh empty slot if every remaining slot now holds an image.
            updateAttachments()
        }
    }

    /**
     * This function is accessed through an attachment view request for an image.
     * It opens the image picker, or asks for the storage permission first if it
     * hasn't been granted yet.
     *
     * @param viewId The ID of the attachment view that's sending the request.
     */
    override fun onCancelled(viewId: String) {
        // The slot's tag is recorded before the permission branch, so it is still available
        // whether the picker opens now or after permission is granted.
        pendingViewId = viewId
        if (hasStoragePermission())
            ImagePicker().start(this, IMAGE_PICKER_REQ_CODE)
        else
            requestStoragePermission()
    }

    private fun requestStoragePermission() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ReportIssueFormFragment:handleNoStoragePermission() invoked.")
        // onActivityResult handles STORAGE_PERMISSION_REQ_CODE by checking the permission again
        // and opening the picker if it is now granted.
        PermissionManager.getInstance().requestPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            0,
            0,
            R.string.fragment_gallery_storage_permission_on_hard_deny_title,
            R.string.fragment_gallery_storage_permission_on_hard_deny_msg,
            0,
            STORAGE_PERMISSION_REQ_CODE)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onActivityResult() Request code: $requestCode| Result code: $resultCode")
        // A cancelled picker result goes to super, and pendingViewId keeps pointing at the slot
        // that asked.
        if (requestCode == IMAGE_PICKER_REQ_CODE && resultCode == Activity.RESULT_OK) {
            val image = ImagePickerHelper.getImage(data)
            if (image != null) {
                handleAttachmentReceived(image.path)
            } else {
                LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES, "ReportIssueFormFragment:onActivityResult() received image is null")
            }
        } else if (requestCode == STORAGE_PERMISSION_REQ_CODE) {
            // The result code is ignored here; the current permission state decides whether the
            // picker opens.
            if(hasStoragePermission()){
                ImagePicker().start(this, IMAGE_PICKER_REQ_CODE)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_report_issue_form, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skips the lookup when the view is recreated and the view model is already set; a null
        // activity throws.
        if (!this::viewModel.isInitialized) {
            activity?.let {
                viewModel = ViewModelProvider(it)[ReportIssueViewModel::class.java]
            } ?: throw Exception("ReportIssueFormFragment: Invalid Activity while getting view model")
        }

        arguments?.getString(TITLE_TEXT_KEY)?.let {
            titleTextView.text = it
        }

        // This array is the one newInstance stores from channelsToDeactivate.
        arguments?.getBooleanArray(DB_CHOICES_KEY)?.let {
            viewModel.setFlags(it)
        }

        // Observing starts the issue-type load, and its LOADING state shows the progress dialog.
        viewModel.getIssueTypes().observe(viewLifecycleOwner) { handleIssueTypesResult(it) }
        sendButton.apply {
            // The button stays disabled until the spinner listener sees a real issue type.
            isEnabled = false
            setOnClickListener { onSendReportClicked() }
        }
        closeButton.apply {
            setOnClickListener { requireActivity().finish() }
        }
        // With an empty map, the loop finds no empty slot and the size is 0, so the first empty
        // slot is added.
        updateAttachments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TITLE_TEXT_KEY = "TITLE_TEXT_KEY"
        private const val DB_CHOICES_KEY = "DB_CHOICES_KEY"
        private const val DIALOG_TAG_PROGRESS = "DIALOG_TAG_PROGRESS"
        private const val DIALOG_TAG_ERROR = "DIALOG_TAG_ERROR"
        /**
         * These codes let onActivityResult tell picker results apart from the permission flow.
         */
        private const val IMAGE_PICKER_REQ_CODE = 316
        private const val STORAGE_PERMISSION_REQ_CODE = 323

        /**
         * A null argument leaves its key out, so onViewCreated keeps the layout's title or skips
         * setFlags.
         */
        fun newInstance(title: String?, channelsToDeactivate: BooleanArray?): ReportIssueFormFragment {
            val fragment = ReportIssueFormFragment()
            val bundle = Bundle()

            if (title != null) bundle.putString(TITLE_TEXT_KEY, title)
            if (channelsToDeactivate != null) bundle.putBooleanArray(DB_CHOICES_KEY,
                channelsToDeactivate
            )
            fragment.arguments = bundle
            return fragment
        }
    }
}
