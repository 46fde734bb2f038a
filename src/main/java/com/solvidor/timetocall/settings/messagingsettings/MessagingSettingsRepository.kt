package com.solvidor.timetocall.settings.messagingsettings

import account.AccountManager
import android.os.Build
import com.solvidor.messaging.MessagingManager
import com.solvidor.messaging.NetworkType2
import com.solvidor.messaging.api.attachments.DownloadPolicy
import com.solvidor.timetocall.utils.international.CountryRelatedValues
import syrabex.DefaultNumberStore
import javax.inject.Inject

/**
 * The messaging settings the settings screen shows: the messaging notifications' mute status on the
 * server, the default number to send from (DefaultNumberStore) and the attachment download policy.
 */
class MessagingSettingsRepository @Inject constructor(private val numbers: DefaultNumberStore) {

    private val messaging get() = MessagingManager.getInstance()

    /** Fetches the mute status from the server (on the calling thread); true when it was read. */
    fun refreshMuteStatus(): Boolean = messaging.fetchMuteStatus(false)

    fun isMuted(): Boolean = numbers.isMessagingEnabled

    fun setMuteStatus(mute: Boolean): Boolean = messaging.setMessagingEnabled(mute)

    fun getDefaultNumber(): String = numbers.defaultNumber

    fun getMediaDownloadPolicy(): DownloadPolicy = messaging.attachments

    /** SMS is available and at least two numbers can send: the business inboxes' and the user's own. */
    fun isNumberSelectable(): Boolean {
        val disabler = messaging.disableMessagingManager
        val ownNumbers = AccountManager.getInstance().session.didList.count { !disabler.isSmsDisabledFor(NetworkType2.Offnet, it) }
        return CountryRelatedValues.getSmsAvailability() && numbers.countCallableNumbers() + ownNumbers >= 2
    }

    /** The system's per-channel notification settings (the messaging sound) exist from Android 8. */
    fun isSoundSettingAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isMultipleNumbers(): Boolean = numbers.totalCount > 1
}

/** Hands the messaging settings screens the app's messaging manager and its default-number store. */
@dagger.Module
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
object MessagingSettingsModule {
    @dagger.Provides
    fun messagingManager(): MessagingManager = MessagingManager.getInstance()

    @dagger.Provides
    fun defaultNumberStore(@dagger.hilt.android.qualifiers.ApplicationContext context: android.content.Context) = DefaultNumberStore(context)
}
