/*
 * Lets the user edit a list of phone numbers, a ring timeout and a caller ID for simultaneous
 * ring, all kept in the activity-scoped NeverMissACallViewModel rather than in the fragment. Each
 * edit writes into the view model and then calls updateSaveState, which recomputes the view
 * model's enabled state and invalidates the menu so onPrepareMenu can enable or disable the save
 * label. onViewCreated must call setUpRuleListeners before setUpViews, because setUpViews hands
 * those lateinit listeners to the adapter. Saving observes the view model's save result and
 * navigates up once it reports success.
 */
package com.solvidor.timetocall.settings.nmac

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.followme.NmacUtils
import com.solvidor.timetocall.settings.BaseFragment
import com.vocalocity.Administration.R
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.ContactsUtils
import com.solvidor.timetocall.ui.DialogHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.AddRuleDialogBinding
import databinding.SimultaneousRingBinding
import javax.inject.Inject

/**
 * This [Fragment] allows the user to configure their simultaneous ring NMAC setting.
 */
@AndroidEntryPoint(BaseFragment::class)
class SimultaneousRingFragment : Hilt_SimultaneousRingFragment() {

    private var _binding: SimultaneousRingBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels scopes this instance to the host activity, so the edited rules, timeout
     * and caller ID outlive this fragment's view.
     */
    private val viewModel: NeverMissACallViewModel by activityViewModels()

    @Inject
    lateinit var simultaneousRingRecyclerViewAdapter: SimultaneousRingRecyclerViewAdapter

    /**
     * Assigned in setUpRuleListeners; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editRuleClickListener: VoicemailGreeting

    private lateinit var removeRuleClickListener: RemoveRuleClickListener

    private fun setUpRuleListeners() {
        editRuleClickListener = object : VoicemailGreeting {
            override fun onEditClick(position: Int) {
                // The dialog is prefilled with the rule at the tapped position and writes back to
                // that same index.
                showEditRuleDialog(viewModel.simultaneousRingRules[position], position)
            }
        }

        removeRuleClickListener = object : RemoveRuleClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onRemoveClick(position: Int) {
                // Removal shifts every later rule down one index, so the whole list is redrawn
                // below rather than a single row.
                viewModel.simultaneousRingRules.removeAt(position)
                updateSaveState()

                // post defers the refresh to the view's message queue, so it runs after the
                // current click handling has returned.
                binding.rulesList.post {
                    binding.rulesList.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showEditRuleDialog(previousNumber: String, position: Int) {
        val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.SolvidorAlertGeneralDialogStyle)
        dialogBuilder.setTitle(R.string.nmac_settings_simultaneous_ring)

        val dialogView = AddRuleDialogBinding.inflate(layoutInflater)
        dialogBuilder.setView(dialogView.root)

        dialogView.phoneInput.hint = resources.getString(R.string.nmac_settings_phone_number_hint)
        dialogView.phoneInput.setText(previousNumber)

        dialogBuilder.setPositiveButton(resources.getString(R.string.general_OK)) { dialog, _ ->
            val numberText = dialogView.phoneInput.text.toString()

            // Replaces the entry in place, so the list size is unchanged; an empty input is stored
            // as an empty string.
            viewModel.simultaneousRingRules[position] = numberText
            updateSaveState()

            binding.rulesList.post {
                binding.rulesList.adapter?.notifyDataSetChanged()
            }

            dialog.dismiss()
        }

        dialogBuilder.setNegativeButton(resources.getString(R.string.general_Cancel)) { dialog, _ ->
            dialog.dismiss()
        }

        dialogBuilder.create().show()
    }

    private fun showCallerIdPicker() {
        // The callback stores the picked value through chooseCallerId, then shows the view model's
        // chosen number as ContactsUtils.getDisplayNameOrNumber renders it.
        ExtensionPickerDialog.show(viewModel.savedAccountId,
            viewModel.settingsMediator.value?.phoneNumbers, requireContext(),
            viewModel.callerIdsPhoneNumbers) {
            viewModel.chooseCallerId(it)
            updateSaveState()
            binding.callerIdText.text = ContactsUtils.getDisplayNameOrNumber(viewModel.chosenCallerIdPhoneNumber,
                context)
        }
    }

    private fun updateSaveState() {
        // Order matters: the view model recomputes simultaneousRingEnabled first, and
        // invalidateMenu then leads to onPrepareMenu, which reads that value.
        viewModel.refreshEnabledAndChanges()
        requireActivity().invalidateMenu()
    }

    /** Configures the preference views. */
    @VisibleForTesting
    fun setUpViews() {
        // Both listeners must already be assigned, since they are lateinit.
        binding.rulesList.adapter = simultaneousRingRecyclerViewAdapter
        simultaneousRingRecyclerViewAdapter.setRules(viewModel.simultaneousRingRules)
        simultaneousRingRecyclerViewAdapter.setEditRuleListener(editRuleClickListener)
        simultaneousRingRecyclerViewAdapter.setRemoveRuleListener(removeRuleClickListener)
        binding.rulesList.layoutManager = LinearLayoutManager(context)
        binding.addRuleButton.setOnClickListener {
            // Appends an empty number as a new row for the user to fill in through the edit
            // dialog.
            viewModel.simultaneousRingRules.add("")

            binding.rulesList.post {
                binding.rulesList.adapter?.notifyDataSetChanged()
            }
        }

        binding.secondsText.text = resources.getString(R.string.nmac_settings_seconds_text,
            viewModel.simultaneousRingTimeout)

        // Seek bar positions and stored seconds use different scales; NmacUtils converts seconds
        // to a position here and back again in onProgressChanged.
        binding.seekBar.progress = NmacUtils.convertActualSecondsToSeekBarSeconds(viewModel.simultaneousRingTimeout)
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser filters out programmatic changes such as the progress set above, so
                // filling in the views does not count as a user edit.
                if (fromUser) {
                    viewModel.simultaneousRingTimeout = NmacUtils.convertSeekBarSecondsToActualSeconds(progress)
                    updateSaveState()

                    binding.secondsText.text = resources.getString(R.string.nmac_settings_seconds_text,
                        viewModel.simultaneousRingTimeout)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) { }

            override fun onStopTrackingTouch(seekBar: SeekBar) { }

        })

        binding.callerIdText.text = ContactsUtils.getDisplayNameOrNumber(viewModel.chosenCallerIdPhoneNumber, context)
        binding.callerIdText.setOnClickListener {
            showCallerIdPicker()
        }
    }

    fun saveSettings() {
        // Only an exact true saves; false or null does nothing, matching the disabled save label.
        if(viewModel.simultaneousRingEnabled.value == true) {
            // Observing with viewLifecycleOwner stops delivery once the view is destroyed; every
            // emitted state goes to DialogHelper, and only SUCCESS leaves the screen.
            viewModel.saveNmacSession().observe(viewLifecycleOwner) {
                DialogHelper.handleResource(this, it)

                if (it.status == OperationStatus.SUCCESS) {
                    findNavController().navigateUp()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SimultaneousRingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing viewLifecycleOwner removes this provider when the view is destroyed, so a
        // recreated view does not add the menu twice.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.nmac_menu, menu)

                // Saving is wired to the action view's click listener, because onMenuItemSelected
                // returns false for every item.
                menu.findItem(R.id.nmac_save).actionView?.setOnClickListener {
                    saveSettings()
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return false
            }

            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)

                // Recomputed here as well, so the label reflects current edits even when the menu
                // is prepared without updateSaveState.
                viewModel.refreshEnabledAndChanges()

                // A null enabled value counts as disabled.
                menu.findItem(R.id.nmac_save).actionView?.findViewById<TextView>(R.id.tv_save_menu)?.isEnabled =
                    viewModel.simultaneousRingEnabled.value == true
            }

        }, viewLifecycleOwner)

        // Must precede setUpViews, which passes these listeners to the adapter.
        setUpRuleListeners()
        setUpViews()
    }
}
