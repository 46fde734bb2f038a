/*
 * Turns local broadcasts into reactive streams. register attaches this receiver, under its tag, to
 * the broadcaster that BusManager provides. Each intent it then receives pushes a signal onto
 * messageSignals. When the intent carries a BusMessage under the "MESSAGE" extra, that message is
 * also pushed onto busMessages. register creates both subjects, so the getters return null until
 * it first runs. unregister detaches the receiver and completes both subjects.
 */
package com.solvidor.meetings.bus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import app.broadcast.LocalBroadcaster
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import subjects.ValueSubject
import bus.BusManager
import com.solvidor.infrastructure.bus.message.BusMessage
import io.reactivex.rxjava3.core.Observable

class MeetingsBusMessagesHandler : BroadcastReceiver() {

    private val tag = "MEETINGS"

    /**
     * Prevents registering twice with the broadcaster, and turns unregister into a no-op when
     * nothing is registered.
     */
    private var registered = false

    private var messageSignals: ValueSubject<Observable<Void>>? = null
    fun getMessageSignals(): ValueSubject<Observable<Void>>? {
        return messageSignals
    }

    private var busMessages: ValueSubject<BusMessage>? = null
    fun getBusMessages(): ValueSubject<BusMessage>? {
        return busMessages
    }

    fun register(context: Context) {
        // New subjects are created on every call, even when already registered, so callers should
        // read the getters again after each register.
        messageSignals = ValueSubject.create()
        busMessages = ValueSubject.create()
        if (registered) return

        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.MEETINGS, "MeetingsBusMessagesHandler:register()")
        getBusNotifier().register(tag, this, context)
        registered = true
    }

    fun unregister(context: Context) {
        if (!registered) return
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.MEETINGS, "MeetingsBusMessagesHandler:unregister()")
        getBusNotifier().unregister(this, context)
        registered = false
        // Completing after detaching ends the subscribers' streams. The fields keep the completed
        // subjects rather than being reset to null.
        messageSignals?.onComplete()
        busMessages?.onComplete()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.MEETINGS, "MeetingsBusMessagesHandler:onReceive")
        intent?.let { intent ->
            val message = intent.getParcelableExtra<BusMessage>("MESSAGE")
            LoggerProvider.getLogger().logDebugMessage(
                LogCategory.MEETINGS,
                "MeetingsBusMessagesHandler:onReceive - busMessage = ${message}"
            )
            // This signal fires for every non-null intent, even one without a parcelable message.
            // busMessages receives only the intents that carry one.
            messageSignals?.onNext(Observable.empty())

            message?.let { mesage -> busMessages?.onNext(mesage) }
        }
    }

    @VisibleForTesting
    fun getBusNotifier(): LocalBroadcaster {
        return BusManager.get().busNotifier
    }
}
