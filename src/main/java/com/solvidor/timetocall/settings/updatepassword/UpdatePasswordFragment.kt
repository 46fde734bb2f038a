/*
 * Drives a change-password screen with three fields: current, new and confirm. Text watchers and
 * focus listeners keep each field's error state, floating hint and the new-password rule checklist
 * in step, and enable submit only when the current password is non-blank, the new password passes
 * the checked rules and the confirmation matches. Submitting passes both passwords to an
 * activity-scoped view model and observes the live result. A loading dialog shows while it runs;
 * the response's error code then picks navigation, an inline field error or an alert, and some
 * outcomes are reported to analytics.
 */
package com.solvidor.timetocall.settings.updatepassword

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import com.google.android.material.textfield.TextInputLayout
import com.vocalocity.Administration.R
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.ui.ActivityNavigator
import com.solvidor.timetocall.ui.DialogHelper
import com.solvidor.vbs.account.api.AccountErrorsEnum
import dagger.hilt.android.AndroidEntryPoint
import if_.Logger
import if_.Logger2
import jl.AccountManager
import kl.PasswordUpdateResponse
import wh.UpdatePasswordBinding
import ze.AnalyticsReporter
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject

@AndroidEntryPoint(UpdatePasswordBaseFragment::class)
class UpdatePasswordFragment : Hilt_UpdatePasswordFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every helper and delayed callback
     * reaches views through a null check.
     */
    private var binding: UpdatePasswordBinding? = null
    private lateinit var viewModel: UpdatePasswordViewModel
    /**
     * Written only by validatePasswordRules, so it stays false until the new-password text first
     * changes; read by updateSubmitButton and both new and confirm focus listeners.
     */
    private var isPasswordValid = false
    
    /**
     * The adapter is handed the same passwordRules list in onViewCreated, so rule updates written
     * into that list show after notifyDataSetChanged.
     */
    @Inject lateinit var recyclerViewAdapter: PasswordRulesAdapter
    @Inject lateinit var analyticsReporter: AnalyticsReporter


    // Models
    private val passwordRules = arrayListOf<Pair<Boolean, String>>()


    // TextWatchers
    private val currentPasswordWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            text: CharSequence, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit to the current password removes an error left on it, such as the
            // remaining-attempts message from a failed submit.
            binding?.currentPassword.clearFieldError(
                binding?.currentPasswordFields?.errorLayout
            )
        }

        override fun afterTextChanged(editable: Editable) {
            // Runs after each edit so the button reflects the text as it now stands.
            updateSubmitButton()
        }
    }
    private val newPasswordWatcher =  object : TextWatcher {
        override fun beforeTextChanged(
            text: CharSequence, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // Both checks run before afterTextChanged, so isPasswordValid is already fresh when
            // updateSubmitButton reads it. Editing the new password also re-checks the match,
            // since the confirmation may stop or start matching.
            validateConfirmPassword()
            validatePasswordRules(text.toString())
        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitButton()
        }
    }
    private val confirmPasswordWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            text: CharSequence, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // Only the match is re-checked here; the rule list depends on the new password alone.
            validateConfirmPassword()
        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitButton()
        }
    }


    // FocusChangeListeners
    private val currentPasswordFocusListener =
        View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            updateCurrentHint(hasFocus).also {
                // Focus on the current field resets the other two hints; each still shows its
                // label when it holds text.
                updateNewHint(false)
                updateConfirmHint(false)
            }
        }

    private val newPasswordFocusListener =
        View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->

            // Scroll to the new password field shortly after it gains focus
            if (hasFocus) Handler(Looper.getMainLooper()).postDelayed({
                // The binding is read again when the delayed action runs 250 ms later, so the
                // scroll is skipped if the view was destroyed meanwhile.
                binding?.let { binding ->
                    binding.scrollView.smoothScrollTo(0, binding.newPassword.top)
                }
            }, 250)

            // Only the new field may show its focused label; the other two fall back to label or
            // hint by their own text.
            updateCurrentHint(false)
            updateNewHint(hasFocus)
            updateConfirmHint(false)

            // While the rules hold, no error shows. Otherwise an error appears only when the field
            // loses focus with non-blank text, and the rule checklist is shown while focused and
            // hidden on blur.
            if (isPasswordValid) {
                binding?.newPassword.clearFieldError(binding?.newPasswordFields?.errorLayout)
            } else {
                val isBlank = binding?.newPasswordInput?.text?.isBlank() ?: false
                if (!isBlank && !hasFocus) {
                    binding?.newPassword.showFieldError(
                        binding?.newPasswordFields?.errorText, binding?.newPasswordFields?.errorLayout,
                        getString(R.string.update_password_requirements_error)
                    )
                } else {
                    binding?.newPassword.clearFieldError(binding?.newPasswordFields?.errorLayout)
                }
                binding?.rulesContainer?.isVisible = hasFocus
            }

        }

    private val confirmPasswordFocusListener =
        View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->

        updateCurrentHint(false)
        updateNewHint(false)
        updateConfirmHint(hasFocus)

        // Show error when losing focus but don't change current visual state
        binding?.let { binding ->
            if (isPasswordValid) {
                // A mismatch is flagged only on blur with non-blank text and a valid new password;
                // an error already showing is left as is, because this branch never clears it.
                val isBlank = binding.confirmPasswordInput.text?.isBlank() ?: false
                val passwordsMatch = binding.confirmPasswordInput.text.toString() == binding.newPasswordInput.text.toString()
                if (!isBlank && !hasFocus && !passwordsMatch) {
                    binding.confirmNewPassword.showFieldError(
                        binding.confirmPasswordFields.errorText, binding.confirmPasswordFields.errorLayout,
                        getString(R.string.update_password_password_mismatch_error)
                    )
                }
            }
        }
    }


    /**
     * Example: current "x", a valid new password and an identical confirmation enable the button;
     * a blank current password or any difference between new and confirm disables it.
     */
    private fun updateSubmitButton() {
        binding?.let { binding ->
            binding.submitButton.isEnabled =
                    !binding.currentPasswordInput.text.isNullOrBlank()
                            && isPasswordValid
                            && binding.newPasswordInput.text.toString() ==
                            binding.confirmPasswordInput.text.toString()
        }
    }

    private fun handleUpdateResponse(resource: PasswordUpdateResponse) {
        // Earlier field errors are removed first, so after this call only the error chosen below
        // can be visible.
        clearFieldErrors()

        // The default label remains for GENERAL_ERROR and any unlisted code; branches that set it
        // to null send no analytics event.
        var statusTrack : String? = "General error"

        when (resource.error) {
            AccountErrorsEnum.NO_ERROR -> {

                // Stop listening for unauthorized session events
                AccountManager.instance.currentExtensionInfo?.unauthorizedSessionEvent?.let {
                    // The app-wide unauthorized-session observer is detached from the current
                    // extension's event before leaving the screen; the no-attempts branch below
                    // repeats the same step.
                    it.removeObserver(SolvidorMobile.getInstance().unauthorizedSessionEventObserver)
                }
                Logger2.instance.log(Logger.LogCategory.ACTIVITIES, "UpdatePasswordFragment:handleUpdatePasswordResponse() removed unauthorizedSessionEventObserver")
                hideKeyboard()
                val navigator = ActivityNavigator(
                    ActivityNavigator.SessionType.UPDATE_PASSWORD_SUCCESSFUL, requireActivity()
                )
                // The navigator receives the success session type and the hosting activity;
                // requireActivity throws if the fragment is no longer attached.
                navigator.navigate()
                statusTrack = "Success"
            }
            AccountErrorsEnum.CURRENT_PASSWORD_VERIFICATION_FAILED -> {
                val remainingAttempts = resource.remainingAttempts
                // A missing or zero count ends the session and leaves the screen. For example, a
                // count of 2 instead shows an inline error on the current field carrying "2".
                if (remainingAttempts == null || remainingAttempts == 0) {
                    // Stop listening for unauthorized session events
                    AccountManager.instance.currentExtensionInfo?.unauthorizedSessionEvent?.let {
                        it.removeObserver(SolvidorMobile.getInstance().unauthorizedSessionEventObserver)
                    }
                    Logger2.instance.log(Logger.LogCategory.ACTIVITIES, "UpdatePasswordFragment:handleUpdatePasswordResponse() removed unauthorizedSessionEventObserver")
                    hideKeyboard()
                    val navigator = ActivityNavigator(
                        ActivityNavigator.SessionType.SESSION_ENDED_NO_ATTEMPTS_LEFT, requireActivity()
                    )
                    navigator.navigate()
                } else {
                    // The button stays disabled until a later edit runs updateSubmitButton, which
                    // re-enables it if the fields still qualify.
                    binding?.submitButton?.isEnabled = false
                    binding?.currentPassword.showFieldError(
                        binding?.currentPasswordFields?.errorText, binding?.currentPasswordFields?.errorLayout,
                        getString(R.string.update_password_remaining_attempt_error, remainingAttempts.toString())
                    )
                }
                statusTrack = null
            }
            AccountErrorsEnum.NETWORK_ERROR -> {
                showErrorDialog(
                title = getString(R.string.update_password_activity_title_network_error),
                message = getString(R.string.update_password_activity_message_network_error)
                )
                statusTrack = "Network error"
            }
            AccountErrorsEnum.NEW_PASSWORD_IS_SAME_AS_PREVIOUS_FIVE -> {
                binding?.submitButton?.isEnabled = false
                // This server-side check is shown on the new-password field, although the local
                // rule checklist may already be satisfied.
                binding?.newPassword.showFieldError(
                    binding?.newPasswordFields?.errorText, binding?.newPasswordFields?.errorLayout,
                    getString(R.string.update_password_cannot_use_previous_five)
                )
                statusTrack = null
            }
            AccountErrorsEnum.GENERAL_ERROR -> {
                showErrorDialog(
                    title = getString(R.string.update_password_activity_title_general_error),
                    message = getString(R.string.update_password_activity_message_general_error)
                )
            }
            else -> {
                showErrorDialog(
                    title = getString(R.string.update_password_activity_title_general_error),
                    message = getString(R.string.update_password_activity_message_general_error)
                )
            }
        }
        // Only success, network error, general error and unlisted codes reach this event; both
        // inline-error outcomes skip it.
        if (statusTrack != null) {
            val properties = HashMap<String, Any>()
            properties["Status"] = statusTrack
            analyticsReporter.track("Change Password Submitted", properties)
        }
    }

    private fun hideKeyboard() {
        // The keyboard is hidden using the window token of whichever view in the activity
        // currently holds focus.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }


    /**
     * addTextChangedListener appends a watcher rather than replacing one, so a second call would
     * double each watcher; focus listeners are replaced. It runs once, from onViewCreated.
     */
    private fun attachListeners() {
        binding?.let { binding ->
            binding.submitButton.setOnClickListener { submitPasswordChange() }
            binding.currentPasswordInput.addTextChangedListener(currentPasswordWatcher)
            binding.currentPasswordInput.onFocusChangeListener = currentPasswordFocusListener
            binding.newPasswordInput.addTextChangedListener(newPasswordWatcher)
            binding.newPasswordInput.onFocusChangeListener = newPasswordFocusListener
            binding.confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher)
            binding.confirmPasswordInput.onFocusChangeListener = confirmPasswordFocusListener
        }
    }


    private fun submitPasswordChange() {
        // Moving focus to the button fires the blur handler of the field being edited, so its hint
        // and error update before the request goes out.
        binding?.submitButton?.requestFocus()
        Logger2.instance.log(Logger.LogCategory.ACTIVITIES, "UpdatePasswordFragment:onUpdatePasswordClicked() onOkPressed")
        // Each tap starts a new request and a new observation bound to the view lifecycle, which
        // ends when the view is destroyed.
        viewModel.updatePassword(
            binding?.currentPasswordInput?.text.toString(),
            binding?.newPasswordInput?.text.toString()
        ).observe( viewLifecycleOwner ) { result: Resource<PasswordUpdateResponse> ->
            if ( result.status == OperationStatus.LOADING ) {
                // Loading shows the shared progress dialog through DialogHelper.
                DialogHelper.handleResource( this, Resource.loading(null, null) )
            } else {
                // Every non-loading status is passed on as a success to close that dialog; only a
                // result carrying data then reaches handleUpdateResponse.
                DialogHelper.handleResource( this, Resource.success(null) )
                result.data?.let {
                    handleUpdateResponse( it )
                }
            }
        }


    }

    /**
     * The receiver is nullable so calls like binding?.currentPassword.clearFieldError work even
     * when the binding is null.
     */
    private fun TextInputLayout?.clearFieldError(
        errorLayout: ConstraintLayout?
    ) {
        this?.error = null
        this?.boxBackgroundColor = Color.TRANSPARENT
        errorLayout?.visibility = View.GONE
    }
    private fun TextInputLayout?.showFieldError(
        targetView: TextView?,
        errorLayout: ConstraintLayout?,
        errorMessage: String
    ) {
        this?.error = "\\s"  // non-empty placeholder puts the layout in its error state
        this?.boxBackgroundColor = ContextCompat.getColor(
            requireContext(), R.color.update_password_textfield_error_bg)
        // The message is placed in a separate TextView inside errorLayout, not in the layout's own
        // error text.
        targetView?.text = errorMessage
        errorLayout?.visibility = View.VISIBLE
    }

    private fun clearFieldErrors() {
        binding?.let { binding ->
            binding.currentPassword.clearFieldError(
                binding.currentPasswordFields.errorLayout
            )
            binding.newPassword.clearFieldError(
                binding.newPasswordFields.errorLayout
            )
            binding.confirmNewPassword.clearFieldError(
                binding.confirmPasswordFields.errorLayout
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun validatePasswordRules(text: String) {
        // Inclusive bounds: 11 characters fail, 12 and 50 pass, 51 fail.
        val lengthRange = 12..50
        // Counts only the four character-class rules; length is checked on its own when
        // isPasswordValid is computed.
        var rulesMet  = 0

        // Check length
        if (text.length in lengthRange) {
            passwordRules[0] = passwordRules[0].copy(first = true)
        } else passwordRules[0] = passwordRules[0].copy(first = false)

        // Check upper case letters
        if (text != text.lowercase(Locale.ENGLISH)) {
            // Reached when lowercasing changes the text, that is, it holds at least one uppercase
            // letter: "abc" stays false, "aBc" sets this rule.
            passwordRules[2] = passwordRules[2].copy(first = true)
            rulesMet++
        } else passwordRules[2] = passwordRules[2].copy(first = false)

        // Check lower case letters
        if (text != text.uppercase(Locale.ENGLISH)) {
            // Same test in reverse: uppercasing changes the text only when it has a lowercase
            // letter.
            passwordRules[3] = passwordRules[3].copy(first = true)
            rulesMet++
        } else passwordRules[3] = passwordRules[3].copy(first = false)

        // Check numbers
        if (Regex(".*[0-9]+.*")
                .matches(text)) {
            // Reached when the text contains at least one ASCII digit anywhere.
            passwordRules[4] = passwordRules[4].copy(first = true)
            rulesMet++
        } else passwordRules[4] = passwordRules[4].copy(first = false)

        // Check special characters
        if (Pattern.compile("[a-zA-Z0-9]*")
                .matcher(text).matches().not()) {
            // Any character outside ASCII letters and digits counts, including spaces and accented
            // letters; an empty string matches the pattern, so it counts as having none.
            passwordRules[5] = passwordRules[5].copy(first = true)
            rulesMet++
        } else passwordRules[5] = passwordRules[5].copy(first = false)
        // Example: "Abcdefghij1!" has 12 characters and all four classes, so it is valid;
        // "abcdefghij12" meets only two classes and fails.
        isPasswordValid =  rulesMet == 4 && text.length in lengthRange
        // The checklist hides once the password is valid and reappears as soon as an edit breaks a
        // rule.
        binding?.rulesContainer?.isVisible = !isPasswordValid
        // Every row is redrawn because any of the five checked entries may have changed.
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Index positions are a contract with validatePasswordRules: 0 is length, 2 to 5 are
     * uppercase, lowercase, digit and special character.
     */
    private fun buildPasswordRules() {
        passwordRules.apply {
            // The list lives on the fragment and survives view recreation, so clearing prevents
            // duplicate rows when onViewCreated runs again.
            clear()
            add(Pair(false, getString(R.string.update_password_activity_rule_2)))
            add(Pair(false, "")) // Placeholder entry at index 1; not checked by validatePasswordRules
            add(Pair(false, getString(R.string.update_password_activity_rule_3)))
            add(Pair(false, getString(R.string.update_password_activity_rule_4)))
            add(Pair(false, getString(R.string.update_password_activity_rule_5)))
            add(Pair(false, getString(R.string.update_password_activity_rule_6)))
        }
    }

    /**
     * The field shows its label whenever it is focused or holds non-blank text, otherwise the
     * placeholder hint; the focused hint colour is applied only in the label case and is not reset
     * here.
     */
    private fun updateCurrentHint(hasFocus: Boolean) {
        binding?.let { binding ->
            val hasText = !binding.currentPasswordInput.text.isNullOrBlank()
            if (hasFocus || hasText) {
                binding.currentPassword.hint =
                    getString(R.string.update_password_activity_current_password_label)
                applyFocusedHintColor(binding.currentPassword)
            } else {
                binding.currentPassword.hint =
                    getString(R.string.update_password_activity_current_password_hint)
            }
        }
    }

    /**
     * Same label-or-hint rule as updateCurrentHint, applied to the new-password field.
     */
    private fun updateNewHint(hasFocus: Boolean) {
        binding?.let { binding ->
            val hasText = !binding.newPasswordInput.text.isNullOrBlank()
            if (hasFocus || hasText) {
                binding.newPassword.hint =
                    getString(R.string.update_password_activity_new_password_label)
                applyFocusedHintColor(binding.newPassword)
            } else {
                binding.newPassword.hint =
                    getString(R.string.update_password_activity_new_password_hint)
            }
        }
    }

    /**
     * Same label-or-hint rule, applied to the confirmation field.
     */
    private fun updateConfirmHint(hasFocus: Boolean) {
        binding?.let { binding ->
            val hasText = !binding.confirmPasswordInput.text.isNullOrBlank()
            if (hasFocus || hasText) {
                binding.confirmNewPassword.hint =
                    getString(R.string.update_password_activity_confirm_password_label)
                applyFocusedHintColor(binding.confirmNewPassword)
            } else {
                binding.confirmNewPassword.hint =
                    getString(R.string.update_password_activity_confirm_password_hint)
            }
        }
    }

    private fun applyFocusedHintColor(layout: TextInputLayout) {
        // Skipped when the fragment has no context, such as after detaching.
        context?.let {
            layout.setHintTextColor(ContextCompat.getColorStateList(
                it,
                R.color.update_password_focused_textfield_border
            ))
        }
    }

    private fun validateConfirmPassword() {
        binding?.let { binding ->
            val password = binding.newPasswordInput.text.toString()
            val confirmPassword = binding.confirmPasswordInput.text.toString()

            // An empty confirmation never shows a mismatch, so the error appears only once the
            // user starts typing it.
            if (password != confirmPassword && confirmPassword.isNotEmpty()) {
                binding.confirmNewPassword.showFieldError(
                    binding.confirmPasswordFields.errorText, binding.confirmPasswordFields.errorLayout,
                    getString(R.string.update_password_password_mismatch_error)
                )
            } else {
                binding.confirmNewPassword.clearFieldError(binding.confirmPasswordFields.errorLayout)
            }
        }
    }

    private fun showErrorDialog(
        title: String, message: String
    ) {
        // A plain alert with one OK button that just dismisses it; used for network, general and
        // unlisted errors.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.general_OK) { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    /*------- Lifecycle methods --------*/
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated without attaching to the container; the fragment manager adds
        // the returned root.
        binding = UpdatePasswordBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding drops references to the destroyed view hierarchy; later callbacks
        // see null and do nothing.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity and fetched once per fragment instance, so it
        // survives view recreation; a missing activity raises an exception.
        if ( !::viewModel.isInitialized ) {
            activity?.let {
                viewModel = ViewModelProvider(it)[UpdatePasswordViewModel::class.java]
            } ?: throw Exception("UpdatePasswordFragment: Invalid Activity while getting view model")
        }

        binding?.apply {

            /*=====
            Layout methods
            =====*/
            submitButton.isEnabled = false
            // The rules must exist before the adapter gets the list and before the watchers
            // attached below can write into indices 0 to 5.
            buildPasswordRules()
            recyclerViewAdapter.rules = passwordRules
            rulesRecyclerView.layoutManager = LinearLayoutManager(context)
            rulesRecyclerView.adapter = recyclerViewAdapter
            // Focusing the current field first runs its focus listener, which sets the opening
            // hints.
            currentPasswordInput.requestFocus()
            attachListeners()
        }
    }
}
