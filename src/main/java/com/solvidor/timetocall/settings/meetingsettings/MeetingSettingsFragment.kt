/*
 * Shows the meeting ringtone setting and lets the user change it through a single-choice dialog.
 * On view creation it wires the cell's click, binds the ViewModel's name LiveData to the cell
 * description and loads the ringtones. Each tap on a dialog item records the position and plays a
 * preview, with a warning dialog if that fails. OK saves the choice, Cancel restores the position
 * from the current name, and any dismissal stops the preview.
 */
package com.solvidor.timetocall.settings.meetingsettings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.GeneralDialogFragment
import databinding.MeetingSettingsBinding
import app.chat.ActivityUtils
import app.logging.Logger2
import com.solvidor.timetocall.settings.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import logging.Logger

/** Fragment showing the meeting settings. */
@AndroidEntryPoint(BaseFragment::class)
class MeetingSettingsFragment : Hilt_MeetingSettingsFragment() {
    private var _binding: MeetingSettingsBinding? = null
    private val binding: MeetingSettingsBinding
        get() = _binding!!

    companion object

    /**
     * Scoped to this fragment, so the chosen position survives configuration changes.
     */
    private val viewModel: MeetingSettingViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MeetingSettingsBinding.inflate(inflater, container, false)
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

        setupClickListeners()
        observeRingtoneName()
        // Runs on every view creation, so the list and index are reloaded from the stored name
        // each time.
        viewModel.loadRingtones(requireContext())

    }

    private fun setupClickListeners() {
        binding.ringtoneOption.setOnClickListener { handleRingtoneCellClick() }

    }

    private fun observeRingtoneName() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.getRingtoneName().observe(viewLifecycleOwner) { ringtoneName ->
            binding.ringtoneCellDescription.text = ringtoneName
        }
    }

    private fun handleRingtoneCellClick() {
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "MeetingSettingsFragment:onRingtonesCellClick() invoked.")
        // An empty list gets an information dialog, since the chooser would have nothing to show.
        if (viewModel.getSoundsList().isNotEmpty()) {
            showRingtonesDialog()
        } else {
            showNoRingtoneDialog()
        }
    }

    private fun showNoRingtoneDialog() {
        GeneralDialogFragment.newInstance(
            getString(R.string.call_settings_no_ringtone_dialog_settings_title),
            getString(R.string.call_settings_no_ringtone_dialog_settings_body),
            getString(R.string.general_OK),
            null,
            null
        )
            .show(requireActivity().supportFragmentManager, "dialog_no_ringtone_frag_tag")
    }

    /**
     * Asks the user to choose a ringtone.
     */
    private fun showRingtonesDialog() {
        // The adapter lists names in soundsList order, so a dialog position equals the ViewModel's
        // index.
        val soundAdapter = ArrayAdapter(
            requireContext(),
            R.layout.ringtone_cell_item,
            viewModel.getSoundsList()
        )

        // The current index is preselected; -1 leaves no item checked. An item tap does not close
        // the dialog.
        val dialog = AlertDialog.Builder(requireContext(), R.style.SolvidorAlertDialogStyle)
            .setSingleChoiceItems(soundAdapter, viewModel.getRingtonePosition() ) { _: DialogInterface, i: Int ->
                onRingtoneSelected(i)
            }
            .setTitle(R.string.notifications_sounds_ringtone_dialog_title)
            .setNegativeButton(R.string.notifications_sounds_cancel_button) { dialog, whichButton ->
                Logger.getInstance().log(
                    Logger2.LogCategory.ACTIVITIES,
                    "CallSettingsFragment:showRingtonesList() cancel clicked."
                )
                // Restore the ringtone position in the ViewModel to the original value
                viewModel.getRingtoneName().value?.let { ringtoneName ->
                    val originalPosition =
                        viewModel.indexOf(viewModel.getSoundsList(), ringtoneName)
                    // If the current name is not in the list, this sets -1; with no name set, the
                    // index stays as it was.
                    viewModel.setRingtonePosition(originalPosition)
                }
                dialog.dismiss()
            }
            .setPositiveButton(R.string.notifications_sounds_ok_button) { dialog, whichButton ->
                Logger.getInstance().log(
                    Logger2.LogCategory.ACTIVITIES,
                    "CallSettingsFragment:showRingtonesList() ok clicked."
                )
                // Updates the name LiveData, which the observer shows in the cell description.
                viewModel.saveRingtone()
                dialog.dismiss()
            }
            .setOnDismissListener {
                Logger.getInstance().log(
                    Logger2.LogCategory.ACTIVITIES,
                    "CallSettingsFragment:onDismiss() invoked."
                )

                // Runs on OK, Cancel and any other dismissal, so a preview never keeps playing
                // after the dialog closes.
                viewModel.stopPlayback()
            }
            .create()

        dialog.setOnShowListener {
            ActivityUtils.applyDialogTypeface(dialog, requireContext())
        }

        // Skips showing while the activity is finishing.
        if (!requireActivity().isFinishing) {
            dialog.show()
        }
    }

    private fun onRingtoneSelected(position: Int) {
        // Set first so that getRingtoneUri reads the newly tapped entry.
        viewModel.setRingtonePosition(position)

        // A null Uri skips playback and shows no warning.
        viewModel.getRingtoneUri()?.let { uri ->
            if (!viewModel.canPlay(uri)) {
                Logger.getInstance().warn(
                    Logger2.LogCategory.CALLS,
                    "Ringtone does not exist. Ringtone position: ${viewModel.getRingtonePosition()}, Uri to play: $uri"
                )
                // The tag includes the position, so each failing entry gets its own tag.
                GeneralDialogFragment.newInstance(
                    getString(R.string.notifications_sounds_ringtone_not_exists_dialog_title),
                    getString(R.string.notifications_sounds_ringtone_not_exists_dialog_msg),
                    getString(android.R.string.ok),
                    null,
                    null
                )
                    .show(
                        parentFragmentManager, "ringtone_does_not_exist_$position"
                    )
            }
        }
    }
}
