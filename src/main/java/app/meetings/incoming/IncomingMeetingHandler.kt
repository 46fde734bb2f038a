/*
 * Tracks meeting invites that arrive as bus messages and keeps them in two slots: one for an
 * invite while no meeting is current, and one for an invite that arrives during a current meeting.
 * onBusMessageReceived routes invite, participant-state and session-closed messages. Invites fill
 * a slot, and the other two message types clear the slot whose sessionId matches through
 * endIncomingBySessionId. Each filled slot also clears itself after 25 seconds, and answering,
 * declining and synchronizer records clear slots the same way. observeMeetingRecords must run
 * before any invite or stopMeetingDBSync, since the synchronizer field is lateinit.
 */
package app.meetings.incoming

import android.content.Context
import android.os.Handler
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import app.account.AudioOwnerManager
import app.account.AudioOwnerManager.AudioOwner
import app.common.ValueSupplier
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meetings.db.MeetingWithParticipants
import app.network.RetrofitFactory
import com.solvidor.api.account.IAccountData
import com.solvidor.infrastructure.bus.message.BusMessage
import com.solvidor.meetings.active.VelveRexDBSynchronizer
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.requests.SetParticipantStateBody
import com.solvidor.meetings.network.responses.ParticipantState
import meetings.MeetingsHandler2
import provider.AnswerMeetingAction
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IncomingMeetingHandler(private val meetingsHandler: MeetingsHandler2, private val iAccountData: IAccountData) {

    companion object {
        /**
         * 25 * 1000 ms, so a stored invite clears itself 25 seconds after it is set.
         */
        private const val TIMEOUT = 25 * 1000L
    }

    /**
     * Invite shown while no meeting is current. It is written only through
     * setAndPostIncomingMeeting, so the field changes at once while incomingMeetingLiveData
     * observers see the new value on a later main-thread post.
     */
    var incomingMeeting : IncomingMeetingDetails? = null
        private set

    /**
     * Invite that arrived while a meeting was current; it has its own LiveData and its own
     * timeout.
     */
    private var incomingMeetingWaiting: IncomingMeetingDetails? = null
    private lateinit var velveRexDBSynchronizer : VelveRexDBSynchronizer
    val incomingMeetingLiveData = MutableLiveData<IncomingMeetingDetails?>()
    private val incomingMeetingWaitingLiveData = MutableLiveData<IncomingMeetingDetails?>()

    /**
     * Only logs the room-service result. A failed state update is not retried, and the local slot
     * has already been cleared by the time this runs.
     */
    private class ParticipantStateCallback : Callback<Void> {
        override fun onFailure(call: Call<Void>, error: Throwable) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MEETINGS,"IncomingMeetingHandler:respondToIncomingMeeting failure error", error);
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "IncomingMeetingHandler:respondToIncomingMeeting response code ${response.code()}")
        }
    }

    /**
     * Reads the current audio owner afresh on every invite, so the filter in
     * handleSessionInviteMessage uses the owner at that moment.
     */
    private class AudioOwnerProvider : ValueSupplier<AudioOwner?>() {
        override fun getValue(): AudioOwner? {
            return AudioOwnerManager.getInstance().getCurrentOwner().owner
        }
    }
    private var audioOwnerProvider : ValueSupplier<AudioOwner?> = AudioOwnerProvider()

    /**
     * Returns null when sessionId is missing. The other three keys are optional and become null
     * when absent, and roomDisplayName fills the name field.
     */
    private fun parseIncomingMeeting(busMessage: BusMessage): IncomingMeetingDetails? {
        val data = busMessage.data.asJsonObject
        if (!data.has("sessionId")) return null

        val sessionId = data.get("sessionId").asString
        val roomDisplayName = if (data.has("roomDisplayName")) data.get("roomDisplayName").asString else null
        val inviterExternalId = if (data.has("inviterExternalId")) data.get("inviterExternalId").asString else null
        val inviterDisplayName = if (data.has("inviterDisplayName")) data.get("inviterDisplayName").asString else null

        return IncomingMeetingDetails(sessionId, roomDisplayName, inviterExternalId, inviterDisplayName)
    }

    /**
     * Clears each slot whose sessionId matches, so one call can empty both. A null sessionId
     * clears nothing in effect: a filled slot always has a non-null sessionId, and setting an
     * empty slot to null is a no-op.
     */
    private fun endIncomingBySessionId(sessionId: String?){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:endIncomingBySessionId() sessionId = $sessionId" );
        if(incomingMeeting?.sessionId == sessionId){
            setAndPostIncomingMeeting(null)
        }
        if(incomingMeetingWaiting?.sessionId == sessionId){
            setAndPostIncomingMeetingWaiting(null)
        }
    }

    private fun handleSessionClosedMessage(busMessage: BusMessage) {
        val data = busMessage.data.asJsonObject
        if (!data.has("sessionId")) return

        val sessionId = data.get("sessionId").asString

        endIncomingBySessionId(sessionId)
    }

    private fun handleSessionInviteMessage(busMessage: BusMessage) {
        val incomingMeetingDetails = parseIncomingMeeting(busMessage)
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:handleSessionInviteMessage() details = $incomingMeetingDetails");

        // Invites are handled only when no one owns audio or meetings own it; any other owner
        // drops the invite before the synchronizer starts.
        val audioOwner = audioOwnerProvider.getValue()
        if(audioOwner != AudioOwner.Meetings && audioOwner != null){
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:handleSessionInviteMessage() not processing cause audio owner is: $audioOwner");
            return
        }

        // Sync starts for the session even when the invite is later not stored because the slot is
        // busy; this needs observeMeetingRecords to have run.
        incomingMeetingDetails?.let {
            velveRexDBSynchronizer.start(it.sessionId)
        }

        // While a meeting is active the invite goes to the waiting slot
        meetingsHandler.currentMeetingLiveData.value?.let{
            setAndPostIncomingMeetingWaiting(incomingMeetingDetails)
        }?: run {
            // With no current meeting only the first invite is kept: a second invite that arrives
            // while one is still stored is dropped, not queued.
            if(incomingMeeting == null){
                setAndPostIncomingMeeting(incomingMeetingDetails)
            }
        }
    }

    private fun handleParticipantStateMessage(busMessage: BusMessage) {
        val data = busMessage.data.asJsonObject
        // A message missing any of the three keys is ignored.
        if (!data.has("state") || !data.has("participantId") || !data.has("sessionId")) return

        val state = data.get("state").asString;
        val participantId = data.get("participantId").asString;
        val sessionId = data.get("sessionId").asString;

        // Only this account leaving INVITED, compared by string value, ends the invite; state
        // changes of other participants are ignored.
        if (state != ParticipantState.INVITED.value && participantId == iAccountData.externalId) {
            endIncomingBySessionId(sessionId);
        }
    }

    private fun respondToIncomingMeeting(sessionId: String, answered: Boolean) {
        // Answering maps to JOINING and declining to DECLINED.
        val participantState = if(answered) ParticipantState.JOINING else ParticipantState.DECLINED;
        val roomServiceAPI = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(RoomServiceAPI::class.java)
        roomServiceAPI.updateParticipantState(
            "bearer ${iAccountData.accessToken}",
            sessionId, iAccountData.externalId, SetParticipantStateBody(participantState.value)).enqueue(ParticipantStateCallback())
        // The slot is cleared right after enqueuing, without waiting for the server, so the invite
        // disappears locally even if the request later fails.
        endIncomingBySessionId(sessionId);
    }

    private fun setAndPostIncomingMeeting(incomingMeetingDetails: IncomingMeetingDetails?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:setAndPostIncomingMeeting() incomingMeeting = $incomingMeetingDetails");
        // Uses data-class equality, so storing an equal invite again neither reposts nor starts a
        // second timer.
        if(incomingMeeting != incomingMeetingDetails) {
            incomingMeeting = incomingMeetingDetails
            incomingMeetingLiveData.postValue(incomingMeetingDetails)
            if(incomingMeeting != null) {
                // Handler() binds to the calling thread's Looper and throws if it has none. The
                // delayed clear empties the slot only if it still holds this same invite.
                Handler().postDelayed({ if (incomingMeeting === incomingMeetingDetails) setAndPostIncomingMeeting(null) }, TIMEOUT)
            }
        }
    }

    private fun setAndPostIncomingMeetingWaiting(incomingMeetingDetails: IncomingMeetingDetails?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:setAndPostIncomingMeetingWaiting() incomingMeeting = $incomingMeetingDetails");
        if(incomingMeetingWaiting != incomingMeetingDetails) {
            incomingMeetingWaiting = incomingMeetingDetails
            incomingMeetingWaitingLiveData.postValue(incomingMeetingDetails)
            if(incomingMeetingWaiting != null) {
                // Same timeout rule as the other slot, keyed on the waiting slot's own instance.
                Handler().postDelayed({ if (incomingMeetingWaiting === incomingMeetingDetails) setAndPostIncomingMeetingWaiting(null) }, TIMEOUT)
            }
        }
    }

    /**
     * Starts the meeting through meetingsHandler first, then reports JOINING and clears whichever
     * slot holds this session.
     */
    fun answerIncomingMeeting(context: Context, sessionId: String, minimizedTitle: String?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:answer() sessionId = $sessionId");
        val action = AnswerMeetingAction(context, meetingsHandler, sessionId, minimizedTitle);
        meetingsHandler.startMeeting(action);
        respondToIncomingMeeting(sessionId, true);
    }

    fun declineIncomingMeeting(sessionId: String) {
        respondToIncomingMeeting(sessionId, false);
    }

    /**
     * Any non-null owner, Meetings included, clears both slots; a null owner leaves them as they
     * are.
     */
    fun onAudioOwnerChanged(owner: AudioOwner?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:onAudioOwnerChanged() owner = $owner");
        owner?.let {
            setAndPostIncomingMeeting(null)
            setAndPostIncomingMeetingWaiting(null)
        }
    }

    fun onBusMessageReceived(busMessage: BusMessage) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:onBusMessageReceived() busMessage = $busMessage");
        // Other message types are ignored.
        when (busMessage.type) {
            "session:invite" -> handleSessionInviteMessage(busMessage);
            "session:participant:state" -> handleParticipantStateMessage(busMessage);
            "session:closed" -> handleSessionClosedMessage(busMessage);
        }
    }

    @VisibleForTesting
    fun onMeetingDBRecordUpdated(meetingRecord : MeetingWithParticipants){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS , "IncomingMeetingHandler:onMeetingDBRecordUpdated(): meetingRecord = ${meetingRecord}");
        // Clears by the record's own sessionId, in whichever slot holds that session.
        if(meetingRecord.meetingRecord?.active == false){
            // A record whose meetingRecord is null is not treated as inactive and falls through to
            // the participant check.
            endIncomingBySessionId(meetingRecord.meetingRecord?.sessionId)
            return
        }
        // Finds this account's row by externalId; if there is no such row, or its state is null,
        // nothing is cleared.
        val me = meetingRecord.participants.find {
            it.participantId == iAccountData.externalId
        }
        // States are compared by enum name here, unlike the string value used for bus messages;
        // any state other than INVITED ends the invite.
        if(me?.state != null && me.state?.name != ParticipantState.INVITED.name){
            endIncomingBySessionId(meetingRecord.meetingRecord?.sessionId)
        }
    }

    /**
     * Creates the synchronizer and routes every record it emits to onMeetingDBRecordUpdated; this
     * must happen before any invite is handled or stopMeetingDBSync is called.
     */
    fun observeMeetingRecords(context: Context){
        velveRexDBSynchronizer = VelveRexDBSynchronizer(context, meetingsHandler)
        velveRexDBSynchronizer.eventSubject.subscribe { onMeetingDBRecordUpdated(it) }
    }

    /**
     * Throws if observeMeetingRecords never ran, because the lateinit field is still unset.
     */
    fun stopMeetingDBSync(){
        velveRexDBSynchronizer.shutDown()
    }

}
