/*
 * Shows the messaging settings screen, with the default number, the media download policy and a
 * notifications switch, each bound to LiveData held in the activity-scoped view model. On view
 * creation it wires the click handlers, attaches the observers and then loads data. If none of the
 * three values has been set yet, the full load runs and its Resource stream goes to DialogHelper.
 * Otherwise only the default number is re-read, since the picker screen may have changed it. Taps
 * on the rows open the number picker, open the system channel settings, or show the policy dialog.
 */
package com.solvidor.timetocall.settings.messagingsettings

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.DialogHelper
import app.chat.ContactsUtils
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentMessagingBinding
import app.logging.Logger2
import app.logging.LoggerProvider

@AndroidEntryPoint(Fragment::class)
class MessagingFragment : Hilt_MessagingFragment() {
    private var _binding: FragmentMessagingBinding? = null
    /**
     * Throws if read before onCreateView or after _binding is cleared in onDestroy.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so values loaded once outlive this fragment's view and are still set
     * when the view is created again.
     */
    private val viewModel by activityViewModels<MessagingSettingsViewModel>()

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they detach with the view and are attached
        // afresh on each onViewCreated.
        viewModel.defaultNumberText.observe(viewLifecycleOwner) {
            binding.selectedNumber.text = ContactsUtils.getDisplayNameOrNumber(it, context)
        }

        viewModel.mediaPolicyText.observe(viewLifecycleOwner) {
            binding.selectedPolicy.text = ContactsUtils.getDisplayNameOrNumber(it, context)
        }

        viewModel.muteStatus.observe(viewLifecycleOwner) {
            // The switch means "notifications on", the inverse of muted: a muted value of true
            // leaves it unchecked.
            binding.msgNotificationsSwitch.isChecked = !it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentMessagingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()

        // All three values are null only before any load has posted a result. Any non-null value
        // means an earlier load ran, so only the default number is refreshed.
        if (viewModel.defaultNumberText.value == null
            && viewModel.mediaPolicyText.value == null
            && viewModel.muteStatus.value == null) {

            viewModel.loadMessagingSettings(requireContext()).observe(viewLifecycleOwner) {
                DialogHelper.handleResource(this, it)
            }
        } else {
            viewModel.refreshDefaultNumber()
        }
    }

    private fun setupListeners() {
        if (!viewModel.isSoundSettingAvailable) {
            binding.msgSoundLayout.visibility = View.GONE
        }
        if (!viewModel.isNumberSelectable) {
            binding.msgNumberOptionsLayout.visibility = View.GONE
        }
        // This runs after the selectable check, so having multiple numbers shows the number
        // options even when isNumberSelectable is false.
        if (viewModel.isMultipleNumbers) {
            binding.msgNumberOptionsLayout.visibility = View.VISIBLE
        }
        // CompoundButton toggles itself before calling the click listener, so isChecked already
        // holds the new state when toggleMute reads it.
        binding.msgNotificationsSwitch.setOnClickListener {
            toggleMute()
        }

        binding.msgDefaultNumberLayout.setOnClickListener {
            navigateToDefaultNumber()
        }
        binding.msgSoundLayout.setOnClickListener {
            openMessagingSoundSettings()
        }
        binding.mediaDownloadPolicyLayout.setOnClickListener {
            showMediaDownloadPolicyDialog()
        }
    }

    private fun toggleMute() {
        // Checked means notifications on, so its inverse is the mute value. The view model then
        // posts the stored mute state, and the muteStatus observer moves the switch back if the
        // write did not take.
        viewModel.setMuteStatus(!binding.msgNotificationsSwitch.isChecked)
            .observe(viewLifecycleOwner) {
                DialogHelper.handleResource(this, it)
            }
    }

    private fun navigateToDefaultNumber() {
        Navigation.findNavController(binding.root)
            .navigate(R.id.action_messagingFragment_to_selectDefaultNumberFragment)
    }

    private fun openMessagingSoundSettings() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessagingFragment:onMessagingSoundClick() Invoked")
        // Opens the system settings page for one notification channel, named by package and
        // channel id, where the user can change that channel's sound.
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.vocalocity.Administration")
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.notification_channel_msging))
        startActivity(intent)
    }

    private fun showMediaDownloadPolicyDialog() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessagingFragment:onMediaDownloadPolicyClick() Invoked.")
        val dialog = DownloadImagePolicyDialogFragment.newInstance()

        val args = Bundle()
        // The shown policy text is passed to the dialog under the key "currentText".
        args.putString("currentText", binding.selectedPolicy.text.toString())
        dialog.arguments = args
        dialog.show(parentFragmentManager, "DownloadImagePolicyDialogFragment")
    }
}
