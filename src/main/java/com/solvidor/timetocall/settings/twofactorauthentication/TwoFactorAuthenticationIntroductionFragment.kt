/*
 * Builds the two-factor authentication introduction screen. It inflates the layout, styles a
 * "learn more" text that opens a web page when tapped, and shows the registered phone number. That
 * number comes from the "phoneNumber" fragment argument when one is given. Otherwise it comes from
 * the view model's phoneNumberState, whose SUCCESS, ERROR and LOADING states drive DialogHelper,
 * an error message and which views are visible. A button navigates to the screen for entering a
 * phone number.
 */
package com.solvidor.timetocall.settings.twofactorauthentication

import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation

import app.launch.BrowserLauncher
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource

import com.google.android.material.textfield.TextInputEditText
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.DialogHelper

import app.logging.LoggerProvider

import mfa.TwoFactorAuthenticationViewModel
import ui.AppNavigation

import databinding.TwoFactorAuthenticationIntroductionBinding

/**
 * Introduces two-factor authentication and shows the phone number registered for it.
 */
class TwoFactorAuthenticationIntroductionFragment : Fragment() {
    /**
     * Scoped to this fragment by viewModels(), and only read when no phone number argument was
     * passed.
     */
    private val viewModel: TwoFactorAuthenticationViewModel by viewModels()
    private lateinit var binding: TwoFactorAuthenticationIntroductionBinding
    private lateinit var mobileNumberEditText: TextInputEditText
    /**
     * Stays null until it is set from the fragment argument or from the first auth factor of a
     * successful response.
     */
    private var phoneNumber: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        binding = TwoFactorAuthenticationIntroductionBinding.inflate(layoutInflater)
        mobileNumberEditText = binding.mobileNumberEditText

        val learnMoreText= getString(R.string.learn_more)
        // The span covers the whole string, from 0 to its length, and only restyles it. Its
        // onClick does nothing, so the browser launch depends entirely on the listener set on the
        // text view below.
        val clickableLearnMore = SpannableString(learnMoreText).apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Clicks are handled by the text view's click listener
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = requireContext().getColor(R.color.solvidor_secondary_purple)
                    ds.isUnderlineText = true
                }
            }, 0, learnMoreText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        binding.learnMoreTextView.text = clickableLearnMore
        binding.learnMoreTextView.setOnClickListener {
            // Open the help article in a browser
            BrowserLauncher.launchFromContext(requireContext(), Uri.parse("https://support.example/articles/answer/Password-Assistance-1039"))
        }
        // Check if phoneNumber is passed as an argument
        phoneNumber = arguments?.getString("phoneNumber")

        // When the argument is present, the view model is never observed. No loading or error
        // handling runs, and the visibility of enterPhoneNumberButton and verifiedIcon stays as
        // the layout defines it.
        if (phoneNumber != null) {
            // Phone number is already set, directly show the content
            binding.mobileNumberEditText.setText(phoneNumber)
            binding.phoneNumberLayout.visibility = View.VISIBLE
            binding.contentGroup.visibility = View.VISIBLE
        } else {
            // Observe the phoneNumberState LiveData
        viewModel.phoneNumberState.observe(viewLifecycleOwner) {
            // The observer is bound to viewLifecycleOwner, so updates stop when this view is
            // destroyed. Statuses other than the three handled here are ignored.
            when (it.status) {
                OperationStatus.SUCCESS -> {
                    // Handle successful response
                    LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationIntroduction: success getPhoneNumber")
                    // Passes a success resource to DialogHelper, the same helper that receives a
                    // loading resource in the LOADING branch.
                    DialogHelper.handleResource(this, Resource.success(null))
                    binding.contentGroup.visibility = View.VISIBLE

                    val data = it.data
                    // Only the first auth factor is checked. Null data, a null list or an empty
                    // list all give a null factor, which falls into the else branch and offers the
                    // enter-number button instead.
                    val factor = data?.authFactors?.firstOrNull()

                    // Check if the factor is enabled
                    if (factor?.isEnabled == true) {
                        binding.enterPhoneNumberButton.visibility = View.GONE
                        binding.phoneNumberLayout.visibility = View.VISIBLE
                        phoneNumber = factor.phoneNumber
                        binding.mobileNumberEditText.setText(phoneNumber)
                    } else {
                        binding.enterPhoneNumberButton.visibility = View.VISIBLE
                        binding.phoneNumberLayout.visibility = View.GONE
                        binding.verifiedIcon.visibility = View.GONE
                    }
                }
                OperationStatus.ERROR -> {
                    LoggerProvider.getLogger().error("TwoFactorAuthenticationIntroduction: error getPhoneNumber")
                    // The error path also hands DialogHelper a success resource before showing the
                    // message. It passes settingsFragment's id to showErrorMessage.
                    DialogHelper.handleResource(this, Resource.success(null))
                    AppNavigation.showErrorMessage(
                        getString(R.string.something_went_wrong_message),
                        requireContext(), binding, R.id.settingsFragment
                    )
                }
                OperationStatus.LOADING -> {
                    LoggerProvider.getLogger().logInfo("TwoFactorAuthenticationIntroduction : loading getPhoneNumber")
                    DialogHelper.handleResource(this, Resource.loading(null, null))
                }
                else -> {}
            }
        }
         }
        // The listener is set in both paths, but the button is only made visible in the
        // not-enabled branch.
        binding.enterPhoneNumberButton.setOnClickListener {
            Navigation.findNavController(binding.root)
                .navigate(R.id.action_twoFactorAuthenticationIntroductionFragment_to_twoFactorAuthenticationEnterPhoneNumberFragment)
        }
        return binding.root
    }
}
