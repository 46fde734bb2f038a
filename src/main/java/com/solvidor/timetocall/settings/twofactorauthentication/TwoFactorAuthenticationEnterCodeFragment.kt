/*
 * Drives the screen where the user types the code sent to their phone to finish adding a number
 * for two-factor authentication. onCreateView reads phoneNumber and mfaId from the arguments,
 * keeps the field to digits, enables submit only at six of them, and starts a two-minute resend
 * countdown. Submitting passes mfaId and the code to the view model's verifyCode. The result
 * handler either shows a success dialog and then navigates to the introduction screen with the
 * phone number, or maps the HTTP status in the resource data to an inline error, a dialog or an
 * error message. When the countdown ends, the resend text becomes a link that calls resendCode,
 * and success or status 429 restarts the countdown.
 */
package com.solvidor.timetocall.settings.twofactorauthentication

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.vocalocity.Administration.R
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import databinding.FragmentTwoFactorAuthenticationEnterCodeBinding
import java.net.HttpURLConnection
import app.logging.LoggerProvider
import mfa.TwoFactorAuthenticationViewModel
import ui.AppNavigation
import ui.ResultDialog

class TwoFactorAuthenticationEnterCodeFragment : Fragment() {

    private lateinit var binding: FragmentTwoFactorAuthenticationEnterCodeBinding
    private lateinit var editTextCode: TextInputEditText
    private lateinit var resendNowTextView: TextView

    /**
     * Set only after a 400 from verifyCode has styled the field as wrong; the next edit reads it
     * in beforeTextChanged to restore normal styling once.
     */
    private var codeError = false
    private var phoneNumber: String? = null
    private var mfaId: String? = null

    /**
     * Counts down 120000 ms (2 * 60 * 1000) in 1000 ms ticks and writes straight into the
     * fragment's resendNowTextView, so that view must exist whenever the timer runs.
     */
    class ResendCountDownTimer(private val fragment: TwoFactorAuthenticationEnterCodeFragment) :
        CountDownTimer(2 * 60 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // Splits the remaining time into minutes and zero-padded seconds; for example, 65000
            // ms gives 1 and 5, shown as "1:05".
            val minutes = millisUntilFinished / (60 * 1000)
            val seconds = (millisUntilFinished % (60 * 1000)) / 1000
            val time = "$minutes:${seconds.toString().padStart(2, '0')}"

            val spannableStringResendNowTextView = SpannableString(
                fragment.getString(
                    R.string.resend_in, time
                )
            )
            // Bolds the formatted text from character offset 10 to its end, whatever the length of
            // the localized string.
            spannableStringResendNowTextView.setSpan(
                StyleSpan(Typeface.BOLD),
                10,
                spannableStringResendNowTextView.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            fragment.resendNowTextView.text = spannableStringResendNowTextView
        }

        /**
         * Only colours and underlines the resend text so it reads as a link; the click itself goes
         * through the listener set in onFinish.
         */
        private class ResendLinkSpan(private val fragment: TwoFactorAuthenticationEnterCodeFragment) :
            ClickableSpan() {

            // Clicks are handled by the text view's own listener
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val color = fragment.requireContext().getColor(R.color.solvidor_secondary_purple)
                ds.color = color
                ds.isUnderlineText = true
            }
        }

        /**
         * Replaces the countdown with the resend text, styled as a link, and makes the view
         * clickable so the user can ask for a new code.
         */
        override fun onFinish() {
            val spannableStringResendNowTextView =
                SpannableString(fragment.getString(R.string.resend_now))

            spannableStringResendNowTextView.setSpan(
                ResendLinkSpan(fragment),
                0,
                spannableStringResendNowTextView.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            fragment.resendNowTextView.text = spannableStringResendNowTextView
            fragment.resendNowTextView.isClickable = true
            // showResendTimer later removes this listener, so the link works only between the end
            // of one countdown and the start of the next.
            fragment.resendNowTextView.setOnClickListener(::onResendClick)
        }

        private fun onResendClick(view: View) {
            fragment.observeResendCode()
        }
    }

    /**
     * One timer object per fragment instance, started again each time showResendTimer runs.
     */
    private val resendTimer = ResendCountDownTimer(this)

    private val viewModel by viewModels<TwoFactorAuthenticationViewModel>()

    /**
     * Observed with viewLifecycleOwner, so results stop arriving once the view is destroyed; a
     * null mfaId is passed on unchanged.
     */
    private fun observeResendCode() {
        viewModel.resendCode(mfaId).observe(viewLifecycleOwner, ::onResendCodeResult)
    }

    /**
     * SUCCESS restarts the countdown. For ERROR, resource.data carries the HTTP status: 429 also
     * restarts the countdown, and any other status shows a generic error message tied to
     * settingsFragment.
     */
    private fun onResendCodeResult(resource: Resource<Int>) {
        when (resource.status) {
            OperationStatus.SUCCESS -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterCodeFragment: success resendCode")
                showResendTimer()
            }

            OperationStatus.ERROR -> {
                LoggerProvider.getLogger().error("TwoFactorAuthenticationEnterPhoneNumberFragment: error sendCode")

                when (resource.data) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> { //400
                        AppNavigation.showErrorMessage(
                            getString(R.string.something_went_wrong_message),
                            requireContext(),
                            binding,
                            R.id.settingsFragment,
                        )
                    }

                    429 -> {
                        showResendTimer()
                    }

                    else -> {
                        AppNavigation.showErrorMessage(
                            getString(R.string.something_went_wrong_message),
                            requireContext(),
                            binding,
                            R.id.settingsFragment,
                        )
                    }
                }

            }

            OperationStatus.LOADING -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterCodeFragment : loading resendCode")
            }

            else -> {}
        }
    }

    /**
     * Sends whatever the field holds; the watcher has already limited it to digits, and the button
     * is enabled only at exactly six.
     */
    private fun onSendCodeClicked(view: View) {
        val code = editTextCode.text.toString()

        viewModel.verifyCode(mfaId, code).observe(viewLifecycleOwner, ::onSendCodeResult)
    }

    /**
     * For ERROR, resource.data is read as an HTTP status. 400 marks the code as wrong in place,
     * 404 and unlisted statuses show an error message, and 410 shows a maximum-attempts dialog
     * that returns to the introduction screen.
     */
    private fun onSendCodeResult(resource: Resource<Int>) {
        when (resource.status) {
            OperationStatus.SUCCESS -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterCodeFragment: success sendCode")
                // The phone number is handed to the introduction screen, but only once the user
                // acts on the success dialog.
                val bundle = bundleOf(
                    "phoneNumber" to phoneNumber
                )
                ResultDialog(
                    iconId = R.drawable.ic_mobile_added_successfully,
                    title = getString(R.string.mobile_number_added_successfully_title),
                    message = getString(R.string.mobile_number_added_successfully_message),
                    context = requireContext()
                ) {
                    AppNavigation.navigate(
                        binding,
                        R.id.twoFactorAuthenticationIntroductionFragment,
                        bundle,
                    )
                }.show()
            }

            OperationStatus.ERROR -> {
                LoggerProvider.getLogger().error("TwoFactorAuthenticationEnterCodeFragment: error sendCode")

                when (resource.data) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> { //400
                        binding.twoFactorAuthenticationCodeInputLayout.boxBackgroundColor =
                            requireContext().getColor(R.color.background_error_color)
                        binding.twoFactorAuthenticationCodeInputLayout.boxStrokeColor = Color.RED
                        binding.errorMessageTextView.text =
                            getString(R.string.incorrect_code_entered)
                        binding.errorMessageTextView.isVisible = true
                        binding.errorIcon.isVisible = true
                        binding.submitButton.isEnabled = false
                        // Clearing the field runs the text watcher while codeError is still false,
                        // so the red styling stays and submit stays disabled; setting the flag
                        // afterwards lets the user's next edit reset it.
                        binding.twoFactorAuthenticationCodeEditText.setText("")
                        codeError = true
                    }

                    HttpURLConnection.HTTP_NOT_FOUND -> { //404
                        AppNavigation.showErrorMessage(
                            getString(R.string.virtual_and_solvidor_number_cannot_be_used),
                            requireContext(),
                            binding,
                            R.id.settingsFragment,
                        )
                    }

                    // Unlike the success path, this navigation carries no bundle.
                    HttpURLConnection.HTTP_GONE -> { //410
                        ResultDialog(
                            iconId = R.drawable.ic_alert_maximum_attempt,
                            title = getString(R.string.maximum_attempts_exceeded_title),
                            message = getString(R.string.maximum_attempts_exceeded_message),
                            context = requireContext()
                        ) {
                            AppNavigation.navigate(
                                binding,
                                R.id.twoFactorAuthenticationIntroductionFragment,
                                null
                            )
                        }.show()
                    }

                    else -> {
                        AppNavigation.showErrorMessage(
                            getString(R.string.something_went_wrong_message),
                            requireContext(),
                            binding,
                            R.id.settingsFragment,
                        )
                    }
                }

            }

            OperationStatus.LOADING -> {
                LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationEnterCodeFragment : loading sendCode")
            }

            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        binding = FragmentTwoFactorAuthenticationEnterCodeBinding.inflate(layoutInflater)
        editTextCode = binding.twoFactorAuthenticationCodeEditText
        resendNowTextView = binding.resendNowTextview

        // Both values can be null if the arguments lack them; they are used as they are in the
        // prompt text and in view model calls.
        phoneNumber = arguments?.getString("phoneNumber")
        mfaId = arguments?.getString("mfaId")

        editTextCode.addTextChangedListener(object : TextWatcher {
            // Strips every non-digit and writes the result back; that write fires this method
            // again, but the text then equals its filtered form, so the recursion stops. For
            // example, pasting "12a34" leaves "1234" with the cursor at the end, and submit stays
            // disabled because 4 is not 6.
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    val original = it.toString()
                    val filtered = original.filter { char -> char.isDigit() }

                    if (filtered != original) {
                        editTextCode.setText(filtered)
                        editTextCode.setSelection(filtered.length)
                    }

                    binding.submitButton.isEnabled = filtered.length == 6
                }
            }

            // Runs before every change, so the first keystroke after a rejected code removes the
            // error message, the icon and the red box before the new text lands.
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (codeError) {
                    binding.errorMessageTextView.isVisible = false
                    binding.errorIcon.isVisible = false
                    binding.twoFactorAuthenticationCodeInputLayout.boxBackgroundColor =
                        requireContext().getColor(R.color.transparent)
                    binding.twoFactorAuthenticationCodeInputLayout.boxStrokeColor =
                        requireContext().getColor(R.color.warm_grey)
                    codeError = false
                }
            }


            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })


        // Shows the countdown at once, without waiting a second for the first tick.
        binding.enterDigitCodeTextView.text = getString(R.string.enter_digit_code, phoneNumber)
        showResendTimer()

        binding.submitButton.setOnClickListener(::onSendCodeClicked)

        return binding.root
    }

    /**
     * Shows the full two minutes straight away, then removes any resend listener and makes the
     * text non-clickable before starting the countdown. It runs at view creation, after a
     * successful resend and after a 429.
     */
    private fun showResendTimer() {
        val timeSpan = SpannableString(" 2:00")
        timeSpan.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            timeSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.resendNowTextview.text = getString(R.string.resend_in, timeSpan)
        binding.resendNowTextview.setOnClickListener(null)
        binding.resendNowTextview.isClickable = false
        startTimer()
    }

    private fun startTimer() {
        resendTimer.start()
    }

    private fun cancelTimer() {
        resendTimer.cancel()
    }

    /**
     * Stops the countdown so that no tick or finish writes to a view that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimer()
    }
}
