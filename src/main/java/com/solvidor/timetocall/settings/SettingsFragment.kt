/*
 * Builds the settings screen by inflating a view binding and wiring each row to a navigation
 * action, hiding rows whose feature is off. The feature manager decides voicemail, remote config
 * flags decide dark mode and MFA, and isLiveCallEnabled decides the debug section. Logout opens a
 * dialog whose buttons depend on whether a call is active. Confirming either logs out or sets
 * mute-on-logout, and both then finish the host activity. The binding exists only between
 * onCreateView and onDestroyView, so b must not be read outside that window.
 */
package com.solvidor.timetocall.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import analytics.AnalyticsReporter
import com.vocalocity.Administration.R
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.isLiveCallEnabled
import remoteconfig.RemoteConfigManager as FeatureFlags
import dagger.hilt.android.AndroidEntryPoint
import databinding.SettingsBinding
import features.FeatureManagerGetter
import java.util.HashMap
import javax.inject.Inject
import session.CallStateHolder
import session.SessionManager
import theme.ThemeProvider
import utils.ScreenUtils

/**
 * Hilt generates Hilt_SettingsFragment as a subclass of BaseSettingsFragment, which is why the
 * class extends it and receives field injection.
 */
@AndroidEntryPoint(BaseSettingsFragment::class)
class SettingsFragment : Hilt_SettingsFragment() {

    /**
     * Hilt injects this field when the fragment attaches, before setupViews reads it.
     */
    @Inject
    lateinit var featureManagerGetter: FeatureManagerGetter

    private var binding: SettingsBinding? = null
    /**
     * Non-null access to binding; it throws if read before onCreateView or after onDestroyView.
     */
    private val b get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingsBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold on to a destroyed view hierarchy while it sits on
        // the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup must run after inflation, because every step reads b.
        setupViews()
    }

    private fun setupViews() {

        // set bottom logo image
        ThemeProvider.instance.getDrawable()?.let { drawable ->
            setBottomLogo(drawable)
        }

        b.debugSection.visibility = if (isLiveCallEnabled()) View.VISIBLE else View.GONE

        b.qaBuildInfo.setOnClickListener {
            Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_QABuildInfoActivity)
        }
        b.profile.setOnClickListener {
            Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_profileActivity)
        }
        b.callSettings.setOnClickListener {
            Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_callSettingsFragment)
        }
        b.messaging.setOnClickListener {
            Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_messagingFragment)
        }
        b.meetingSettings.setOnClickListener {
            Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_meetingSettingsFragment)
        }

        // The voicemail row and its divider are shown or hidden together, and the row gets a click
        // listener only when voicemail is enabled.
        if (featureManagerGetter.getFeatureManager().isVoicemailDisabled()) {
            b.voicemailRow.visibility = View.GONE
            b.voicemailDivider.visibility = View.GONE
        } else {
            b.voicemailRow.visibility = View.VISIBLE
            b.voicemailDivider.visibility = View.VISIBLE
            b.voicemailRow.setOnClickListener {
                Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_voicemailSettingsFragment)
            }
        }

        b.contacts.setOnClickListener {
            Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_contactsFragment)
        }

        // The dark mode label and toggle appear only when this remote flag is true; in that case
        // the toggle opens the theme screen.
        if (FeatureFlags.getInstance().getBoolean("dark_mode_feature_enabled", false, false)) {
            b.darkModeLabel.visibility = View.VISIBLE
            b.darkModeToggle.visibility = View.VISIBLE
            b.darkModeToggle.setOnClickListener {
                Navigation.findNavController(b.root).navigate(R.id.action_settingsFragment_to_changeThemeActivity)
            }
        }
        else {
            b.darkModeLabel.visibility = View.GONE
            b.darkModeToggle.visibility = View.GONE
        }

        // The MFA row is hidden when the flag is off but is never set visible here, so otherwise
        // it keeps its layout visibility; its listener below is attached in both cases.
        if (!FeatureFlags.getInstance().getBoolean("MFA_FEATURE_ENABLED", false, false)) {
            b.mfa.visibility = View.GONE
        }

        b.mfa.setOnClickListener { onMfaClicked() }
        b.logout.setOnClickListener { onLogoutClicked() }

    }

    private fun onMfaClicked() {
        // Reports an MFA event tagged Type = "User initiated" before navigating to the two-factor
        // introduction.
        val eventProperties = HashMap<String, Any>()
        eventProperties["Type"] = "User initiated"
        AnalyticsReporter.get().reportEvent("MFA", eventProperties)
        Navigation.findNavController(b.root)
            .navigate(R.id.action_settingsFragment_to_twoFactorAuthenticationIntroductionFragment)
    }

    private fun onLogoutClicked() {
        showLogoutDialog()
    }

    private fun showLogoutDialog() {

        // Call state is read once, when the dialog is built, so the buttons reflect the state at
        // the moment Logout was tapped.
        val isUserActiveInACall = CallStateHolder.state.isInCall

        AlertDialog.Builder(requireContext(), R.style.SolvidorAlertDialogStyle)
            .apply {
                // With no active call the dialog adds a neutral mute choice; during a call only OK
                // and Cancel remain, with different title and message.
                if (!isUserActiveInACall) {
                    setTitle(R.string.logout_title_mute)
                    setMessage(R.string.logout_message_mute)
                    setNeutralButton(R.string.logout_mute) { _, _ ->
                        onLogoutMuteConfirmed()
                    }
                } else {
                    setTitle(R.string.logout_title)
                    setMessage(R.string.logout_message)
                }
            }
            .setPositiveButton(R.string.logout_ok) { _, _ ->
                onLogoutConfirmed()
            }
            .setNegativeButton(R.string.logout_cancel) { _, _ ->
                onLogoutCancelled()
            }
            .create()
            .show()
    }

    private fun onLogoutMuteConfirmed() {
        // Stores the mute-on-logout preference and closes the activity without calling
        // SessionManager logout.
        Pref.getInstance().setMuteOnLogout(true)
        requireActivity().finish()
    }

    private fun onLogoutConfirmed() {
        // Logs out with a null argument, then finishes the host activity.
        SessionManager.get().logout(null)
        requireActivity().finish()
    }

    /**
     * Cancel does nothing beyond the dialog closing itself.
     */
    private fun onLogoutCancelled() {
        // NOOP
    }

    /**
     * Sets the bottom logo to a square of logoSize dp on each side, converted to pixels by
     * ScreenUtils, and then shows the drawable.
     */
    private fun setBottomLogo(drawable: Drawable) {
        b.bottomLogo.apply {
            val params = layoutParams
            params.width = ScreenUtils.dpToPx(this@SettingsFragment.context, logoSize)
            params.height = ScreenUtils.dpToPx(this@SettingsFragment.context, logoSize)
            // Reassigning layoutParams makes the view request a new layout; changing the fields of
            // the object alone would not.
            layoutParams = params
            setImageDrawable(drawable)
        }
    }

    companion object {
        /**
         * Shared by all instances; the same value is used for both width and height.
         */
        private var logoSize = 100f // Logo size in dp
    }
}
