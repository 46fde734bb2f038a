/*
 * Coordinates meetings as a process-wide singleton. init(context) keeps a weak Context, opens the
 * meetings database source, subscribes to sync results and audio-owner updates, and starts
 * call-state observation. setMeetingsFeatureFlags then turns the feature on or off. When it
 * changes to enabled, it registers bus messages and syncs phones and the room. When it changes to
 * disabled, it runs clean() on a new thread. Bus signals lead to syncMeetings, and bus messages go
 * to the call-state handler. currentMeetingLiveData holds the running meeting from startMeeting
 * until that meeting's endedSubject completes. init must run before the flags are set, or the
 * Context-dependent steps are skipped.
 */
package meetings

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.solvidor.infrastructure.bus.message.BusMessage
import com.solvidor.meetings.bus.MeetingsBusMessagesHandler
import com.solvidor.meetings.network.responses.Phone
import com.solvidor.meetings.network.responses.Room
import java.lang.ref.WeakReference
import meeting.session.VelveRex
import provider.ComponentProvider
import app.meetings.db.MeetingWithParticipants
import app.meetings.db.MeetingsDBHelper
import app.meetings.incoming.IncomingMeetingHandler
import me.PhoneSync
import app.account.AudioOwnerManager
import app.account.InfrastructureManager
import meetings.room.MyRoomSynchronizer
import app.push.listener.ActiveMeetingsSynchronizer
import app.push.listener.CallLogSynchronizer
import app.push.listener.MeetingsSynchronizer
import app.push.listener.RecentCallsManagerImpl
import app.common.NoOpSubscriber
import io.reactivex.subjects.PublishSubject
import app.logging.Logger2
import app.logging.LoggerProvider

object MeetingsHandler : MeetingsHandler2 {
    override lateinit var openTokApiKey: String
    /**
     * Held weakly so the singleton does not keep the Context alive; once it is cleared, the
     * branches in setMeetingsFeatureFlags and clean that need it do nothing.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Null until the first setMeetingsFeatureFlags call, and syncMeetings returns early while it
     * is null.
     */
    private var featureFlags: MeetingsFeatureFlags? = null
    override val velveRexLiveData = MutableLiveData<Boolean>()
    val getVelveRexLiveData: MutableLiveData<Boolean> get() = velveRexLiveData
    private val meetingsPrefs = MeetingsPreferences()
    private val busMessagesHandler = MeetingsBusMessagesHandler()
    private val meetingsSync = PhoneSync(meetingsPrefs)
    /**
     * Reads InfrastructureManager's accountData when the object is first initialized, so that
     * manager must already be usable by then.
     */
    private val roomHolder = MyRoomSynchronizer(meetingsPrefs, InfrastructureManager.getInstance().accountData)
    private val meetingsDataSource = MeetingsDBHelper()
    private val syncController = MeetingsSynchronizer(
        meetingsPrefs,
        InfrastructureManager.getInstance().accountData,
        ActiveMeetingsSynchronizer(),
        meetingsDataSource
    )
    private val meetingsCleaner = CallLogSynchronizer()
    private val cleanupTask = RecentCallsManagerImpl()

    /**
     * The same subject as meetingsDataSource.missedSubject, so resetMeetings' emission reaches
     * every subscriber of the data source's subject.
     */
    private val hasVelveRexFlow: PublishSubject<Boolean> = meetingsDataSource.missedSubject

    override val getHasVelveRexFlow: PublishSubject<Boolean> get() = hasVelveRexFlow

    /**
     * Uses postValue so it can be called from any thread, and the completion callback clears the
     * value so observers see no current meeting once it ends.
     */
    override fun startMeeting(action: ComponentProvider) {
        val meeting = action.getVelveRex()
        getCurrentMeetingLiveData.postValue(meeting)
        meeting.endedSubject.subscribe(object : NoOpSubscriber<Void?>() {
            override fun onComplete() {
                getCurrentMeetingLiveData.postValue(null)
            }
        })
    }

    fun getCallState(): IncomingMeetingHandler {
        return meetingsCallState
    }

    override val currentMeetingLiveData = MutableLiveData<VelveRex>()

    val getCurrentMeetingLiveData: MutableLiveData<VelveRex> get() = currentMeetingLiveData

    private val meetingsCallState =
        IncomingMeetingHandler(this, InfrastructureManager.getInstance().accountData)

    fun getPhones(): MutableMap<String?, Phone?> {
        return meetingsSync.phones
    }

    private fun observeAudioOwner() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:createAudioOwnerListener")
        AudioOwnerManager.getInstance().observe { audioOwnerInfo ->
            LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.MEETINGS, "MeetingsHandler: received audio owner update audioOwnerInfo = $audioOwnerInfo"
            )

            // A null update is ignored, leaving the meeting's audio state and the call state
            // unchanged.
            if (audioOwnerInfo == null) return@observe

            val owner = audioOwnerInfo.owner
            // Audio is active only if Meetings owns the audio and no change is pending. For
            // example, owner Meetings with a pending value set gives false. The call state is told
            // the owner in both branches.
            if (owner == AudioOwnerManager.AudioOwner.Meetings && audioOwnerInfo.pending == null) {
                getCurrentMeetingLiveData.value?.setAudioActive(true)
            } else {
                getCurrentMeetingLiveData.value?.setAudioActive(false)
            }

            getCallState().onAudioOwnerChanged(audioOwnerInfo.owner)
        }
    } 
    fun registerBusMessages(context: Context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:registerBusMessages()")
        busMessagesHandler.register(context)

        val self = this
        // Each signal leads to syncMeetings, which still does nothing unless the current flags are
        // enabled.
        busMessagesHandler.getMessageSignals()?.subscribe { self.syncMeetingsAction() }
        busMessagesHandler.getBusMessages()?.subscribe { message -> 
            self.onMeetingsBusMessageReceived(message) 
        }
    } 
    private fun subscribeVelveRex() {
        val self = this 
        // Each sync result is forwarded to velveRexLiveData via postValue.
        syncController.syncResult.subscribe { hasVelveRex -> self.onVelveRexChanged(hasVelveRex) }
    } 
    private fun syncMeetingsAction() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:syncMeetingsAction()")
        syncMeetings()
    } 
    private fun onVelveRexChanged(hasVelveRex: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:onVelveRexChanged() hasVelveRex = $hasVelveRex")
        getVelveRexLiveData.postValue(hasVelveRex)
    } 
    private fun onMeetingsBusMessageReceived(message: BusMessage) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:onMeetingsBusMessageReceived()")
        getCallState().onBusMessageReceived(message)
    } 
    fun setMeetingsFeatureFlags(meetingsFeatureFlags: MeetingsFeatureFlags) {
        // Equality against the stored flags. The first call, with null stored, always counts as a
        // change. Only a change reaches the register or cleanup branch, while the first-sync check
        // below runs on every call.
        val shouldClean = featureFlags != meetingsFeatureFlags
        featureFlags = meetingsFeatureFlags

        // isFirstSync defaults to true and clean() clears the prefs, so after a cleanup the next
        // enabled flags start a sync again.
        val shouldSyncMeetings = meetingsPrefs.isFirstSync() && meetingsFeatureFlags.isEnabled
        if (shouldSyncMeetings) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:setMeetingsFeatureFlags - calling sync")
            syncMeetings()
        }

        if (!shouldClean) return

        contextRef?.get()?.let { ctx ->
            if (meetingsFeatureFlags.isEnabled) {
                registerBusMessages(ctx)
                meetingsSync.sync()
                roomHolder.sync()
            } else {
                // Cleanup runs off the caller's thread. Storing disabled flags keeps syncMeetings
                // a no-op during and after cleanup.
                Thread {
                    featureFlags = MeetingsFeatureFlags(false)
                    clean()
                }.start()
            }
        }
    }

    override fun setShouldShowCameraError(show: Boolean) {
        meetingsPrefs.setShouldShowCameraErrorFlag(show)
    }

    override val shouldShowCameraError: Boolean get() = meetingsPrefs.getShouldShowCameraError()

    override fun syncMeetings() {
        val flags = featureFlags ?: return
        if (flags.isEnabled) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:syncMeetings() ")
            syncController.syncAsynchronously()
        }
    } 
    /**
     * Leaves the current meeting before stopping the sync and deleting stored meetings. It then
     * clears every preference, which resets isFirstSync and the calls-db flag to their defaults,
     * unregisters bus messages if the Context is still reachable, and stops the call state's
     * database sync.
     */
    fun clean() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:clean() ")
        getCurrentMeetingLiveData.value?.leaveMeeting()
        syncController.shutDown()
        syncController.removeMeetings()
        meetingsCleaner.removeMeetings(cleanupTask)
        meetingsPrefs.clearPrefs()

        contextRef?.get()?.let { ctx ->
             busMessagesHandler.unregister(ctx)
        }

        getCallState().stopMeetingDBSync()
    } 
    fun resetMeetings() {
        // Deletes the stored meetings and then emits false on the shared missed-meetings subject.
        meetingsDataSource.purgeMeetings()
        getHasVelveRexFlow?.onNext(false)
    } 
    override fun refreshIfNeeded() {
        val accountData = InfrastructureManager.getInstance().accountData
        // Phone sync is skipped whenever the account has phone sync disabled.
        if (!accountData.isPhonesSyncDisabled()) {
            meetingsSync.sync()
        }
    } 
    fun init(context: Context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:init() ")
        // Stores the Context later used by setMeetingsFeatureFlags and clean.
        contextRef = WeakReference(context)

        meetingsDataSource.init(context)

        subscribeVelveRex()
        observeAudioOwner()
        getCallState().observeMeetingRecords(context)

        // A one-time removal, guarded by a preference that is set before the removal runs. Because
        // clean() clears that preference, the next init repeats it.
        if (!meetingsPrefs.getWasDeletedFromCallsDb()) {
            meetingsPrefs.setWasDeletedFromCallsDb(true)
            meetingsCleaner.removeMeetings(cleanupTask)
        }
    } 
    /**
     * Whether the camera was switched in the last meeting.
     */
    var cameraCycled = false
        private set

    override fun setCameraCycled(cycled: Boolean) {
        cameraCycled = cycled
    }

    /**
     * A meeting connected or ended: the stored meetings are synced again.
     */
    override fun onMeetingStateChanged() {
        syncMeetings()
    }

    /**
     * A guest has no account and no stored meetings, so there is nothing to sync.
     */
    override fun onGuestParticipantCreated() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsHandler:onGuestParticipantCreated()")
    }

    /**
     * Comes from roomHolder, which setMeetingsFeatureFlags syncs when the feature becomes enabled.
     */
    override fun getMyRoom(): Room? = roomHolder.room

    override fun getMeetingBySessionId(sessionId: String): MeetingWithParticipants? {
        return meetingsDataSource.getMeetingBySessionId(sessionId)
    }

    override fun getMyRoomMeeting(): MeetingWithParticipants? {
        // Returns null when there is no room or the room has no name; otherwise it looks up the
        // meeting stored for that room name.
        val roomName = getMyRoom()?.name ?: return null
        return meetingsDataSource.getMyRoomVelveRex(roomName)
    }

    override fun getMeetings(): List<MeetingWithParticipants>? {
        return meetingsDataSource.getRecentMeetings()
    }

    override fun getMeetingsPaged(query: String?): LiveData<PagedList<MeetingWithParticipants>>? {
        return meetingsDataSource.getMeetingsPaged(query)
    }

    override fun searchMeetings(query: String?): LiveData<PagedList<MeetingWithParticipants>>? {
        return meetingsDataSource.searchMeetingsPaged(query)
    }
}
