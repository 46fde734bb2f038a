/*
 * Helpers for meeting screens: inviting contacts into a meeting by chat link, resolving
 * participant names from contact caches, formatting durations and links, and turning stored
 * meeting rows into sorted history participants. The invite path runs from inviteContacts through
 * the current-meeting LiveData into each room stream, where one shared flag lets only the first
 * room send a message. buildParticipants relies on findContactByNumber and on the participant
 * class's equality and ordering to merge phone-in rows into invited contacts. The functions read
 * shared singletons such as the current meeting, the account session or the application instance
 * instead of holding state.
 */
package app.meeting.conflict

import account.AccountManager
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import cache.ContactsNumbersCache
import cache.ContactsUniqueIdentifierCache
import app.chat.ContactsUtils
import com.vocalocity.Administration.R
import com.solvidor.api.account.IAccountData
import com.solvidor.meetings.db.ParticipantState as ParticipantState2
import com.solvidor.meetings.db.ParticipantType as ParticipantType2
import com.solvidor.meetings.network.responses.ParticipantType
import com.solvidor.meetings.network.responses.Room
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.meetings.active.meeting.MeetingParticipantView
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler
import contacts2.Contact
import app.environment.EnvironmentList
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import lookup.ContactLookup
import app.meetings.db.MeetingWithParticipants
import meetings.MeetingsHandler
import messages.MessageProducer
import app.messaging.ConversationDestination
import app.network.RetrofitFactory
import meeting.session.VelveRex
import meeting.session.ParticipantStream
import app.meetings.start.StartMeetingHandler
import app.util.StringUtils

object MeetingParticipantUtils {

    /**
     * Starts or joins a meeting, then sends the join link to cdi once, for the first room an
     * active meeting emits after this call. Subscriptions end with the activity's lifecycle.
     */
    @JvmStatic
    fun inviteContacts(
        activity: FragmentActivity,
        contactsHashToInvite: List<String>,
        cdi: ConversationDestination,
        analyticsSource: String
    ) {
        // Disposables registered here are released by the activity's lifecycle, so room
        // subscriptions added later need no manual cleanup.
        val disposablesHandler = RxJavaDisposablesHandler(activity.lifecycle)
        val messageProducer = MessageProducer()

        val meetingHandler = StartMeetingHandler(activity, contactsHashToInvite, analyticsSource)
        meetingHandler.startOrJoin(false, true)

        // LiveData passes its current value to a new observer once the activity is started, then
        // every later value, so a meeting that was already active is seen first.
        val meetingLiveData = MeetingsHandler.currentMeetingLiveData
        // Each new VelveRex value adds another room subscription; earlier ones stay until the
        // lifecycle disposes them. Only the first room emitted sends the link: the meeting already
        // active when the prompt offers a new one emits no room again.
        val invited = AtomicBoolean(false)
        meetingLiveData.observe(activity, { velveRex: VelveRex? ->
            subscribeRoomForInvite(
                disposablesHandler, activity, messageProducer, cdi, velveRex, invited
            )
        })
    }

    /**
     * Subscribes to the room stream of one meeting value; a null value adds nothing. The flag is
     * shared across all calls made for one invite, so later subscriptions still receive rooms but
     * only the one that flips it from false to true sends.
     */
    private fun subscribeRoomForInvite(
        disposablesHandler: RxJavaDisposablesHandler,
        activity: FragmentActivity,
        messageProducer: MessageProducer,
        cdi: ConversationDestination,
        velveRex: VelveRex?,
        invited: AtomicBoolean,
    ) {
        velveRex?.let {
            val roomDisposable = it.roomSubject
                .subscribe { room: Room? ->
                    if (invited.compareAndSet(false, true)) {
                        sendJoinMessage(
                            activity,
                            messageProducer,
                            cdi,
                            room
                        )
                    }
                }
            disposablesHandler.addDisposable(roomDisposable)
        }
    }

    /**
     * Builds the invite text from a string resource with the meeting link and the pin code, then
     * sends it to cdi under the current account session with a fresh random UUID string; a null
     * room sends nothing.
     */
    private fun sendJoinMessage(
        activity: FragmentActivity,
        messageProducer: MessageProducer,
        cdi: ConversationDestination,
        room: Room?
    ) {
        room?.let {
            val meetingTextMessage = activity.getString(
                R.string.join_my_meeting_message,
                buildMeetingLink(room.pinCode),
                room.pinCode
            )

            val messageTextMessage = messageProducer.produceTextMessage(
                cdi,
                meetingTextMessage,
                AccountManager.getInstance().session,
                UUID.randomUUID().toString(),
                null,
                null
            )
            messageTextMessage.send()
        }
    }

    /**
     * Picks a name by participant type and returns an empty string when none is found or the type
     * is not one of the three handled. Application participants use the cached contact, then the
     * stored record name; guests use only their stream display name.
     */
    @JvmStatic
    fun getParticipantDisplayName(
        velveRexParticipant: ParticipantStream,
        contactsNumbersCache: ContactsNumbersCache,
        contactsUniqueIdentifierCache: ContactsUniqueIdentifierCache,
        context: Context
    ): String {
        var displayName = ""
        when (velveRexParticipant.participantType) {
            ParticipantType.APPLICATION -> {
                val contact: Contact? = contactsUniqueIdentifierCache
                    .findContactByParticipantId(velveRexParticipant.participantId)
                if (contact != null) {
                    displayName = contact.displayName
                } else if (velveRexParticipant.participantRecord != null
                    && velveRexParticipant.participantRecord!!.displayName != null
                ) {
                    displayName = velveRexParticipant.participantRecord!!.displayName!!
                }
            }
            ParticipantType.PSTN -> {
                // This default text stays only when neither the stream nor the stored record
                // carries a non-empty number.
                displayName = context.getText(R.string.pstn_participant_default_text).toString()

                var participantDisplayName = ""
                if (!StringUtils.isEmpty(velveRexParticipant.displayName)) {
                    participantDisplayName = velveRexParticipant.displayName!!
                } else if (velveRexParticipant.participantRecord != null
                    && !StringUtils.isEmpty(velveRexParticipant.participantRecord!!.displayName)
                ) {
                    participantDisplayName = velveRexParticipant.participantRecord!!.displayName!!
                }

                // A saved contact for the number wins; otherwise the number is passed to
                // ContactsUtils for formatting.
                if (participantDisplayName != "") {
                    val c = findContactByNumber(participantDisplayName, contactsNumbersCache)
                    if (c != null) {
                        displayName = c.displayName
                    } else {
                        displayName =
                            ContactsUtils.getDisplayNameOrNumber(participantDisplayName, context)
                    }
                }
            }
            ParticipantType.GUEST -> {
                if (velveRexParticipant.displayName != null) displayName =
                    velveRexParticipant.displayName!!
            }
            else -> {}
        }
        return displayName
    }

    @JvmStatic
    fun formatMeetingDuration(startTime: Long, endTime: Long?): String {
        // A meeting with no end time is measured up to now. Example: start 0 and end 3,725,000 ms
        // give diff 3725 s, totalMin 62, timeInHour 1 and seconds 5, so the hour branch formats 1
        // hour and 62 % 60 = 2 minutes and drops the seconds; 45,000 ms gives totalMin 0 and the
        // plural seconds string with 45.
        val meetingEndTime = endTime ?: System.currentTimeMillis()
        //turn meeting length into seconds
        val diff = (meetingEndTime - startTime) / 1000

        val totalMin = (diff / 60).toInt() //gets total minutes
        val timeInHour = totalMin / 60 //gets total hours
        val seconds = (diff % 60).toInt() //gets the remaining seconds after minutes represented

        val context = SolvidorMobile.getInstance().applicationContext

        // format based on meetings duration.
        val timeElapsed: String
        if (totalMin == 0) { // less then 1 min
            val count = seconds
            timeElapsed =
                context.resources
                    .getQuantityString(
                        R.plurals.meeting_duration_sec,
                        count,
                        count
                    )
        } else if (timeInHour == 0) { // less then an hour
            val minutes = totalMin
            val tSeconds = seconds
            timeElapsed =
                context.getString(R.string.meeting_duration_min, minutes, tSeconds)
        } else {
            val hours = timeInHour
            val tMin = totalMin % 60
            timeElapsed =
                context.getString(R.string.meeting_duration_hr, hours, tMin)
        }

        return timeElapsed
    }

    /**
     * The suffix, the room pin code when called from sendJoinMessage, is appended after a fixed
     * base.
     */
    @JvmStatic
    fun buildMeetingLink(linkSuffix: String): String {
        return "https://meetings.example/$linkSuffix"
    }

    /**
     * Derives the environment name from the configured UCaaS base URL and returns its account id,
     * falling back to the default id for names not listed.
     */
    @JvmStatic
    fun getAccountIdForEnvironment(): String {
        val environmentName =
            EnvironmentList.getDefaultEnvironmentName(
                RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.UCaaS)
            )
        return when (environmentName) {
            "hamster_env_name" -> ""
            "emu_env_name" -> ""
            "koala_env_name" -> ""
            "qa5_env_name" -> ""
            "panther_env_name" -> ""
            "dodo_env_name" -> ""
            "qa7_env_name" -> "<QA7_ACCOUNT_ID>"
            "chimp_env_name" -> ""
            "deer_env_name" -> ""
            "alpaca_env_name" -> ""
            "gorilla_env_name" -> ""
            "camel_env_name" -> ""
            else -> "<ACCOUNT_ID>"
        }
    }

    /**
     * Every plus sign is stripped, then the number is looked up with one leading plus and without
     * it; the plus form wins when both match. Example: "+15550" is looked up as "+15550" and as
     * "15550". Both lookups always run, and null comes back when neither matches.
     */
    @JvmStatic
    fun findContactByNumber(s: String?, contactsNumbersCache: ContactsNumbersCache): Contact? {
        var c: Contact? = null
        val number1 = "+" + s?.replace("+", "")
        val number2 = s?.replace("+", "")

        val rawContact1: Contact? =
            contactsNumbersCache.getContactByNumber(number1)
        val rawContact2: Contact? =
            contactsNumbersCache.getContactByNumber(number2)

        if (rawContact1 != null) {
            c = rawContact1
        } else if (rawContact2 != null) {
            c = rawContact2
        }

        return c
    }

    /**
     * Width is the screen width divided by 3.7, so about three and a half tiles fit across; a 1080
     * px wide display gives 291 px. Height fills the parent.
     */
    @JvmStatic
    fun getGridDimensions(activity: Activity): Pair<Int, Int> {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val itemWidth = (displayMetrics.widthPixels / 3.7).toInt()
        val height: Int = ViewGroup.LayoutParams.MATCH_PARENT
        return Pair(itemWidth, height)
    }

    /**
     * Builds history rows in two passes. Application and guest rows come first, so the phone pass
     * can find a contact invited in the app by its contact hash. Rows are deduplicated by
     * participantId and externalId, and the final sorted set orders owner first, then in-app
     * before audio-only, then by name, then by externalId; rows comparing equal there keep only
     * one.
     */
    @JvmStatic
    fun buildParticipants(
        sessionWithParticipants: MeetingWithParticipants,
        accountData: IAccountData,
        contactsUniqueIdentifierCache: ContactsUniqueIdentifierCache,
        contactsNumbersCache: ContactsNumbersCache
    ): MeetingHistoryWithParticipants {
        var participants: Set<MeetingHistoryParticipant> = emptySet()

        //Process application and guest participants first (those not identified as PSTN participants)
        val initialParticipants = sessionWithParticipants.participants.filter {
            it.type == ParticipantType2.APPLICATION || it.type == ParticipantType2.GUEST
        }
        val sessionOwnerId = sessionWithParticipants.meetingRecord?.sessionOwner
        initialParticipants.forEach {
            // Only application participants are looked up by unique id; guests carry no contact.
            val contact = if (it.type == ParticipantType2.APPLICATION) {
                contactsUniqueIdentifierCache.findContactByUniqueId(it.participantId)
            } else {
                null
            }
            val participant = MeetingHistoryParticipant(
                participantId = it.participantId,
                isMe = it.participantId == accountData.externalId,
                isOwner = it.participantId == sessionOwnerId,
                externalId = it.participantId,
                state = it.state,
                isAudioOnly = false,
                contact = contact,
                displayName = it.displayName
            )
            // Set plus keeps the existing element when an equal one, by participantId and
            // externalId, is already present.
            participants = participants + participant
        }

        //Process PSTN Participants
        val pstnParticipants = sessionWithParticipants.participants.filter { it.type == ParticipantType2.PSTN }
        // Each phone-in row is matched to a contact by the number stored in its display name.
        pstnParticipants.forEach {
            val contact = findContactByNumber(it.displayName, contactsNumbersCache)

            // if contact has invited, add to audio.
            val contactRecord = if (contact != null) {
                participants.firstOrNull { participant ->
                    !participant.isAudioOnly && participant.participantId == contact.getContactHash()
                }
            } else {
                null
            }
            // An invited or declined in-app record of that contact is turned in place into an
            // audio-only joined one, and the phone row itself is not added. A matching record in
            // any other state also leaves the phone row out.
            if (contactRecord != null && (contactRecord?.state == ParticipantState2.INVITED
                        || contactRecord?.state == ParticipantState2.DECLINED)
            ) {
                contactRecord.isAudioOnly = true
                contactRecord.state = ParticipantState2.JOINED
            } else if (contactRecord == null) { // if contact doesn't exist, add to list
                // A phone row with no contact gets a null externalId; with a contact but no in-app
                // record, the contact hash becomes its externalId.
                val participant = MeetingHistoryParticipant(
                    it.participantId,
                    isMe = false,
                    isOwner = false,
                    contact?.getContactHash(),
                    it.state,
                    isAudioOnly = true,
                    contact,
                    displayName = it.displayName
                )
                participants = participants + participant
            }
        }

        return MeetingHistoryWithParticipants(
            sessionWithParticipants.meetingRecord,
            participants.toSortedSet()
        )
    }

    /**
     * the active meeting participant details page displays this info
     */
    @JvmStatic
    fun showParticipantDetails(participantName: String?,
                               participantView: MeetingParticipantView
    ) {
        // Finds the participant by the given stream name in the current meeting; with no meeting
        // or no match the view is left untouched.
        val meeting = MeetingsHandler.currentMeetingLiveData.value
        val participant = meeting?.getParticipantByStreamId(participantName)
        participant?.let {
            val contactsUniqueIdentifierCache = ContactLookup.getContactsUniqueIdentifierCache()
            val contactsNumbersCache = ContactLookup.getContactsNumbersCache()
            participantView.bind(
                participant,
                contactsUniqueIdentifierCache,
                contactsNumbersCache
            )
        }
    }

}
