/*
 * Supplies a meeting screen with two LiveData streams computed on the IO dispatcher. One gives the
 * meeting with its participants, resolved against account data and the contact identifier and
 * number caches. The other gives the message history and group for the meeting's messaging group.
 * setMeetingSessionId must be called before getMeeting is observed, because the session ID is read
 * inside the coroutine.
 */
package meetingdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import account.AccountManager
import app.account.InfrastructureManager
import app.messaging.ConversationDestination
import app.meeting.conflict.MeetingHistoryWithParticipants
import app.meeting.conflict.MeetingParticipantUtils
import com.solvidor.messaging.GroupService
import com.solvidor.messaging.MessagesApi
import com.solvidor.messaging.commands.GetMessagesByEndpointsCommand
import lookup.ContactLookup
import meetings.MeetingsHandler
import kotlinx.coroutines.Dispatchers

open class MeetingDetailsViewModel : ViewModel() {
    /**
     * Read only when getMeeting's block runs, and reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var meetingSessionId: String

    open fun getMeeting(): LiveData<MeetingHistoryWithParticipants> = liveData(context = Dispatchers.IO) {
        val meetingWithParticipants = MeetingsHandler.getMeetingBySessionId(meetingSessionId)
        // If no meeting matches the session ID nothing is emitted, so observers receive no value
        // rather than null.
        meetingWithParticipants?.let { meeting ->
            val accountData = InfrastructureManager.getInstance().accountData
            val uniqueIdentifierCache = ContactLookup.getContactsUniqueIdentifierCache()
            val numbersCache = ContactLookup.getContactsNumbersCache()
            emit(MeetingParticipantUtils.buildParticipants(
                sessionWithParticipants = meeting,
                accountData = accountData,
                contactsUniqueIdentifierCache = uniqueIdentifierCache,
                contactsNumbersCache = numbersCache,
            ))
        }
    }

    /**
     * Each call builds a new LiveData, and the query runs when it first becomes active, so every
     * call queries messages again.
     */
    open fun getMessagingData(meetingMessagingGroupId: String, messaging: MessagesApi, groups: GroupService): LiveData<MeetingMessagingData?> = liveData(context = Dispatchers.IO) {
        val cmdBuilder = GetMessagesByEndpointsCommand.Builder()
            .withSendType(true)
            .withIsPhoneWithText(true)
            .withNumbers(AccountManager.getInstance().session.phoneNumber,
                meetingMessagingGroupId
            )

        val cursor = messaging.queryMessage(cmdBuilder.build())
        val group = groups.getGroup(meetingMessagingGroupId)
        // The cursor is passed to ConversationDestination only when the group exists and at least
        // one message matched. Otherwise it is closed here and null is emitted.
        if (group != null && cursor.count != 0) {
            emit(MeetingMessagingData(
                conversationDestinationInfo = ConversationDestination(cursor, group.name),
                groupData = group
            ))
        } else {
            cursor.close()
            emit(null)
        }
    }

    fun setMeetingSessionId(meetingSessionId: String) {
        this.meetingSessionId = meetingSessionId
    }
}
