/*
 * Shows the voicemail settings held by an activity-scoped view model as switches, labels and
 * greeting buttons, and sends each user edit back to that view model. onViewCreated adds the save
 * menu, wires the listeners and observers, and starts a load only when uiState has no value yet;
 * every uiState emission then redraws the whole form through handleVoicemailState. The recording
 * and player streams open a greeting dialog, with id 0 or 1. Recording needs usable storage and
 * RECORD_AUDIO; if the permission is missing, the chosen greeting waits in currGreetingToRecord
 * until onActivityResult sees request code 1. Results of load, play, upload and save all go
 * through DialogHelper.handleResource.
 */
package com.solvidor.timetocall.settings.voicemailsettings

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import com.vocalocity.Administration.R
import databinding.FragmentVoicemailSettingsBinding
import com.solvidor.timetocall.permissions.PermissionsManager
import storage.StorageAccessHandler
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType.BUSY_GREETING
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType.NAME_GREETING
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType.VACATION_GREETING as OUT_OF_OFFICE_GREETING
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType as VoicemailGreeting
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType.UNAVAILABLE_GREETING
import app.voicemail2.EmailDialogFragment
import app.voicemail2.VoicemailAudioFocusHandler as GreetingDialogListener
import app.voicemail2.VoicemailRecorderFragment as GreetingDialogFragment
import com.solvidor.timetocall.settings.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.solvidor.timetocall.ui.DialogHelper
import app.logging.Logger2
import logging.Logger
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class VoicemailSettingsFragment : Hilt_VoicemailSettingsFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below assumes it runs
     * inside that window.
     */
    private var binding: FragmentVoicemailSettingsBinding? = null

    /**
     * Shared with the host activity, so it outlives this fragment's view and can already hold
     * loaded state when the view is recreated.
     */
    private val viewModel: VoicemailSettingsViewModel by activityViewModels()

    @Inject
    lateinit var permissionsManager: PermissionsManager

    @Inject
    lateinit var storageAccessHandler: StorageAccessHandler

    // Holds the greeting until resolving the record audio permission
    private lateinit var currGreetingToRecord: VoicemailGreeting

    // Inflate the fragment layout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentVoicemailSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    // Clean up the binding when the view is destroyed
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null // Avoid memory leaks
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the provider is removed with the view and a recreated
        // view does not add a second save item.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.voicemail_settings_menu, menu)
                }

                // Returns true only for the save item, so other menu providers still get other
                // item ids.
                override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                    when (menuItem.itemId) {
                        R.id.voicemail_settings_menu_save -> {
                            onSaveClicked()
                            true
                        }
                        else -> false
                    }

                override fun onPrepareMenu(menu: Menu) {
                    super.onPrepareMenu(menu)

                    // The first inflated menu item's enabled flag is set straight from each
                    // loadingReadOnly value, observed for as long as the view lives.
                    viewModel.loadingReadOnly.observe(viewLifecycleOwner) { isLoading ->
                        menu.getItem(0).isEnabled = isLoading
                    }
                }
            },
            viewLifecycleOwner,
        )

        bindClickListeners()
        observeViewModel()

        // Loading only when uiState is empty keeps a recreated view from fetching the settings
        // again while the shared view model already holds them.
        if (viewModel.uiState.value == null) {
            viewModel.loadVoicemailSettings().observe(viewLifecycleOwner) { handleLoadResult(it) }
        }
    }

    /**
     * The permission is checked again here rather than read from resultCode, so recording starts
     * only if RECORD_AUDIO is actually granted now.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code used when asking for the record audio permission
        if (requestCode == 1) {
            if (permissionsManager.checkPermission(Manifest.permission.RECORD_AUDIO).isGranted()) {
                // Permission granted, proceed with voicemail recording
                if (::currGreetingToRecord.isInitialized) {
                    viewModel.recordGreeting(currGreetingToRecord, this.requireContext())
                }
            }
        }
    }

    /**
     * All three observers use viewLifecycleOwner, so they stop when the view is destroyed and are
     * added again by the next onViewCreated.
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(viewLifecycleOwner) {
            handleVoicemailState(it)
        }
        // Recording updates open the dialog with id 0 and player updates with id 1; both pass the
        // same greeting and recording pair.
        viewModel.recordingReadOnly.observe(viewLifecycleOwner) {
            handleFirstGreetingUpdate(it)
        }
        viewModel.playerReadOnly.observe(viewLifecycleOwner) {
            handleSecondGreetingUpdate(it)
        }
    }

    private fun bindClickListeners() {
        with(binding!!) {
            pinButton.setOnClickListener { onPinClicked() }
            emailText.setOnClickListener { onEmailClicked() }
            emailButton.setOnClickListener { onEmailClicked() }
            voicemailSwitch.setOnClickListener { onVoicemailSwitchClicked() }
            announcementSwitch.setOnClickListener { onAnnouncementToggled() }
            transferSwitch.setOnClickListener { onVoicemailToggled() }
            advancedSwitch.setOnClickListener { onAdvancedToggled() }

            // Each of the four greeting types has one play button and one record button, and both
            // pass the same enum constant.
            namePlayButton.setOnClickListener { onPlayGreeting(NAME_GREETING) }
            busyPlayButton.setOnClickListener { onPlayGreeting(BUSY_GREETING) }
            outOfOfficePlayButton.setOnClickListener { onPlayGreeting(OUT_OF_OFFICE_GREETING) }
            unavailablePlayButton.setOnClickListener { onPlayGreeting(UNAVAILABLE_GREETING) }

            nameRecordButton.setOnClickListener { onRecordGreeting(NAME_GREETING) }
            busyRecordButton.setOnClickListener { onRecordGreeting(BUSY_GREETING) }
            outOfOfficeRecordButton.setOnClickListener { onRecordGreeting(OUT_OF_OFFICE_GREETING) }
            unavailableRecordButton.setOnClickListener { onRecordGreeting(UNAVAILABLE_GREETING) }
        }
    }

    /**
     * Turning transfer off also unchecks and disables the advanced switch, and first tells the
     * view model the greeting type is off. Turning it on only re-enables advanced and leaves it
     * unchecked. The transfer flag is sent last in both cases.
     */
    private fun onVoicemailToggled() {
        with(binding!!) {
            val isTransferEnabled = transferSwitch.isChecked
            if (!isTransferEnabled) {
                advancedSwitch.isChecked = false
                viewModel.setGreetingType(false)

                advancedSwitch.isEnabled = false
            } else {
                advancedSwitch.isEnabled = true
            }
            viewModel.setTransferEnabled(transferSwitch.isChecked)
        }
    }

    private fun onVoicemailSwitchClicked() {
        // Sends the inverse of the checked state read at click time; for example, reading true
        // sends false. The switch's shown state is then set by handleVoicemailState when uiState
        // emits.
        val newIsChecked = !binding!!.voicemailSwitch.isChecked
        viewModel.setOptionEnabled(newIsChecked)
    }

    /**
     * Dims labels to half opacity and disables inputs. voicemailSwitch and advancedSwitch are not
     * touched here, so voicemail can still be turned back on while everything else is greyed out.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        val alphaValue = if (enabled) 1.0f else 0.5f

        with(binding!!) {
            nameTitle.alpha = alphaValue
            busyTitle.alpha = alphaValue
            outOfOfficeTitle.alpha = alphaValue
            unavailableTitle.alpha = alphaValue

            announcementLabel.alpha = alphaValue
            advancedLabel.alpha = alphaValue
            transferLabel.alpha = alphaValue

            emailLabel.alpha = alphaValue

            pinLabel.alpha = alphaValue

            pinButton.isEnabled = enabled
            emailButton.alpha = alphaValue
            transferSwitch.isEnabled = enabled
            announcementSwitch.isEnabled = enabled
            emailText.isEnabled = enabled
            emailButton.isEnabled = enabled

            namePlayButton.isEnabled = enabled
            busyPlayButton.isEnabled = enabled
            outOfOfficePlayButton.isEnabled = enabled
            unavailablePlayButton.isEnabled = enabled

            nameRecordButton.isEnabled = enabled
            busyRecordButton.isEnabled = enabled
            outOfOfficeRecordButton.isEnabled = enabled
            unavailableRecordButton.isEnabled = enabled
        }
    }

    private fun handleVoicemailState(state: VoicemailSettingsUiState) {
        // Example: voicemailDisabled = true leaves the switch unchecked, shows the disabled text
        // and dims all controls through setControlsEnabled(false).
        binding!!.voicemailSwitch.isChecked = !state.voicemailDisabled
        if (binding!!.voicemailSwitch.isChecked) {
            binding!!.voicemailStatus.text = getString(R.string.voicemail_settings_voicemail_enabled)
        } else {
            binding!!.voicemailStatus.text = getString(R.string.voicemail_settings_voicemail_disabled)
        }
        binding!!.emailText.setText(state.email)
        binding!!.announcementSwitch.isChecked = state.notifyEnabled
        binding!!.transferSwitch.isChecked = state.transferEnabled
        binding!!.advancedSwitch.isEnabled = state.transferEnabled
        // Advanced is checked only when transfer is on and greetingType is nonzero. With
        // transferEnabled = true and greetingType = 2 it is checked and enabled; with
        // transferEnabled = false it is unchecked and disabled whatever greetingType holds.
        if (state.transferEnabled) {
            binding!!.advancedSwitch.isChecked = state.greetingType != 0
        } else {
            binding!!.advancedSwitch.isChecked = false
        }
        setControlsEnabled(binding!!.voicemailSwitch.isChecked)
    }

    private fun handleFirstGreetingUpdate(pair: Pair<VoicemailGreeting, VoicemailRecording>?) {
        // A null pair is ignored, so emissions that clear the stream open no dialog.
        pair?.let { (greeting, recording) ->
            showGreetingDialog(greeting, recording, 0)
        }
    }

    private fun handleSecondGreetingUpdate(pair: Pair<VoicemailGreeting, VoicemailRecording>?) {
        pair?.let { (greeting, recording) ->
            showGreetingDialog(greeting, recording, 1)
        }
    }

    /**
     * Only ERROR changes the form: it also disables the voicemail switch, which setControlsEnabled
     * leaves alone, so nothing on the screen can be edited after a failed load.
     */
    private fun handleLoadResult(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
        when (result.status) {
            OperationStatus.ERROR -> {
                binding!!.voicemailSwitch.isEnabled = false
                setControlsEnabled(false)
            }

            else -> Unit
        }
    }

    private fun onAnnouncementToggled() {
        viewModel.setNotifyEnabled(binding!!.announcementSwitch.isChecked)
    }

    private fun onAdvancedToggled() {
        viewModel.setGreetingType(binding!!.advancedSwitch.isChecked)
    }

    private fun onPinClicked() {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "VoicemailSettingsFragment:onPinClicked() invoked.")
        // The nav controller is found from the root view, so this needs a live binding inside a
        // NavHost.
        Navigation.findNavController(binding!!.root).navigate(R.id.action_voicemailSettingsFragment_to_voicemailSettingsChangeVoicemailPinFragment)
    }

    private fun onEmailClicked() {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "VoicemailSettingsFragment:onEmailClicked() invoked.")

        // Create and show the dialog
        EmailDialogFragment.newInstance(viewModel.uiState.value?.email).show(childFragmentManager, "email_fragment")
    }

    /**
     * Each greeting type uses its own tag, so at most one dialog per type is shown.
     */
    private fun showGreetingDialog(
        greetingType: VoicemailGreeting,
        audioData: VoicemailRecording,
        dialogId: Int,
    ) {
        val dialog =
            GreetingDialogFragment.newInstance(
                greetingType,
                audioData,
                dialogId,
                GreetingDialogListener(),
            )
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // Avoid adding the same fragment twice
        val prevFragment = childFragmentManager.findFragmentByTag(greetingType.greetingFragmentName)
        // Removing the old dialog in the same transaction that shows the new one swaps them in a
        // single commit. addToBackStack lets Back undo the whole transaction.
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment)
        }
        fragmentTransaction.addToBackStack(null)
        dialog.show(fragmentTransaction, greetingType.greetingFragmentName)
    }

    private fun onPlayGreeting(greeting: VoicemailGreeting) {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onPlayClicked() Greeting: $greeting")
        // The files directory is null when there is no activity; in that case, or when storage is
        // unusable, a failure event with two entries is tracked and nothing is played.
        if (!storageAccessHandler.isStorageAvailable(activity?.getExternalFilesDir(null))) {
            val downloadEventInfo = ArrayMap<String, String>(2)
            downloadEventInfo["Failure Reason"] = "Storage Error"
            downloadEventInfo["Type"] = greeting.greetingTitle
            viewModel.trackEvent("Voicemail Download Greeting", downloadEventInfo)
            return
        }
        // Each click observes a new LiveData returned by playGreeting, and its results only go to
        // DialogHelper.
        viewModel.playGreeting(greeting, requireContext()).observe(viewLifecycleOwner) {
            handlePlayResult(it)
        }
    }

    private fun onRecordGreeting(greeting: VoicemailGreeting) {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onRecordClicked() invoked.")
        if (!storageAccessHandler.isStorageAvailable(activity?.getExternalFilesDir(null))) {
            val downloadEventInfo = ArrayMap<String, String>(2)
            downloadEventInfo["Failure Reason"] = "Storage Error"
            downloadEventInfo["Type"] = greeting.greetingTitle
            // Same storage check as play, but reported under the upload event name.
            viewModel.trackEvent("Voicemail Upload Greeting", downloadEventInfo)
            return
        }
        // If the permission is already granted, recording starts at once. Otherwise the greeting
        // is stored first, so onActivityResult can resume the same recording after the prompt.
        if (permissionsManager.checkPermission(Manifest.permission.RECORD_AUDIO).isGranted()) {
            viewModel.recordGreeting(greeting, requireContext())
        } else {
            currGreetingToRecord = greeting // hold for later
            permissionsManager.requestPermission(
                this,
                Manifest.permission.RECORD_AUDIO,
                R.string.voicemail_settings_no_record_audio_permission_dialog_rational_title,
                R.string.voicemail_settings_no_record_audio_permission_dialog_rational_message,
                R.string.voicemail_settings_no_record_audio_permission_dialog_settings_title,
                R.string.voicemail_settings_no_record_audio_permission_dialog_settings_message,
                0,
                1,
            )
        }
    }

    private fun handlePlayResult(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
    }

    fun loadGreetingSettings(greeting: VoicemailGreeting) {
        // Results of uploadVoicemailRecording are observed on the view lifecycle and passed to
        // DialogHelper.
        viewModel.uploadVoicemailRecording(greeting).observe(viewLifecycleOwner) { result ->
            handleUpdateResult(result)
        }
    }

    /**
     * Also called by the save menu item. Each call observes a fresh LiveData returned by
     * saveVoicemailSettings.
     */
    fun onSaveClicked() {
        viewModel.saveVoicemailSettings().observe(viewLifecycleOwner) { result ->
            handleSaveResult(result)
        }
    }

    /**
     * Upload and save results get the same DialogHelper treatment; they go through separate
     * handlers so each can be changed on its own.
     */
    private fun handleUpdateResult(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
    }

    private fun handleSaveResult(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
    }

    companion object
}
