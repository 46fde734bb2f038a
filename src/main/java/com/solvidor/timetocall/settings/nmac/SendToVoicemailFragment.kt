/*
 * Edits the send-to-voicemail timeout with a SeekBar. The fragment writes to the same
 * activity-scoped view model as the options list. The bar's progress sits 5 below the shown
 * seconds, and its max comes from CallConfig's maxVoicemailSeconds. A user drag stores the value
 * from NmacUtils in voiceMailTimeout, marks the timeout as changed by the user, refreshes the view
 * model's enabled and changes state and prepares the menu again. Save runs only when
 * sendToVoiceMailEnabled is true.
 */
package com.solvidor.timetocall.settings.nmac

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import com.vocalocity.Administration.R
import app.followme.NmacUtils
import com.solvidor.calls.CallsPreferences as CallConfig
import com.solvidor.timetocall.settings.BaseFragment
import com.solvidor.timetocall.ui.DialogHelper
import databinding.SendToVoicemailBinding

class SendToVoicemailFragment : BaseFragment() {

    private var _binding: SendToVoicemailBinding? = null

    private val binding get() = _binding!!

    private val viewModel: NeverMissACallViewModel by activityViewModels()

    /**
     * Stays true for the rest of this fragment instance after the first drag, so the view model's
     * timeout is shown even when the server has no voicemail setting.
     */
    private var timeoutChangedByUser = false

    /**
     * Leaves the screen only when the save reports SUCCESS; any other status is just passed to
     * DialogHelper.
     */
    private fun onSaveResult(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
        if (result.status === OperationStatus.SUCCESS) {
            findNavController().navigateUp()
        }
    }

    private fun updateDurationText() {
        // The server-side sendToVoicemail setting decides the shown value. When it is absent and the
        // user has not dragged the bar, the 30-second default is shown instead of the view model's timeout.
        val settingOnTheServer: Boolean = viewModel.settingsMediator.value
            ?.nmacSettings
            ?.settingsSection
            ?.voiceMail != null
        // Example: with no server setting and no drag, 30 is shown and the bar sits at 25. After a
        // drag, voiceMailTimeout is shown.
        val duration =
            if (settingOnTheServer || timeoutChangedByUser) {
                viewModel.voiceMailTimeout
            } else {
                Companion.DEFAULT_VOICE_MAIL_TIMEOUT
            }

        // duration is passed both as the plural quantity and as the format argument, so it picks
        // the word form and fills in the number.
        binding.durationText.text = resources.getQuantityString(R.plurals.settings_seconds, duration, duration)
        // the seek bar starts at 5 seconds
        binding.durationSeekBar.progress = duration - 5
        binding.durationText.text = resources.getQuantityString(R.plurals.settings_seconds, duration, duration)
    }

    private fun initDuration() {
        val max = CallConfig.getInstance().maxVoicemailSeconds
        // Example: a max of 120 seconds gives a bar max of 115, and the label shows 120.
        binding.durationSeekBar.setMax(max - 5)
        binding.maxDurationText.text = max.toString()
        updateDurationText()
    }

    fun setupSeekBar() {
        binding.durationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code in updateDurationText also calls this method with
                // fromUser false. This check keeps those calls from writing back to the view model
                // or marking a user change.
                if (fromUser) {
                    viewModel.voiceMailTimeout =
                        NmacUtils.convertSeekBarSecondsToActualSeconds(
                            progress
                        )
                    timeoutChangedByUser = true
                    updateDurationText()
                    // The view model recomputes its enabled and changes state from the new
                    // timeout. Invalidating the menu then makes onPrepareMenu read
                    // sendToVoiceMailEnabled again.
                    viewModel.refreshEnabledAndChanges()
                    requireActivity().invalidateMenu()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Runs after the listener is attached. The initial progress it sets comes from code, so
        // the fromUser check ignores it.
        initDuration()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = SendToVoicemailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun saveSettings() {
        // A null or false sendToVoiceMailEnabled saves nothing.
        if (viewModel.sendToVoiceMailEnabled.value == true) {
            val resultLiveData =
                viewModel.saveNmacSession()
            resultLiveData.observe(viewLifecycleOwner, this::onSaveResult)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.nmac_menu, menu)
                val save: MenuItem = menu.findItem(R.id.nmac_save)
                save.actionView?.setOnClickListener { saveSettings() }
            }

            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)
                val save: MenuItem = menu.findItem(R.id.nmac_save)
                val textView = save.actionView?.findViewById<TextView>(R.id.tv_save_menu)
                // A null value counts as disabled.
                textView?.isEnabled = viewModel.sendToVoiceMailEnabled.value ?: false
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return false
            }
        }, viewLifecycleOwner)
        // setupSeekBar attaches the listener before any progress is set.
        setupSeekBar()
        initDuration()
    }

    companion object {
        /**
         * Used only when the server has no voicemail setting and the user has not dragged the bar.
         */
        private const val DEFAULT_VOICE_MAIL_TIMEOUT = 30
    }

}
