/*
 * Screen for entering and confirming a new voicemail PIN and saving it through the activity-scoped
 * VoicemailSettingsViewModel. Two TextWatchers recheck the fields on every edit and enable the
 * toolbar Save item only when isFormValid passes, while focus listeners tint the input boxes. Save
 * copies the PIN into uiState, observes the returned LiveData, hands each state to DialogHelper
 * and navigates up on success. The binding exists only between onCreateView and onDestroyView, and
 * every callback reaches it through requireBinding.
 */
package com.solvidor.timetocall.settings.voicemailsettings

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import com.google.android.material.textfield.TextInputLayout
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.DialogHelper
import databinding.VoicemailSettingsChangeVoicemailPinBinding

class VoicemailSettingsChangeVoicemailPinFragment : Fragment() {
    /**
     * Nulled in onDestroyView, so requireBinding throws if any callback runs after the view is
     * gone.
     */
    private var binding: VoicemailSettingsChangeVoicemailPinBinding? = null
    private val requireBinding get() = binding!!
    /**
     * Scoped to the activity, so the instance and its uiState are shared with other fragments of
     * that activity and outlive this screen.
     */
    private val viewModel by activityViewModels<VoicemailSettingsViewModel>()
    /**
     * Stays null until onPrepareMenu runs, which is why the watchers update it with ?.
     */
    private var menuItem: MenuItem? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VoicemailSettingsChangeVoicemailPinBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the menu provider is removed when this view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)
                // Takes the first menu item as the save action and disables it each time the menu
                // is prepared, until the next edit re-enables it.
                menuItem = menu.getItem(0)
                menuItem?.isEnabled = false
            }
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.voicemail_settings_menu, menu)

            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return if (menuItem.itemId== R.id.voicemail_settings_menu_save) {
                    savePin()
                    true
                } else false
            }
        }, viewLifecycleOwner)

        requireBinding.newPinEditText.addTextChangedListener(pinWatcher)
        requireBinding.newPinEditText.setOnFocusChangeListener { v, hasFocus -> onNewPinFocusChanged(v,hasFocus) }
        requireBinding.confirmEditText.addTextChangedListener(confirmWatcher)
        requireBinding.confirmEditText.setOnFocusChangeListener { v, hasFocus ->
            onConfirmPinFocusChanged(v,hasFocus)
        }
    }

    /**
     * Created with the fragment, but it only touches requireBinding inside callbacks, which fire
     * after the view exists.
     */
    private val pinWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit to the new PIN wipes the confirmation, which also triggers confirmWatcher
            // with "" and clears its error. So with "1234"/"1234", typing a 5 leaves "12345"/""
            // and Save turns off.
            requireBinding.confirmEditText.setText("")
            if (!(isValidPin(s.toString()))) {
                requireBinding.newPinLayout.error =
                    getString(R.string.voicemail_settings_change_voicemail_pin_helper_textError)

            } else {
                requireBinding.newPinLayout.error=null
            }
        }

        override fun afterTextChanged(s: Editable) {
            menuItem?.isEnabled = isFormValid()
        }

    }
    private val confirmWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // An empty confirmation shows no error and resets the box to primary_light, undoing
            // any error tint from updateLayoutColor.
            if (s.toString().equals("")) {
                requireBinding.confirmLayout.error = null
                requireBinding.confirmLayout.boxBackgroundColor=
                    resources.getColor(R.color.primary_light, null)
            }
            else if (s.toString() != requireBinding.newPinEditText.text.toString()) {
                requireBinding.confirmLayout.error =
                    getString(R.string.voicemail_settings_change_voicemail_pin_confirm_textError)
            } else {
                requireBinding.confirmLayout.error = null
            }
        }

        override fun afterTextChanged(s: Editable) {
            menuItem?.isEnabled = isFormValid()
        }

    }
    private fun isFormValid():Boolean{
        val pin = requireBinding.newPinEditText.text.toString()
        val confirmedPin =requireBinding.confirmEditText.text.toString()
        return (isValidPin(pin) && (pin == confirmedPin))
    }
    /**
     * If uiState has no value the assignment is skipped, but the save call below runs either way.
     */
    private fun savePin(){
        viewModel.uiState.value?.apply {
            newPin = requireBinding.newPinEditText.text.toString()
        }
        // Each tap creates and observes a new LiveData, bound to viewLifecycleOwner so it stops
        // delivering once the view is destroyed.
        viewModel.saveVoicemailSettings().observe(viewLifecycleOwner, ::onSaveResult)
    }

    private fun onSaveResult(result: Resource<*>){
        DialogHelper.handleResource(this, result)
        if (result.status == OperationStatus.SUCCESS){
            Navigation.findNavController(requireBinding.root).navigateUp()
        }
    }
    private fun onNewPinFocusChanged(v: View, hasFocus: Boolean) {
        updateLayoutColor(requireBinding.newPinLayout,hasFocus)

    }

    private fun onConfirmPinFocusChanged(v:View, hasFocus: Boolean) {
        updateLayoutColor(requireBinding.confirmLayout,hasFocus)
    }

    /**
     * On focus gain only the given layout is tinted. On focus loss both fields are rechecked,
     * whichever one lost focus: a new PIN such as "12" gets the error background, and so does a
     * non-empty confirmation that differs from it.
     */
    fun updateLayoutColor(textInputLayout: TextInputLayout, hasFocus: Boolean){
        if (hasFocus) {
            textInputLayout.boxBackgroundColor =
                resources.getColor(R.color.primary_light, null)
        }
        else {
            if (!isValidPin(requireBinding.newPinEditText.text.toString())) {
                requireBinding.newPinLayout.boxBackgroundColor =
                    resources.getColor(R.color.textview_error_bg, null)
            }
            if (requireBinding.newPinEditText.text.toString() != requireBinding.confirmEditText.text.toString() &&
                requireBinding.confirmEditText.text!!.isNotEmpty())
                 requireBinding.confirmLayout.boxBackgroundColor =
                resources.getColor(R.color.textview_error_bg, null)
        }

    }

    // A PIN has 4 to 10 digits and must not be "0000000000".
    private fun isValidPin(pin: String): Boolean {
        // Length is checked before digits, so "12345678901" is rejected for length. "0000000000"
        // passes the first three checks and is rejected only by the last.
        return when {
            pin.length < 4 -> false
            pin.length > 10 -> false
            !TextUtils.isDigitsOnly(pin) -> false
            pin == "0000000000" -> false
            else -> true
        }
    }

    companion object
}
