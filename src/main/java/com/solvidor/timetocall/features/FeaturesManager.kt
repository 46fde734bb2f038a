package com.solvidor.timetocall.features

import account.AccountManager
import account.ValnoRiaPermissionManager
import app.features.Features
import com.solvidor.timetocall.SolvidorMobile
import com.squareup.otto.Subscribe
import meetings.MeetingsFeatureFlags
import meetings.MeetingsHandler

/**
 * The account's features, read from the app permissions the server grants the user
 * (apps/permissions, kept by ValnoRiaPermissionManager) and from the session.
 */
object FeaturesManager : Features {

    override fun isMessagingEnabled(): Boolean = ValnoRiaPermissionManager.getAppPermission("messaging")

    override fun isCallingEnabled(): Boolean = AccountManager.getInstance().session?.isSipEnabled ?: false

    override fun isMeetingEnabled(): Boolean = ValnoRiaPermissionManager.getAppPermission("meetings")

    override fun isNeverMissACallEnabled(): Boolean = ValnoRiaPermissionManager.getAppPermission("neverMissACall")

    /** Voicemail is on unless the server marks it disabled for the account. */
    fun isVoicemailDisabled(): Boolean = ValnoRiaPermissionManager.getAppPermission("voicemailDisabled")

    fun checkCallParkEnabled(): Boolean = ValnoRiaPermissionManager.getAppPermission("callPark")

    fun getFeatureFlags(): MeetingsFeatureFlags = MeetingsFeatureFlags(isMeetingEnabled())

    /** The app permissions arrived (or, on failure, were read back from the session): the meetings follow theirs. */
    @Subscribe
    fun onPermissionResult(result: ValnoRiaPermissionManager.PermissionResult) = MeetingsHandler.setMeetingsFeatureFlags(getFeatureFlags())

    /** Listens for the meetings' bus messages, so incoming meetings and meeting changes reach the app. */
    fun registerMeetingsReceiver() = MeetingsHandler.registerBusMessages(SolvidorMobile.getInstance())
}
