/*
 * Collects a US mobile number for SMS two-factor setup. The field is kept as "+1" followed by
 * digits only, and every edit is checked with libphonenumber to enable or disable the send button
 * and show or hide the format error. Sending asks the view model to add an "SMS" auth factor. On
 * success it requests a code for the returned mfaId, and on that success it navigates to the
 * code-entry screen with the number and mfaId. The two LiveData results are observed one after the
 * other, and phoneNumber is captured at send time so the second handler can forward it.
 */
package com.solvidor.timetocall.settings.twofactorauthentication

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import com.google.android.material.textfield.TextInputEditText
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.vocalocity.Administration.R
import app.logging.LoggerProvider
import pk.AuthFactorResponse
import ui.AppNavigation
import mfa.TwoFactorAuthenticationViewModel
import databinding.TwoFactorAuthenticationEnterPhoneNumberBinding

class TwoFactorAuthenticationEnterPhoneNumberFragment : Fragment() {

    private lateinit var binding: TwoFactorAuthenticationEnterPhoneNumberBinding

    private lateinit var editTextPhoneNumber : TextInputEditText
    private val viewModel : TwoFactorAuthenticationViewModel by viewModels()
    /**
     * Assigned in onSendCodeClicked before either observer is registered, so onSendCodeResult can
     * always read it.
     */
    private lateinit var phoneNumber: String


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreate(savedInstanceState)

        binding = TwoFactorAuthenticationEnterPhoneNumberBinding.inflate(layoutInflater)
        editTextPhoneNumber = binding.twoFactorAuthenticationMobileNumberEditText
        binding.sendCodeButton.setOnClickListener {
            onSendCodeClicked(it)
        }



        // Runs before the TextWatcher is attached, so this first "+1" is not validated and the
        // button keeps its layout state until the user edits or focuses the field.
        showCountryPrefix()


        editTextPhoneNumber.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Do nothing
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val text = it.toString()
                    // Any text that lost the prefix, such as "1555" or "+", is replaced by a bare
                    // "+1" and its digits are dropped. That setText re-enters this method with
                    // "+1", which takes the else branch and stops there.
                    if (!text.startsWith("+1")) {
                        showCountryPrefix()
                    } else {
                        // Remove all non-numeric characters
                        val numericDigits = text.substring(2).filter { it.isDigit() }
                        val newText = "+1$numericDigits"

                        // Only update the text if it has changed
                        if (newText != text) {
                            editTextPhoneNumber.setText(newText)
                            // Moves the cursor to the end, since setText would otherwise reset the
                            // caret position.
                            editTextPhoneNumber.setSelection(newText.length)
                        }
                    }

                    // Enable or disable the button based on the validity of the phone number
                    if (isValidPhoneNumber(editTextPhoneNumber.text.toString())) {
                        binding.sendCodeButton.isEnabled = true
                        binding.errorMessageText.visibility = View.GONE
                        binding.errorIndicator.visibility = View.GONE
                        binding.mobileNumberInputLayout.setBoxBackgroundColor(requireContext().getColor(R.color.transparent)) // Reset background color
                        binding.mobileNumberInputLayout.setBoxStrokeColor(requireContext().getColor(R.color.warm_grey))
                    } else {
                        binding.sendCodeButton.isEnabled = false
                        binding.errorMessageText.text = getString(R.string.invalid_mobile_number_format)
                        binding.errorMessageText.visibility = View.VISIBLE
                        binding.errorIndicator.visibility = View.VISIBLE
                        binding.mobileNumberInputLayout.setBoxBackgroundColor(requireContext().getColor(R.color.background_error_color))
                        binding.mobileNumberInputLayout.setBoxStrokeColor(Color.RED) // Set box stroke color to red
                    }
                }
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Do nothing
            }
        })
        // Handles adding the prefix on focus and showing the helper text on blur.
        editTextPhoneNumber.setOnFocusChangeListener{ v, focus -> onPhoneFocusChanged(v, focus) }
        return binding.root
    }

    /**
     * Each click starts a new addNewAuthFactor request and registers a new observer on the
     * LiveData it returns.
     */
    private fun onSendCodeClicked(v: View) {
        phoneNumber = editTextPhoneNumber.text.toString()
        val resultLiveData = viewModel.addNewAuthFactor("SMS", phoneNumber)

        // Uses the view's lifecycle so updates stop once the view is destroyed.
        resultLiveData.observe(viewLifecycleOwner) { result ->
            onAddAuthFactorResult(result)
        }
    }

    private fun onAddAuthFactorResult(result: Resource<Any>) {
        when (result.status) {
            OperationStatus.SUCCESS -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterPhoneNumberFragment: Success addNewAuthFactor")
                // If data is null or carries no mfaId, sendCode is still called with null.
                val mfaId = (result.data as AuthFactorResponse?)?.mfaId
                val sendCodeResultLiveData = viewModel.sendCode(mfaId)
                sendCodeResultLiveData.observe(viewLifecycleOwner) { sendCodeResult ->
                    onSendCodeResult(mfaId, sendCodeResult)
                }
            }
            OperationStatus.ERROR -> {
                // On error, data carries the HTTP status as an Int. Only 400 gets the specific
                // invalid-number message; every other value falls through to the generic error.
                if (result.data == 400) {
                    showInvalidNumberError()
                } else {
                    AppNavigation.showErrorMessage(
                        this.getString(R.string.something_went_wrong_message),
                        requireContext(),
                        binding,
                        R.id.settingsFragment
                    )
                }
            }
            OperationStatus.LOADING -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterPhoneNumberFragment : loading addNewAuthFactor")
            }
            else -> {}
        }
    }

    private fun onSendCodeResult(mfaId: String?, result: Resource<Int>) {
        when (result.status) {
            OperationStatus.SUCCESS -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterPhoneNumberFragment: Success sendCode")
                val bundle = Bundle()
                // These bundle keys are the arguments handed to the code-entry destination.
                bundle.putString("phoneNumber", phoneNumber)
                bundle.putString("mfaId", mfaId)
                Navigation.findNavController(binding.root)
                    .navigate(R.id.action_twoFactorAuthenticationEnterPhoneNumberFragment_to_twoFactorAuthenticationEnterCodeFragment,bundle)
            }
            OperationStatus.ERROR -> {
                LoggerProvider.getLogger().error("TwoFactorAuthenticationEnterPhoneNumberFragment: error sendCode")
                when (result.data) {
                    400 -> {
                        showInvalidNumberError()
                    }
                    // A 429 is handled like success: it navigates to code entry with the same
                    // phoneNumber and mfaId.
                    429 -> {
                        val bundle = Bundle()
                        bundle.putString("phoneNumber", phoneNumber)
                        bundle.putString("mfaId", mfaId)
                        Navigation.findNavController(binding.root)
                            .navigate(R.id.action_twoFactorAuthenticationEnterPhoneNumberFragment_to_twoFactorAuthenticationEnterCodeFragment,bundle)
                    }
                    else -> {
                        AppNavigation.showErrorMessage(
                            this.getString(R.string.something_went_wrong_message),
                            requireContext(),
                            binding,
                            R.id.settingsFragment
                        )
                    }
                }
            }
            OperationStatus.LOADING -> LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterPhoneNumberFragment: loading sendCode")
            else -> {}
        }
    }
    private fun onPhoneFocusChanged(v: View, hasFocus: Boolean) {
        if(hasFocus) {
            // An empty field gets the prefix with the cursor after it. Because the watcher is
            // attached, this validates "+1" and shows the format error straight away.
            if (editTextPhoneNumber.text.toString().isEmpty()) {
                editTextPhoneNumber.setText("+1")
                editTextPhoneNumber.setSelection(2)
            }
            binding.helperText.visibility = View.GONE
        } else {
            // The helper text only returns on blur when no error message is showing, so the two
            // never appear together.
            if(binding.errorMessageText.visibility == View.GONE)
                binding.helperText.visibility = View.VISIBLE
        }
    }

    /**
     * Once the watcher is attached, this setText triggers afterTextChanged, which validates the
     * bare prefix.
     */
    private fun showCountryPrefix() {
        val prefix = "+1"
        editTextPhoneNumber.setText(prefix)
        editTextPhoneNumber.setSelection(prefix.length)
    }

    /**
     * Same error styling as the format check, but with the message used when the server rejects
     * the number (status 400).
     */
    private fun showInvalidNumberError() {
        binding.errorMessageText.text =
            this.getString(R.string.mobile_number_not_a_valid_mobile_number)
        binding.errorMessageText.visibility = View.VISIBLE
        binding.errorIndicator.visibility = View.VISIBLE
        binding.mobileNumberInputLayout.setBoxBackgroundColor(requireContext().getColor(R.color.background_error_color))
        binding.mobileNumberInputLayout.setBoxStrokeColor(Color.RED) // Set box stroke color to red
    }

    /**
     * Parses with "US" as the default region, so "+15551234567" is read as country code 1. The
     * number must then be valid for the US specifically, so numbers in other +1 regions return
     * false.
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            val numberProto: PhoneNumber = phoneUtil.parse(phoneNumber, "US") // Use "US" for US numbers
            phoneUtil.isValidNumberForRegion(numberProto, "US")
        } catch (e: NumberParseException) {
            false
        }
    }


}
