/*
 * Runs a call settings screen. It inflates the layout, sends each control's click to a view model
 * action, and copies the view model's LiveData back into switches and labels. onViewCreated sets
 * up listeners and observers before the view model's initialize, so the first values it publishes
 * reach the views. The data calling switch goes through a CALL_PHONE permission check, and a
 * request that was not yet granted is finished in onActivityResult under the same request code.
 * Both ringtone cells open the same kind of single-choice dialog over one sound list and ringtone
 * map. They differ only in which stored position they use and in the flag passed to playRingtone.
 */
package com.solvidor.timetocall.settings.callsettings

import features.FeatureManagerGetter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import dialogs.DialogUtils
import com.vocalocity.Administration.R
import com.solvidor.timetocall.permissions.PermissionsManager
import com.solvidor.timetocall.settings.nmac.NeverMissACallViewModel
import com.solvidor.timetocall.ui.GeneralDialogFragment as AlertDialogFragment
import com.solvidor.timetocall.settings.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import app.logging.Logger2
import logging.Logger
import account.AccountManager
import javax.inject.Inject
import databinding.CallSettingsBinding
import analytics.AnalyticsReporter

@AndroidEntryPoint(BaseFragment::class)
class CallSettingsFragment : Hilt_CallSettingsFragment() {

    companion object {
        /**
         * Request code shared by requestCallPermission and onActivityResult; a result is acted on
         * only when its code equals this value.
         */
        private const val REQUEST_CALL_PHONE_PERMISSION = 1
    }

    // region DI
    @Inject
    lateinit var permissionsManager: PermissionsManager

    @Inject
    lateinit var analyticsReporter: AnalyticsReporter

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var featureManagerGetter: FeatureManagerGetter
    // endregion

    // region Data binding
    private var binding: CallSettingsBinding? = null
    /**
     * Throws NullPointerException if called before onCreateView or after onDestroy clears binding,
     * so every caller depends on the view having been created.
     */
    private fun getBinding() = binding!!
    // endregion

    private val viewModel: CallSettingsViewModel by viewModels()
    /**
     * Scoped to the hosting activity, so one instance is shared with the never-miss-a-call screens
     * reached from here; setupViews resets it each time this view is built.
     */
    private val neverMissACallViewModel: NeverMissACallViewModel by activityViewModels()

    // region Life cycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = CallSettingsBinding.inflate(inflater, container,
            false)

        return getBinding().root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and observers are registered before initialize runs, so the settings it loads
        // immediately update the switches and labels.
        setupViews()
        observeViewModel()
        (viewModel).initialize(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // binding is released here, not in onDestroyView, so it stays set from onCreateView until
        // the fragment itself is destroyed.
        binding = null
    }

    // endregion

    fun setupViews() {
        neverMissACallViewModel.reset()
        // Devices without telephony hardware get no data calling section, so its switch can't be
        // tapped there.
        if (!requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            getBinding().dataCallingLayout.visibility = View.GONE
        }

        // The never-miss-a-call entry gets a listener only when the feature flag is on; otherwise
        // it is hidden.
        if (featureManagerGetter.getFeatureManager().isNeverMissACallEnabled()) {
            getBinding().callSettingsNeverMissACall.setOnClickListener {
                navigateToNeverMissACall()
            }
        } else {
            getBinding().callSettingsNeverMissACall.visibility = View.GONE
        }

        with(getBinding().callSettingsDataCallingInfoTextView) {
            val currentExtension = accountManager.session
            // The extra text is appended to the layout's text. Each new view starts from that
            // text, so it is added once per view. A null session or an empty phone number leaves
            // the info text as it is.
            if (!TextUtils.isEmpty(currentExtension?.phoneNumber)) {
                append(getString(R.string.settings_data_calling_info_non_us_addition))
            }
        }

        // A click listener is used, not a checked-change listener, so observers setting isChecked
        // from the view model don't call back into the toggle.
        getBinding().callSettingsBlockIncomingCallsSwitch.setOnClickListener {
            disableIncomingCalls()
        }

        getBinding().dataCallingToggleBtn.setOnClickListener {
            checkCallPermission()
        }

        getBinding().ringtonesCell.setOnClickListener {
            onInternalRingtonesCellClick()
        }

        getBinding().externalRingtonesCell.setOnClickListener {
            onExternalRingtonesCellClick()
        }
    }

    fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // never write to a view that is gone.
        viewModel.getIncomingCallsBlocked().observe(viewLifecycleOwner) {
            getBinding().callSettingsBlockIncomingCallsSwitch.isChecked = it
        }

        viewModel.getDataCallingEnabled().observe(viewLifecycleOwner) {
            getBinding().dataCallingToggleBtn.isChecked = it
        }

        viewModel.getRingtoneName().observe(viewLifecycleOwner) {
            getBinding().ringtoneBody.text = it
        }

        viewModel.getOtherName().observe(viewLifecycleOwner) {
            getBinding().externalRingtoneBody.text = it
        }
    }

    /**
     * Follows the graph action from this fragment to the never-miss-a-call graph; only reachable
     * when the feature flag made the cell clickable.
     */
    private fun navigateToNeverMissACall() {
        Navigation.findNavController(getBinding().root)
            .navigate(R.id.action_callSettingsFragment_to_nmac_navigation)
    }

    private fun onInternalRingtonesCellClick() {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:onInternalRingtonesCellClick() invoked.")
        // A null ringtone map means there is nothing to choose from, so the user gets the
        // no-ringtone notice instead of an empty list.
        viewModel.getRingtonesMap()?.let {
            showInternalRingtonesDialog()
        } ?: run {
            showNoRingtoneDialog()
        }
    }

    private fun onExternalRingtonesCellClick() {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:onExternalRingtonesCellClick() invoked.")
        viewModel.getRingtonesMap()?.let {
            showExternalRingtonesDialog()
        } ?: run {
            showNoRingtoneDialog()
        }
    }

    private fun checkCallPermission() {
        // Data calling is toggled only with CALL_PHONE already granted, and the new value reaches
        // the switch through the getDataCallingEnabled observer.
        if (permissionsManager.checkPermission(Manifest.permission.CALL_PHONE).isGranted()) {
            viewModel.toggleDataCallingEnabled(requireContext())
        } else {
            requestCallPermission()
            // When permission is missing, the request is sent and the switch shows the flag as it
            // stands. onActivityResult toggles it only if CALL_PHONE is granted by then.
            getBinding().dataCallingToggleBtn.isChecked = viewModel.getDataCallingEnabled().value!!
        }
    }

    fun disableIncomingCalls() {
        // incomingCallsBlocked is read after the toggle, so the report carries the value as it stands then.
        viewModel.toggleIncomingCallsBlocked(requireContext())
        // report analytics
        reportSettingChanged("Disable Incoming Calls", viewModel.getIncomingCallsBlocked().value!!)
    }

    private fun requestCallPermission() {
        // The four string resources, by their names, give a title and message for a rationale
        // dialog and for a settings dialog; the last argument is the request code that
        // onActivityResult matches later.
        permissionsManager.requestPermission(
            this,
            Manifest.permission.CALL_PHONE,
            R.string.call_settings_no_call_phone_permission_dialog_rational_title,
            R.string.call_settings_no_call_phone_permission_dialog_rational_message,
            R.string.call_settings_no_call_phone_permission_dialog_settings_title,
            R.string.call_settings_no_call_phone_permission_dialog_settings_message,
            0,
            REQUEST_CALL_PHONE_PERMISSION
        )
    }

    // region Analytics
    private fun reportSettingChanged(setting: String, isOn: Boolean) {
        // isOn true reports Action "Disable" and false reports "Enable". For example, incomingCallsBlocked
        // true gives {"Action" to "Disable"}.
        analyticsReporter.track(setting, hashMapOf<String, Any>("Action" to if (isOn) "Disable" else "Enable"))
    }
    // endregion

    // region Ringtone management
    private fun showInternalRingtonesDialog() {
        // Rows are viewModel.soundsList, so a tapped index doubles as the key lookup:
        // soundsList[idx] is the name used to fetch the uri from the ringtones map.
        val ringtonesListAdapter = ArrayAdapter(
            requireContext(),
            R.layout.ringtone_cell_item,
            viewModel.soundsList)
        // The dialog opens with the stored ringtone position checked. Each tap stores the new
        // position at once, before OK, and Cancel only dismisses without calling any restore.
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.SolvidorAlertDialogStyle)
            .setSingleChoiceItems(ringtonesListAdapter, viewModel.getRingtonePosition()
            ) { _, ringtoneIdx ->
                viewModel.setRingtonePosition(ringtoneIdx)
                // we are getting ringtone uri from selected position
                val uri = viewModel.getRingtonesMap()!![viewModel.soundsList[ringtoneIdx]]!!
                // An unplayable uri only brings up a warning dialog, and the position set just
                // before stays stored. The tag carries the index, so index 3 gives
                // ringtone_does_not_exist_3.
                if (!viewModel.canPlay(uri)) {
                    Logger.getInstance().warn(
                        Logger2.LogCategory.CALLS,
                        "Ringtone does not exist. Ringtone position: ${viewModel.getRingtonePosition()}, Uri to play: $uri")
                    AlertDialogFragment.newInstance(
                        getString(R.string.notifications_sounds_ringtone_not_exists_dialog_title),
                        getString(R.string.notifications_sounds_ringtone_not_exists_dialog_msg),
                        getString(android.R.string.ok),
                        null,
                        null).show(
                        parentFragmentManager,
                        "ringtone_does_not_exist_$ringtoneIdx"
                    )
                }
            }
            .setTitle(R.string.notifications_sounds_ringtone_dialog_title)
            .setNegativeButton(R.string.notifications_sounds_cancel_button
            ) { dialogInterface, _ ->
                Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:showRingtonesList() cancel clicked.")
                dialogInterface.dismiss()
            }.setPositiveButton(R.string.notifications_sounds_ok_button
            ) { dialogInterface, _ ->
                Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:showRingtonesList() ok clicked.")
                // playRingtone gets true here and false from the external dialog; that is the only
                // difference between the two OK handlers.
                viewModel.playRingtone(true)
                dialogInterface.dismiss()
            }
            .setOnDismissListener {
                Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:onDismiss() invoked.")
                // Runs however the dialog closes, whether by Cancel, OK or an outside tap, so each
                // of those ends in stopPlayback.
                viewModel.stopPlayback()
            }

        val ringtonesListDialog = builder.create()
        // Styling waits for the show listener because the dialog's window and buttons exist only
        // once it is shown.
        ringtonesListDialog.setOnShowListener {
            DialogUtils.styleDialog(ringtonesListDialog, requireContext())
        }

        // Showing a dialog for a finishing activity can fail with a bad window token, so the
        // dialog is dropped in that case.
        if (!requireActivity().isFinishing) {
            ringtonesListDialog.show()
        }
    }

    private fun showNoRingtoneDialog() {
        val noRingToneDialog = AlertDialogFragment.newInstance(
            getString(R.string.call_settings_no_ringtone_dialog_settings_title),
            getString(R.string.call_settings_no_ringtone_dialog_settings_body),
            getString(R.string.general_OK),
            null,
            null)
        // Shown on the activity's fragment manager, whereas the ringtone-not-exists dialog uses
        // parentFragmentManager.
        noRingToneDialog.show(requireActivity().supportFragmentManager,
            "dialog_no_ringtone_frag_tag")
    }

    private fun showExternalRingtonesDialog() {
        val ringtonesListAdapter = ArrayAdapter(
            requireContext(),
            R.layout.ringtone_cell_item,
            viewModel.soundsList)

        // Same dialog as the internal one, but it opens on and stores the alternate position
        // instead of the ringtone position.
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.SolvidorAlertDialogStyle)
            .setSingleChoiceItems(
                ringtonesListAdapter,
                viewModel.getAlternatePosition()
            ) { _, ringtoneIdx ->
                viewModel.setAlternatePosition(ringtoneIdx)
                // we are getting ringtone uri from selected position
                val uri: Uri? = viewModel.getRingtonesMap()!![viewModel.soundsList[ringtoneIdx]]!!
                // Either a null uri or one canPlay rejects leads to the same warning and dialog,
                // with the index-based tag as in the internal dialog.
                if (uri == null || !viewModel.canPlay(uri)) {
                    Logger.getInstance().warn(
                        Logger2.LogCategory.CALLS,
                        "Ringtone does not exist. Ringtone position: ${viewModel.getRingtonePosition()}, Uri to play: $uri")
                    AlertDialogFragment.newInstance(
                        getString(R.string.notifications_sounds_ringtone_not_exists_dialog_title),
                        getString(R.string.notifications_sounds_ringtone_not_exists_dialog_msg),
                        getString(android.R.string.ok),
                        null,
                        null).show(
                        parentFragmentManager,
                        "ringtone_does_not_exist_$ringtoneIdx"
                    )
                }
            }
            .setTitle(R.string.notifications_sounds_ringtone_dialog_title)
            .setNegativeButton(R.string.notifications_sounds_cancel_button
            ) { dialogInterface, _ ->
                Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:showRingtonesList() cancel clicked.")
                dialogInterface.dismiss()
            }.setPositiveButton(R.string.notifications_sounds_ok_button
            ) { dialogInterface, _ ->
                Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:showRingtonesList() ok clicked.")
                viewModel.playRingtone(false)
                dialogInterface.dismiss()
            }
            .setOnDismissListener {
                Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "CallSettingsFragment:onDismiss() invoked.")
                viewModel.stopPlayback()
            }

        val ringtonesListDialog = builder.create()
        ringtonesListDialog.setOnShowListener {
            DialogUtils.styleDialog(ringtonesListDialog, requireContext())
        }
        if (!requireActivity().isFinishing) {
            ringtonesListDialog.show()
        }
    }
    // endregion

    // region Permissions
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for this fragment's CALL_PHONE request are handled. If the permission is
        // still not granted, the flag and the switch stay as checkCallPermission left them.
        if (REQUEST_CALL_PHONE_PERMISSION == requestCode) {
            if (permissionsManager.checkPermission(Manifest.permission.CALL_PHONE).isGranted()) {
                viewModel.toggleDataCallingEnabled(requireContext())
            }
        }
    }
    // endregion
}
