/*
 * Pairs a conversation destination built from a message cursor with its group data.
 */
package meetingdetails

import app.messaging.ConversationDestination
import com.solvidor.messaging.GroupData

data class MeetingMessagingData(
    val conversationDestinationInfo: ConversationDestination,
    val groupData: GroupData
)
