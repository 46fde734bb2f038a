/*
 * Creates the app's notification channels on API 26+ and manages a separate silent,
 * high-importance incoming-call channel. setupChannels must fill channelNames before
 * createChannels runs, because creation only walks that map. Each key is a localized string that
 * serves as both channel ID and display name. getIncomingCallChannelId reuses a matching channel
 * when it already fits. Otherwise it deletes that channel and creates one with the next numeric
 * suffix, since an app cannot change an existing channel's sound or importance. The two companion
 * checks read the mute preference and the account session.
 */
package com.solvidor.timetocall.model

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import account.AccountManager
import androidx.annotation.StringRes
import app.logging.Logger2
import app.logging.LoggerProvider
import app.sound.NotificationSoundsSettings
import com.vocalocity.Administration.R
import com.solvidor.timetocall.Pref

@TargetApi(26)
class NotificationChannelSetup {
    /**
     * Maps channel ID to display name. Both come from the same localized string, so the IDs depend
     * on the current locale.
     */
    private val channelNames = HashMap<String, String>()

    private fun createChannels(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val soundsSettings = NotificationSoundsSettings(context)
        val audioAttr = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // Example of the importance choice: the general channel gets LOW, the calls channel gets
        // HIGH, and any name not listed stays DEFAULT.
        for (channel in channelNames.keys) {
            // IMPORTANCE_DEFAULT - makes sound, but no visual pop
            var importance = NotificationManager.IMPORTANCE_DEFAULT

            if (channel == context.getString(R.string.notification_channel_general)) {
                importance = NotificationManager.IMPORTANCE_LOW
            } else if (
                channel == context.getString(R.string.notification_channel_calls) ||
                channel == context.getString(R.string.notification_channel_meetings) ||
                channel == context.getString(R.string.notification_channel_msging) ||
                channel == context.getString(R.string.notification_channel_voicemail) ||
                channel == context.getString(R.string.notification_channel_test)) {
                importance = NotificationManager.IMPORTANCE_HIGH
            }

            val notificationChannel =
                NotificationChannel(channel, channelNames[channel], importance)
            // Every channel gets the same sound, taken from getRingtoneUri with argument 2.
            val sound = soundsSettings.getRingtoneUri(
                context, 2)
            notificationChannel.setSound(sound, audioAttr)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    private fun populateChannelNames(context: Context) {
        channelNames[context.getString(R.string.notification_channel_general)] =
            context.getString(R.string.notification_channel_general)
        channelNames[context.getString(R.string.notification_channel_calls)] =
            context.getString(R.string.notification_channel_calls)
        channelNames[context.getString(R.string.notification_channel_meetings)] =
            context.getString(R.string.notification_channel_meetings)
        channelNames[context.getString(R.string.notification_channel_msging)] =
            context.getString(R.string.notification_channel_msging)
        channelNames[context.getString(R.string.notification_channel_voicemail)] =
            context.getString(R.string.notification_channel_voicemail)
    }

    /**
     * populateChannelNames must run first, because createChannels only iterates the map. Calling
     * this again rewrites the same keys.
     */
    fun setupChannels(context: Context) {
        populateChannelNames(context)
        createChannels(context)
    }

    companion object {
        /**
         * Returns the ID of a silent channel with HIGH importance. The first channel whose ID
         * contains the base is reused if its importance is at least HIGH and it has no sound.
         * Otherwise that channel is deleted and replaced. Example: with base "incoming", an
         * existing "incoming3" that has a sound is deleted and "incoming4" is created.
         */
        fun getIncomingCallChannelId(
            context: Context, baseNotificationChannelId: String,
            @StringRes stringResId: Int
        ): String {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Default when no channel matches: suffix 0, so the first channel created is the base
            // plus 1.
            var notificationChannelId = "${baseNotificationChannelId}0"

            var selectedNotificationChannel: NotificationChannel? = null
            for (notificationChannel in notificationManager.notificationChannels) {
                // Uses contains rather than equality, so any channel whose ID includes the base
                // text matches, and only the first one found is considered.
                if (notificationChannel.id.contains(baseNotificationChannelId)) {
                    selectedNotificationChannel = notificationChannel
                    break
                }
            }
            if (selectedNotificationChannel != null) {
                notificationChannelId = selectedNotificationChannel.id
                if (selectedNotificationChannel.importance >= NotificationManager.IMPORTANCE_HIGH && selectedNotificationChannel.sound == null) {
                    return selectedNotificationChannel.id
                }
                notificationManager.deleteNotificationChannel(selectedNotificationChannel.id)
            }

            // Stays 1 when the leftover text is not a number. Example: a matched ID "xincoming"
            // with base "incoming" leaves "x", parsing fails, and the new ID is "incoming1".
            var index: Int? = 1

            try {
                index = notificationChannelId.replace(baseNotificationChannelId, "").toInt() + 1
            }
            catch (e: NumberFormatException) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL,
                    "NotificationChannelsManager.getIncomingCallNotificationChannelId()", e)
            }

            val notificationChannel =
                NotificationChannel(
                    "$baseNotificationChannelId$index", context.getString(stringResId),
                NotificationManager.IMPORTANCE_HIGH
            )
            // No sound at all, which matches the reuse check above, so the next call returns this
            // channel directly.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "NotificationChannelsManager.getIncomingCallNotificationChannelId() new channelId=${notificationChannel.id}")
            return notificationChannel.id
        }

        /**
         * While this device's notifications are muted, notifications go to the general channel,
         * which is low importance (no sound or pop-up), in place of their own channel.
         */
        fun isGeneralChannelEnabled(): Boolean {
            return Pref.getInstance().isMuteNotifications
        }

        fun isCallChannelEnabled(): Boolean {
            // When notifications are muted this returns false whatever the account setting says.
            if (Pref.getInstance().isMuteNotifications) return false
            // With mute off, the result is the session's isCallsEnabled flag as it stands.
            return AccountManager.getInstance().session.isCallsEnabled
        }
    }
}
