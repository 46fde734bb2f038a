/*
 * Shows the signed-in user's profile (name, email, phone, extension and numbers list, avatar) and
 * lets the user replace or remove the profile picture or open the change-password screen.
 * onViewCreated wires the click listeners, observes the view model's user and title LiveData, then
 * asks it to load the user, and each user emission rebinds the views. For a new picture, the
 * camera or library launcher yields a Uri, which goes to the crop launcher. A successful crop is
 * read back as a bitmap and uploaded through the view model. Views are reached through a binding
 * that exists only from onCreateView until onDestroy.
 */
package com.solvidor.timetocall.profilepicture

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import menu.ActionItem
import menu.ActionOptionAdapter
import analytics.AnalyticsReporter
import camera.registerCameraLauncher
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.AlertDialogFragment
import com.solvidor.timetocall.ui.DialogHelper
import com.solvidor.timetocall.ui.SeparatorDecoration
import databinding.ProfileFragmentBinding
import imageresult.ImagePickerHelper
import kotlinx.coroutines.launch
import library.registerLibraryLauncher
import logging.Logger
import app.logging.Logger2
import model.User
import o2.i_2
import o2.j_2
import app.chat.ContactsUtils
import app.chat.Resource

class ProfileFragment : Fragment(), ProfilePictureActions {

    private var _binding: ProfileFragmentBinding? = null
    /**
     * A null Uri from the camera launcher is ignored, so nothing is cropped or uploaded.
     */
    private val cameraLauncher = registerCameraLauncher { uri ->
        uri?.let {
            onImageSelected(it)
        }
    }
    /**
     * Only the first picked image is used, and an empty result is ignored.
     */
    private val libraryLauncher = registerLibraryLauncher { images ->
        if (images.isNotEmpty()) {
            onImageSelected(images[0].uri)
        }
    }
    /**
     * Launchers are created as properties so they are registered while the fragment is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    private val cropLauncher = registerForActivityResult(i_2()) { result ->
        onCropResult(result)
    }
    private val viewModel by viewModels<ProfileViewModel>()
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroy, when _binding
     * is null.
     */
    private val binding get() = _binding!!

    private fun onImageSelected(uri: Uri) {
        cropImage(uri)
    }

    private fun onRemoveConfirmed(dialog: DialogInterface, id: Int) {
        onOkPressed()
    }

    private fun onRemoveCancelled(dialog: DialogInterface, id: Int) {
        onCancelPressed()
    }

    /**
     * Builds the crop request for the chosen image and launches it, and the outcome arrives in
     * onCropResult.
     */
    private fun cropImage(uri: Uri) {
        Logger.getInstance().info(Logger2.LogCategory.ACTIVITIES, "ProfileFragment:cropImage() invoked.")

        val options = CropImageOptions()
        val cropImageContractOptions = j_2(uri, options)
                .d(false)
                .f(0f)
                .g(getString(R.string.general_Done))
                .c(getString(R.string.scale_and_move))
                .h(CropImageView.CropShape.OVAL)
                .i(CropImageView.Guidelines.OFF)
                .e(1, 1)

        cropLauncher.launch(cropImageContractOptions)
    }

    private fun onCropResult(result: CropImageView.CropResult) {
        handleCropResult(result)
    }

    /**
     * Only a successful crop uploads anything, and an unsuccessful result is dropped without a
     * message. An exception from reading the bitmap or starting the upload is logged and shown as
     * a short toast.
     */
    private fun handleCropResult(result: CropImageView.CropResult) {
        try {
            if (result.isSuccessful) {
                val imageUri = result.g()
                val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, imageUri)
                // The observer is tied to the view lifecycle, so it stops when the view is
                // destroyed and each result is handed to DialogHelper.
                viewModel.uploadProfilePicture(requireContext(), bitmap).observe(viewLifecycleOwner) { resource ->
                    showUploadResult(resource)
                }
            }
        } catch (e: Exception) {
            Logger.getInstance().error(Logger2.LogCategory.ACTIVITIES, "ProfileFragment:onActivityResult() exception: ", e)
            showUploadError()
        }
    }

    private fun showUploadResult(resource: Resource<*>) {
        DialogHelper.handleResource(this, resource)
    }

    private fun showUploadError() {
        Toast.makeText(context, R.string.upload_image_error_message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs on every user emission and rebuilds the whole screen from that user, including the
     * phone-numbers list.
     */
    private fun bindProfile(user: User) {
        // The localized format string takes the first name and then the last name as its
        // arguments.
        binding.nameText.text = String.format(
            getString(R.string.main_navigation_first_last_name),
            user.firstName, user.lastName)
        binding.emailText.text = user.email
        refreshAvatar()
        bindPhoneNumber()
        setUpPhoneNumbersView(user)
    }

    private fun onTitleChanged(title: String) {
        viewModel.updateTitle(title)
        // The avatar is refreshed after a title change so it reflects the view model's current
        // user.
        refreshAvatar()
    }

    private fun onChangePasswordClick(view: View) {
        onChangePasswordClicked()
    }

    private fun onAvatarClick(view: View) {
        showPhotoOptions()
    }

    private fun refreshAvatar() {
        val avatarView = binding.presenceAvatar

        // Presence display is turned off on the avatar. The user comes from the LiveData's current
        // value, which may be null before the first load.
        avatarView.setIsPresence(false)
        avatarView.user = viewModel.user().value
    }

    private fun bindPhoneNumber() {
        // The !! requires the user to be loaded. This holds when called from bindProfile, which
        // runs only after the user LiveData has emitted.
        binding.emailDetail.detailText.text = viewModel.user().value!!.email

        // A missing phone number hides the whole phone row. Otherwise both a long press and a
        // context click open the copy menu.
        viewModel.user().value!!.phoneNumber?.let { number ->
            binding.phoneDetail.detailText.text = number

            binding.phoneDetail.detailText.setOnLongClickListener(::onPhoneLongClick)
            binding.phoneDetail.detailText.setOnContextClickListener(::onPhoneContextClick)
        } ?: run {
            binding.phoneDetail.root.visibility = View.GONE
        }
    }

    private fun onPhoneLongClick(view: View): Boolean {
        return showCopyMenu()
    }

    private fun onPhoneContextClick(view: View): Boolean {
        return   showCopyMenu()
    }

    /**
     * Builds a one-entry menu, and tapping any entry copies the number. Returning true marks the
     * long or context click as consumed.
     */
    private fun showCopyMenu(): Boolean {
        val copyOptionModel = ActionItem(R.drawable.ic_copy, R.string.contact_details_long_click_copy, 0)
        val copyOptionsList = arrayListOf(copyOptionModel)
        val copyOptionsAdapter = ActionOptionAdapter(requireContext(), R.layout.action_option_cell, copyOptionsList)

        val builder = AlertDialog.Builder(requireContext())
        builder.setAdapter(
                copyOptionsAdapter
        ) { _, _ -> copyNumberToClipboard() }
        builder.show()

        return true
    }

    private fun copyNumberToClipboard() {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copyNumberToClipLabel = requireActivity().getString(R.string.call_cell_long_click_copy_number_clip_number)
        // Reads the phone number again from the view model, so the clipboard gets the current
        // user's number.
        val number = viewModel.user().value!!.phoneNumber
        val clip = ClipData.newPlainText(copyNumberToClipLabel, number)
        clipboard.setPrimaryClip(clip)
    }

    private fun setUpPhoneNumbersView(user: User) {
        Logger.getInstance().info(Logger2.LogCategory.ACTIVITIES, "ProfileFragment:setUpPhoneNumbersView() didsList: ${user.dids}")
        val didsList: Array<String> = user.dids.toTypedArray()
        val phoneNumbersRecyclerView = binding.phoneNumbers

        // The first row is the extension, followed by one row per DID labelled as a phone number.
        // For example, dids ["a", "b"] give three rows.
        val pairList = ArrayList<Pair<String, String>>()
        pairList.add(Pair(getString(R.string.activity_profile_extension), user.extension))
        for (did in didsList) {
            // Each DID is shown through ContactsUtils.getDisplayNameOrNumber rather than as its
            // raw string.
            pairList.add(Pair(getString(R.string.activity_profile_phone_number), ContactsUtils.getDisplayNameOrNumber(did, requireContext())))
        }

        val adapter = ProfileDetailsAdapter(pairList, requireContext())
        // The anonymous layout manager always reports that vertical scrolling is possible, and
        // nested scrolling is turned off on the list below.
        val layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        val separatorDecoration = SeparatorDecoration(requireContext(), 1,
                resources.getDimensionPixelOffset(R.dimen.contact_details_cell_spacing))
        // The !! throws if the separator drawable cannot be loaded.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.recycle_view_separator, null)!!
        separatorDecoration.setDrawable(drawable)

        phoneNumbersRecyclerView.layoutManager = layoutManager
        phoneNumbersRecyclerView.setNestedScrollingEnabled(false)
        phoneNumbersRecyclerView.addItemDecoration(separatorDecoration)
        phoneNumbersRecyclerView.adapter = adapter
    }

    private fun showPhotoOptions() {
        // The dialog receives the avatar's current image, and this fragment is passed as its
        // listener through the ProfilePictureActions overrides below.
        val photoOptionsDialog = PhotoOptionsDialog.newInstance(context, binding.presenceAvatar.image, false, "")
        photoOptionsDialog.setListener(this)
        photoOptionsDialog.show(parentFragmentManager, "")
    }

    private fun showPresenceResult(resource: Resource<*>) {
        DialogHelper.handleResource(this, resource)
    }

    fun observeViewModel() {
        // Both observers use viewLifecycleOwner, which is only available once the view exists.
        // That is why this is called from onViewCreated.
        viewModel.user().observe(viewLifecycleOwner) { user ->
            bindProfile(user)
        }

        viewModel.title().observe(viewLifecycleOwner) { title ->
            onTitleChanged(title)
        }
    }

    fun setUpClickListeners() {
        binding.changePassword.setOnClickListener(::onChangePasswordClick)
        binding.presenceAvatar.setOnClickListener(::onAvatarClick)
    }

    ///////////// callbacks
    fun onCancelPressed() {
        Logger.getInstance().info(Logger2.LogCategory.ACTIVITIES, "ProfileFragment:onCancelPressed() invoked.")
    }

    fun onOkPressed() {
        Logger.getInstance().info(Logger2.LogCategory.ACTIVITIES, "ProfileFragment:onOkPressed() invoked.")

        // Runs after the user confirms removal in the dialog. The removal result is shown through
        // DialogHelper, the same as an upload result.
        viewModel.removeProfilePicture().observe(viewLifecycleOwner) { resource ->
            showPresenceResult(resource)
        }
    }

    fun onChangePasswordClicked() {
        // Changing the password is allowed only when the account is neither Active Directory
        // synced nor password locked. Otherwise an explanatory alert is shown. Both checks need a
        // loaded user.
        if (!viewModel.user().value!!.isActiveDirectorySynced && !viewModel.user().value!!.isPasswordLocked) {
            // navigate to change password screen
            Navigation.findNavController(binding.root).navigate(R.id.action_profileFragment_to_updatePasswordFragment)
            // The analytics event is logged only on the path that navigates.
            AnalyticsReporter.getInstance().logEvent("Change Password", null, null, 0L)
        } else {
            AlertDialogFragment.newInstance(
                getString(R.string.active_directory_sync_can_not_update_password_alert_title),
                getString(R.string.active_directory_sync_can_not_update_password_alert_message),
                getString(android.R.string.ok),
                null,
                null
            ).show(parentFragmentManager, "DIALOG_TAG_ACTIVE_DIRECTORY_CAN_NOT_UPDATE_PASSWORD")
        }
    }

    /**
     * Remove leads through onRemoveConfirmed to onOkPressed and the deletion request, while Cancel
     * only logs.
     */
    override fun showDeleteProfileDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.SolvidorAlertGeneralDialogStyle)

        builder.setMessage(R.string.profile_activity_delete_profile_alert_dialog_message)
                .setPositiveButton(R.string.general_Remove) { dialog, id ->
                    onRemoveConfirmed(dialog, id)
                }
                .setNegativeButton(R.string.general_Cancel) { dialog, id ->
                    onRemoveCancelled(dialog, id)
                }

        // Create the AlertDialog object and show it
        builder.create().show()
    }

    ///////////// lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container, which is passed only so the root gets its
        // layout parameters.
        _binding = ProfileFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding is cleared here, so any later use of the binding getter throws.
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    ///////////// view
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners and observers are set up before loadUser, so the observers are in place for
        // the user it loads.
        setUpClickListeners()
        observeViewModel()
        viewModel.loadUser()
    }

    override fun cancelImageSelection() {
        // Starts the camera capture, and the captured image arrives in the cameraLauncher callback
        // above.
        cameraLauncher.launch()
    }

    override fun chooseFromLibraryClicked() {
        // The picker configuration is delivered through a callback. The launch runs in
        // lifecycleScope, so it is cancelled if the fragment is destroyed before it runs.
        ImagePickerHelper.createConfig(requireContext()) { config ->
            lifecycleScope.launch {
                libraryLauncher.launch(config)
            }
        }
    }
}
