/*
 * Loads the meeting record for the current session from the meetings handler on one background
 * thread and emits it through eventSubject. start stores the session ID, creates the executor if
 * there is none or it was shut down, runs one fetch and registers a local broadcast receiver.
 * After that, each "ACTIVE_MEETINGS_UPDATED_EVENT" triggers another fetch, and so does each
 * "MEETINGS_SYNC_ENDED_EVENT" while enabled is true. shutDown completes the subject, unregisters
 * the receiver and stops the executor; a later start builds a new executor.
 */
package com.solvidor.meetings.active

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import meeting.session.LocalBroadcastProvider
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import meetings.MeetingsHandler2
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VelveRexDBSynchronizer(
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2
) : MeetingSynchronizer() {

    /**
     * Thread pool executor with a max size of one thread and a queue of one task
     */
    private var executor: ThreadPoolExecutor? = null

    /**
     * Have the receivers been registered?
     */
    private var receiversRegistered = false

    // Provides the LocalBroadcastManager for the given context.
    private var localBroadcastManagerProvider: LocalBroadcastProvider = object : LocalBroadcastProvider() {
        override fun getBroadcastManager(context: Context): LocalBroadcastManager {
            return LocalBroadcastManager.getInstance(context)
        }
    }

    /**
     * BroadcastReceiver that listens for active meetings updates and the end of a meetings sync
     */
    private val meetingsBroadcastReceiver = object : BroadcastReceiver() {

        // One receiver object is registered under both filters, so the action decides which rule
        // applies.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "ACTIVE_MEETINGS_UPDATED_EVENT") {
                fetchMeetingRecords()
            }
            // Only refetch after a sync when this synchronizer is enabled
            if (intent.action == "MEETINGS_SYNC_ENDED_EVENT") {
                if (enabled) {
                    fetchMeetingRecords()
                }
            }
        }
    }

    /**
     * Does nothing; fetches happen only through fetchMeetingRecords, from start and from
     * broadcasts.
     */
    override fun fetchMeetingRecord() {
        // nop
    }

    /**
     * Fetch the meeting record from the database
     */
    private fun fetchMeetingRecords() {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.MEETINGS,
            "VelveRexDBSyncer:fetchMeetingRecordFromDB()"
        )

        try {
            // The non-null assertion relies on start creating the executor before the receivers
            // are registered.
            val executorQueue = executor!!.queue
            LoggerProvider.getLogger().logDebugMessage(
                LogCategory.MEETINGS,
                "VelveRexDBSyncer:fetchMeetingRecordFromDB() Queue: " + executorQueue
            )

            // Skips the submit if a fetch is already waiting. With one fetch running and one
            // queued, three quick broadcasts add only the first; the queued run still reads the
            // latest data.
            if (executorQueue.size < 1) {
                executor!!.execute(object : Runnable {
                    override fun run() {
                        val execThread = Thread.currentThread()
                        execThread.name = "VelveRexDBSyncer_sync_thread"

                        // Runs on the pool thread, so subscribers receive onNext on that thread. A
                        // null record emits nothing.
                        val meetingWithParticipantsRecord =
                            meetingsHandler.getMeetingBySessionId(sessionId)
                        if (meetingWithParticipantsRecord != null) {
                            eventSubject.onNext(meetingWithParticipantsRecord)
                        }
                    }
                })
            }
        } catch (e: RejectedExecutionException) {
            // Reached when ExecutionRejectionHandler throws because the queue filled between the
            // size check and execute; the fetch is logged and dropped.
            LoggerProvider.getLogger().logErrorWithException(
                LogCategory.MEETINGS,
                "VelveRexDBSyncer:fetchMeetingRecordFromDB() ",
                e
            )
        }
    }

    /**
     * Register the BroadcastReceivers
     */
    private fun registerReceivers() {
        // The flag keeps repeated start calls from registering the receiver twice.
        if (!receiversRegistered) {
            receiversRegistered = true
            localBroadcastManagerProvider.getBroadcastManager(context).registerReceiver(
                meetingsBroadcastReceiver,
                IntentFilter("ACTIVE_MEETINGS_UPDATED_EVENT")
            )
            localBroadcastManagerProvider.getBroadcastManager(context).registerReceiver(
                meetingsBroadcastReceiver,
                IntentFilter("MEETINGS_SYNC_ENDED_EVENT")
            )
        }
    }

    /**
     * Start the synchronizer
     *
     * @param sessionId The session ID
     */
    override fun start(sessionId: String) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.MEETINGS,
            "VelveRexDBSyncer:initMeetingRecordSynchronizer() sessionId: " + sessionId
        )
        this.sessionId = sessionId
        // Both branches fetch and then register; the first branch also replaces a missing or
        // shut-down executor.
        if (executor == null || executor!!.isShutdown) {
            // Zero core threads and at most one thread, kept alive for 3 idle seconds, with a
            // one-slot queue: at most one fetch runs and one waits.
            executor = ThreadPoolExecutor(
                0, 1, 3, TimeUnit.SECONDS,
                ArrayBlockingQueue(1),
                ExecutionRejectionHandler
            )
            fetchMeetingRecords()
            registerReceivers()
        } else {
            fetchMeetingRecords()
            registerReceivers()
        }
    }

    /**
     * Shut down the synchronizer
     */
    override fun shutDown() {
        super.shutDown()
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.MEETINGS,
            "VelveRexDBSyncer:shutDown() "
        )
        // A single unregister removes the receiver from both filters it was registered under.
        localBroadcastManagerProvider.getBroadcastManager(context).unregisterReceiver(meetingsBroadcastReceiver)
        // Reset so that the next start registers the receiver again.
        receiversRegistered = false

        // shutdownNow interrupts a running fetch and discards the queued one.
        if (executor != null) executor!!.shutdownNow()

        try {
            // Waits up to 3 seconds for the fetch thread to stop; an interrupted wait is only
            // logged.
            if (executor != null) executor!!.awaitTermination(3, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            LoggerProvider.getLogger().logErrorWithException(
                LogCategory.MEETINGS,
                "VelveRexDBSyncer:shutDownFetchMeetingFromDBExecutor() exception: ",
                e
            )
        }
    }

    /**
     * Rejects tasks while the executor is running; tasks rejected after shutdown are dropped
     */
    private object ExecutionRejectionHandler : RejectedExecutionHandler {

        /**
         * Throwing while the executor runs passes the rejection to the catch in
         * fetchMeetingRecords; after shutdown it returns quietly, so the task is dropped.
         */
        override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
            LoggerProvider.getLogger().logWarning(
                LogCategory.MEETINGS,
                "VelveRexDBSyncer rejectedExecution isShutdown()=" + executor.isShutdown
            )

            if (!executor.isShutdown) {
                throw RejectedExecutionException("VelveRexDBSyncer executor")
            }
        }
    }
}
