/*
 * Shows and edits the follow-me settings: a list of forwarding rules, each with a phone number and
 * a ring duration, plus a chosen extension and a caller ID. All state lives in the activity-scoped
 * NeverMissACallViewModel, and the rule adapter is handed that view model's followMeRules list.
 * Every edit changes the view model first, then calls refreshAfterChange to recompute its state
 * and rebuild the menu, then tells the adapter to rebind on a posted message. The Save action view
 * calls saveRules, which saves only while followMeEnabled is true and navigates up once the save
 * succeeds.
 */
package com.solvidor.timetocall.settings.nmac

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.ContactsUtils
import app.chat.Resource
import app.followme.NmacUtils
import app.followme.PrefixedExtensionAdapter
import com.solvidor.timetocall.settings.BaseFragment
import dialogs.DialogUtils
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.DialogHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.util.StringUtils
import databinding.AddRuleDialogBinding
import databinding.ExtensionDialogBinding
import databinding.FollowMeFragmentBinding

/**
 * Hilt generates Hilt_FollowMeFragment as a subclass of BaseFragment and injects
 * followMeRuleAdapter into this fragment before its view is created.
 */
@AndroidEntryPoint(BaseFragment::class)
class FollowMeFragment : Hilt_FollowMeFragment() {
    private var _binding: FollowMeFragmentBinding? = null
    /**
     * The binding is set in onCreateView, so reading it earlier throws a NullPointerException
     * through the !! operator.
     */
    private val binding get() = _binding!!
    /**
     * The view model is scoped to the host activity, so rules and choices outlive this fragment's
     * view and are shared with the activity's other fragments.
     */
    private val viewModel by activityViewModels<NeverMissACallViewModel>()

    @Inject
    lateinit var followMeRuleAdapter: FollowMeRuleAdapter

    /**
     * Both listeners are assigned in initListeners and read by setupViews. Reading them before
     * initListeners runs throws UninitializedPropertyAccessException.
     */
    private lateinit var editRuleClickListener: VoicemailGreeting
    private lateinit var removeRuleClickListener: RemoveRuleClickListener

    private fun initListeners() {
        editRuleClickListener = object : VoicemailGreeting {
            @SuppressLint("NotifyDataSetChanged")
            override fun onEditClick(position: Int) {
                // The adapter position is used directly as an index into followMeRules, because
                // the adapter was given that same list in setupViews.
                val phoneNumber = viewModel.followMeRules[position].phoneNumber
                showEditRuleDialog(phoneNumber, position, viewModel.followMeRules[position].seconds)
            }
        }
        removeRuleClickListener = object : RemoveRuleClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onRemoveClick(position: Int) {
                // The rule is removed from the shared list itself. refreshAfterChange then
                // recomputes the view model's state before the rows are rebound.
                viewModel.followMeRules.removeAt(position)
                refreshAfterChange()
                // Posting delays the full rebind to a later main-thread message, outside the click
                // callback that the adapter is running.
                binding.rulesList.post { binding.rulesList.adapter?.notifyDataSetChanged() }
            }
        }
    }

    private fun onAddRuleClicked(view: View) {
        // A new rule is appended at the end of the list and then shown by a full rebind on a
        // posted message.
        viewModel.followMeRules.add(FollowMeRule(context))
        binding.rulesList.post(this::notifyAdapterChanged)
    }

    private fun notifyAdapterChanged() {
        binding.rulesList.adapter?.notifyDataSetChanged()
    }

    private fun onExtensionClicked(view: View) = showExtensionDialog()

    private fun onNumberClicked(view: View) = showNumberPicker()

    private fun handleSaveResult(resource: Resource<*>) {
        // DialogHelper handles every status that arrives. Only SUCCESS leaves the screen, so other
        // statuses keep the user here.
        DialogHelper.handleResource(this, resource)
        if (resource.status == OperationStatus.SUCCESS) {
            findNavController().navigateUp()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showEditRuleDialog(phoneNumber: String, position: Int, seconds: Int) {
        val builder = AlertDialog.Builder(requireContext(), R.style.SolvidorAlertGeneralDialogStyle)
        builder.setTitle(R.string.follow_me_label)
        val dialogBinding = AddRuleDialogBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)

        dialogBinding.phoneInput.hint = resources.getString(R.string.nmac_settings_phone_number_hint)
        dialogBinding.phoneInput.setText(phoneNumber)
        // The seek bar counts in its own units, so the stored seconds are converted into a
        // progress value. Seconds are converted back whenever progress is read.
        dialogBinding.durationSeekBar.progress = NmacUtils.convertActualSecondsToSeekBarSeconds(seconds)
        // The raw seconds value picks the plural form and also fills the number in the label.
        dialogBinding.durationText.text = resources.getQuantityString(R.plurals.settings_seconds, seconds, seconds)
        dialogBinding.durationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the label follows the slider. The rule itself keeps its old duration until
                // OK is pressed.
                dialogBinding.durationText.text = resources.getQuantityString(
                    R.plurals.settings_seconds,
                    NmacUtils.convertSeekBarSecondsToActualSeconds(progress),
                    NmacUtils.convertSeekBarSecondsToActualSeconds(progress)
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        builder.setPositiveButton(resources.getString(R.string.general_OK)) { dialog, _ ->
            onRuleDialogConfirmed(dialogBinding, position, dialog, dialog)
        }
        builder.setNegativeButton(resources.getString(R.string.general_Cancel)) { dialog, _ -> dismissDialog(dialog) }
        builder.create().show()
    }

    private fun onRuleDialogConfirmed(
        dialogBinding: AddRuleDialogBinding,
        position: Int,
        dialog: DialogInterface,
        dialog1: DialogInterface
    ) {
        // The number is read as typed, and the duration is taken from the slider's position at the
        // moment OK is pressed.
        val number = dialogBinding.phoneInput.text.toString()
        val ringSeconds = NmacUtils.convertSeekBarSecondsToActualSeconds(dialogBinding.durationSeekBar.progress)
        // An empty number does not stop the edit. The rule is still stored, only with its valid
        // flag set to false.
        val isValid = !StringUtils.isEmpty(number)
        // The rule at this position is changed in place, so the adapter shows the new values on
        // its next rebind.
        viewModel.followMeRules[position].setParams(number, ringSeconds, isValid)
        refreshAfterChange()
        binding.rulesList.post { notifyRuleAdapterChanged() }
        dialog.dismiss()
    }

    private fun notifyRuleAdapterChanged() {
        binding.rulesList.adapter?.notifyDataSetChanged()
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun showNumberPicker() {
        // The picker is given the account id, the settings' phone numbers and the caller-id
        // numbers. Its callback stores the choice, refreshes state, and relabels phoneNumberText
        // with a contact name if one exists, else the number.
        ExtensionPickerDialog.show(
            viewModel.savedAccountId,
            viewModel.settingsMediator.value?.phoneNumbers,
            requireContext(),
            viewModel.callerIdsPhoneNumbers,
            { extensionNumber ->
                viewModel.chooseCallerId(extensionNumber)
                refreshAfterChange()
                binding.phoneNumberText.text =
                    ContactsUtils.getDisplayNameOrNumber(viewModel.chosenCallerIdPhoneNumber, context)
            }
        )
    }

    private fun showExtensionDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.SolvidorAlertGeneralDialogStyle)
        val dialogBinding = ExtensionDialogBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)

        dialogBinding.titleText.text = resources.getString(R.string.follow_me_voicemail_dialog_title)
        val layoutManager = LinearLayoutManager(activity)
        dialogBinding.extensionList.layoutManager = layoutManager

        // indexOf returns -1 when the current caller ID is not in the list. For example, with the
        // list [a, b, c], b gives row 1, while z falls back to row 0.
        val chosenExtensionPosition = viewModel.accountPhoneNumberList.indexOf(viewModel.accountCallerId)
        val position = if (chosenExtensionPosition == -1) 0 else chosenExtensionPosition
        val extensionsAdapter = PrefixedExtensionAdapter(
            viewModel.accountPhoneNumberList.toTypedArray(),
            position,
            resources
        )
        dialogBinding.extensionList.setAdapter(extensionsAdapter)
        builder.setNegativeButton(R.string.general_Cancel) { dialog, _ -> dismissExtensionDialog(dialog) }
        builder.setPositiveButton(R.string.general_OK) { dialog, _ ->
            onExtensionChosen(extensionsAdapter, dialog, dialog)
        }
        val dialog = builder.create()
        dialog.show()
        // When the dialog is shown, this listener applies the shared DialogUtils styling to it.
        dialog.setOnShowListener {
            run {
                onExtensionDialogShown(
                    dialog,
                    it
                )
            }
        }
    }

    private fun onExtensionDialogShown(dialog: AlertDialog, dialog1: DialogInterface) {
        DialogUtils.styleDialog(dialog, requireContext())
    }

    private fun dismissExtensionDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun onExtensionChosen(adapter: PrefixedExtensionAdapter, dialog: DialogInterface, dialog1: DialogInterface) {
        // Whatever row the adapter marks as selected becomes the account caller ID. The label is
        // then rebuilt with the same format string that setupViews uses.
        val selectedNumber = adapter.selectedExtension
        viewModel.accountCallerId = selectedNumber
        binding.extensionText.text = String.format(
            getString(R.string.follow_me_activity_chosen_extension),
            viewModel.accountCallerId
        )
        refreshAfterChange()
        dialog.dismiss()
    }

    private fun refreshAfterChange() {
        // Recomputing the view model's state first means that when the menu is rebuilt,
        // onPrepareMenu reads the new followMeEnabled value for the Save view.
        viewModel.refreshEnabledAndChanges()
        requireActivity().invalidateMenu()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setupViews() {
        // The adapter is attached and given the view model's list, so rows reflect that list's
        // current contents.
        binding.rulesList.adapter = followMeRuleAdapter
        followMeRuleAdapter.submitRules(viewModel.followMeRules)
        // The listeners must already exist at this point, which is why initListeners runs before
        // this method.
        followMeRuleAdapter.setEditListener(editRuleClickListener)
        followMeRuleAdapter.setRemoveListener(removeRuleClickListener)
        binding.rulesList.layoutManager = LinearLayoutManager(context)
        binding.addRuleButton.setOnClickListener { onAddRuleClicked(it) }
        binding.extensionText.text = String.format(
            getString(R.string.follow_me_activity_chosen_extension),
            viewModel.accountCallerId
        )
        binding.extensionText.setOnClickListener { onExtensionClicked(it) }
        // getDisplayNameOrNumber shows a contact name for the chosen caller ID, or the number
        // itself when it has no contact name.
        binding.phoneNumberText.text = ContactsUtils.getDisplayNameOrNumber(viewModel.chosenCallerIdPhoneNumber, context)
        binding.phoneNumberText.setOnClickListener { onNumberClicked(it) }
    }

    fun saveRules() {
        // When followMeEnabled is false or null, pressing Save does nothing at all.
        if (viewModel.followMeEnabled.value == true) {
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // so handleSaveResult never runs after that point.
            viewModel.saveNmacSession().observe(viewLifecycleOwner, this::handleSaveResult)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FollowMeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuHost: MenuHost = requireActivity()
        // The provider is bound to viewLifecycleOwner, so it is removed along with the view.
        // Recreating the view therefore does not add a second Save item.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Add menu items here
                menuInflater.inflate(R.menu.nmac_menu, menu)
                val item = menu.findItem(R.id.nmac_save)
                // Save is an action view, so its clicks go to this listener and not to
                // onMenuItemSelected.
                val showSaveButton = item.actionView
                showSaveButton?.setOnClickListener {
                    saveRules()
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false leaves handling of every menu item to others.
                return false
            }

            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)
                // The state is recomputed here as well, so the Save view is correct even when the
                // menu is rebuilt by something other than refreshAfterChange.
                viewModel.refreshEnabledAndChanges()
                val item = menu.findItem(R.id.nmac_save)
                val saveView = item.actionView?.findViewById<TextView>(R.id.tv_save_menu)
                // A null followMeEnabled counts as false, which leaves the Save text disabled.
                saveView?.isEnabled = viewModel.followMeEnabled.value ?: false
            }
        }, viewLifecycleOwner)
        // The listeners must be created before setupViews passes them to the adapter.
        initListeners()
        setupViews()
    }
}
