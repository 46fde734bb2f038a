/*
 * Lets the user set a call-forwarding number and a caller ID, keeping both in a view model shared
 * with the host activity. Typing in the number field or picking an extension writes into the view
 * model and then calls refreshMenu, which recomputes the enabled state and invalidates the
 * activity menu so onPrepareMenu enables or disables the save item. Tapping save runs
 * saveNmacSession and watches its result, returning to the previous screen only on success.
 * bindViews must run after the binding is inflated, because it fills the fields from the view
 * model.
 */
package com.solvidor.timetocall.settings.nmac

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.DialogHelper
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.ContactsUtils
import app.chat.Resource
import databinding.CallForwardSettingsBinding
import com.solvidor.timetocall.settings.BaseFragment
import app.logging.Logger2
import logging.Logger

class CallForwardSettingsFragment : BaseFragment() {
    private var binding: CallForwardSettingsBinding? = null
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    private val viewModel: NeverMissACallViewModel by activityViewModels()
    /**
     * Each edit copies the whole field into the view model, so the stored number always matches
     * the visible text.
     */
    private val numberWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

        override fun afterTextChanged(number: Editable) {
            viewModel.phoneNumToForwardTo = number.toString()
            refreshMenu()
            Logger.getInstance().log(
                Logger2.LogCategory.ACTIVITIES,
                "NumberTextWatcher:afterTextChanged() invoked. Number: ${viewModel.phoneNumToForwardTo}"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CallForwardSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering with viewLifecycleOwner ties the menu to this view's lifetime, so it is
        // removed when the view is destroyed.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.nmac_menu, menu)
                    // Save uses a custom action view, which receives clicks itself, so it gets a
                    // direct listener and onMenuItemSelected can return false.
                    val menuActionView = menu.findItem(R.id.nmac_save).actionView
                    menuActionView?.setOnClickListener {
                        saveSettings()
                    }
                }
                override fun onMenuItemSelected(menuItem: MenuItem) = false
                override fun onPrepareMenu(menu: Menu) {
                    super.onPrepareMenu(menu)
                    viewModel.refreshEnabledAndChanges()
                    val menuActionView = menu.findItem(R.id.nmac_save).actionView
                    val tvSave = menuActionView?.findViewById<TextView>(R.id.tv_save_menu)
                    if (tvSave != null) {
                        // A null forwardAllCallsEnabled value leaves save disabled.
                        tvSave.isEnabled = viewModel.forwardAllCallsEnabled.value ?: false
                    }
                }
            },
            viewLifecycleOwner
        )
        bindViews()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    private fun onExtensionClick(view: View) {
        showExtensionPicker()
    }

    private fun showExtensionPicker() {
        val accountId = viewModel.savedAccountId
        val extensionListState = viewModel.settingsMediator.value
        val extensions = extensionListState?.phoneNumbers
        val context = requireContext()
        val callerIdPairs = viewModel.callerIdsPhoneNumbers
        val phoneNumbers = callerIdPairs

        // The callback updates the chosen caller ID first, so the label below reads the new
        // choice.
        ExtensionPickerDialog.show(accountId, extensions, context, phoneNumbers) { selectedExtension ->
            viewModel.chooseCallerId(selectedExtension)
            refreshMenu()
            binding!!.forwardToText.text =
                ContactsUtils.getDisplayNameOrNumber(viewModel.chosenCallerIdPhoneNumber, this.context)
        }
    }

    private fun refreshMenu() {
        viewModel.refreshEnabledAndChanges()
        requireActivity().invalidateMenu()
    }

    fun saveSettings() {
        // Checking again here blocks a save through the action view while forwarding is not
        // enabled.
        if (viewModel.forwardAllCallsEnabled.value == true) {
            // Each tap starts a new save and adds another observer. Observers end with the
            // fragment's view.
            viewModel.saveNmacSession().observe(viewLifecycleOwner) { result -> onResultChanged(result) }
        }
    }

    private fun onResultChanged(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
        // Other states only go to DialogHelper, so the user stays on this screen.
        if (result.status == OperationStatus.SUCCESS) {
            findNavController().navigateUp()
        }
    }

    fun bindViews() {
        binding!!.forwardToText.text = ContactsUtils.getDisplayNameOrNumber(viewModel.chosenCallerIdPhoneNumber, context)
        binding!!.forwardToText.setOnClickListener(::onExtensionClick)
        // The saved number is set before the watcher is attached, so filling the field does not
        // run afterTextChanged or refresh the menu.
        binding!!.phoneNumberInput.setText(viewModel.phoneNumToForwardTo)
        binding!!.phoneNumberInput.addTextChangedListener(numberWatcher)
    }
}
