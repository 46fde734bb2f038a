/*
 * Shows one meeting's details in two tabs, info and chat, and acts as the GroupProvider for the
 * embedded conversation. onCreate() gets the view model and gives it the session id. It then
 * builds the pager at once if no messaging id was passed, or else waits for the view model's
 * messaging data, which supplies the group data and the conversation destination. onStart()
 * observes the meeting record to fill the header name and avatar. The pager is built only once, so
 * the chat tab is fixed by whatever destination is known at that moment.
 */
package com.solvidor.timetocall.meetings.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import app.analytics2.AnalyticsTracker
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meeting.conflict.MeetingHistoryWithParticipants
import app.meetings.db.MeetingRecord
import app.meetings.db.MeetingWithParticipants
import app.messaging.ConversationDestination
import app.typing.TypingScheduler

import com.google.android.material.tabs.TabLayout
import com.vocalocity.Administration.R
import com.solvidor.meetings.db.RoomType
import com.solvidor.messaging.GroupData
import com.solvidor.messaging.MessagingManager
import com.solvidor.timetocall.ui.AvatarView

import lookup.ContactLookup

import messages.GroupProvider
import messages.InConversationFragment
import messages2.Message2

import meetingdetails.MeetingDetailsViewModel
import meetingdetails.MeetingMessagingData

import java.util.HashMap

/**
 * The activity to display the meeting details.
 */
class MeetingDetailsActivity : AppCompatActivity(), GroupProvider {

  private lateinit var meetingNameTextView: TextView
  private lateinit var avatarView: AvatarView
  private lateinit var progressBarGroup: Group
  private lateinit var viewPager: ViewPager
  /**
   * Stays null until setupViewPager() runs. That null check is what limits building the pager to
   * once.
   */
  private var pagerAdapter: MeetingDetailsPagerAdapter? = null
  private lateinit var viewModel: MeetingDetailsViewModel

  /**
   * Both are filled from the messaging data before the pager is built. getGroupData() returns
   * groupData, and destinationInfo decides whether the chat tab shows a conversation or
   * ChatErrorFragment.
   */
  private var groupData: GroupData? = null
  private var destinationInfo: ConversationDestination? = null

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return true
  }

  /**
   * The adapter copies destinationInfo when it is constructed. Later calls, such as one from a
   * second messaging result, return early and leave the tabs unchanged.
   */
  private fun setupViewPager() {
    if (pagerAdapter != null) {
      return
    }

    viewPager = findViewById(R.id.view_pager)

    pagerAdapter = MeetingDetailsPagerAdapter(supportFragmentManager, this, destinationInfo)

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

      // Position 0 is the info tab and any other position is the chat tab, and each is logged as
      // its own event.
      override fun onPageSelected(position: Int) {
        LoggerProvider.getLogger().logDebugMessage(
          LogCategory.ACTIVITIES,
          "MeetingDetailsActivity:onPageSelected() invoked. position = $position"
        )
        if (position == 0) {
          sendMeetingInfoViewedAnalytics("Meeting Info Viewed")
        } else {
          sendMeetingInfoViewedAnalytics("Meeting Chat Viewed")
        }
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })
    viewPager.setAdapter(pagerAdapter)

    val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
    tabLayout.setupWithViewPager(viewPager)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_meeting_details)
    retrieveMeeting()

    meetingNameTextView = findViewById(R.id.meeting_name)
    avatarView = findViewById(R.id.avatar_view)
    avatarView.setCustomIcon(R.drawable.meeting_avatar_background)
    setSupportActionBar(findViewById(R.id.toolbar))
    title = ""

    progressBarGroup = findViewById(R.id.meeting_details_progress_bar_group)
    progressBarGroup.setVisibility(View.VISIBLE)

    sendMeetingInfoViewedAnalytics("Meeting Info Viewed")

    val id = intent.getStringExtra("MeetingMessagingId")
    // Without a messaging id there is nothing to load. The pager is built with a null destination,
    // so the chat tab shows the error fragment.
    if (id == null) {
      LoggerProvider.getLogger().logError(
        LogCategory.ACTIVITIES,
        "MeetingDetailsActivity:onCreate() meetingMessagingGroupId is null"
      )
      setupViewPager()
      progressBarGroup.setVisibility(View.GONE)
      return
    }

    // The same MessagingManager instance fills both the loader role and the groups role that
    // getMessagingData() takes.
    val messagingLoader = MessagingManager.getInstance()
    val groups = MessagingManager.getInstance()

    viewModel.getMessagingData(id, messagingLoader, groups).observe(this) {
      onMeetingLoaded(it)
    }
  }

  override fun onStart() {
    super.onStart()
    viewModel.getMeeting().observe(this) {
      onMeetingDetailsLoaded(it)
    }
  }

  /**
   * Conversations here are view-only: sending is refused, number changes are ignored, and no
   * typing scheduler is supplied.
   */
  override fun canSendMessage(
    message: Message2,
    conversationDestinationInfo: ConversationDestination
  ): Boolean = false

  override fun onNumberChanged(numberId: String, number: String?) {}

  override fun getTypingScheduler(cdi: ConversationDestination): TypingScheduler? = null

  override fun getGroupData(): GroupData? = groupData

  /**
   * A null result still builds the pager and hides the progress bar. destinationInfo stays null,
   * so the chat tab falls back to the error page.
   */
  private fun onMeetingLoaded(data: MeetingMessagingData?) {
    if (data != null) {
      groupData = data.groupData
      destinationInfo = data.conversationDestinationInfo
    }

    setupViewPager()
    progressBarGroup.setVisibility(View.GONE)
  }

  private fun onMeetingDetailsLoaded(meeting: MeetingHistoryWithParticipants?) {
    // The header is updated only when both the wrapper and its meeting record are present.
    if (meeting?.meeting != null) {
      meetingNameTextView.text = meeting.meeting.roomDisplayName
      setAvatar(meeting.meeting)
    }
  }

  /**
   * onCreate() calls this before any view lookup. The isInitialized check keeps an existing view
   * model if this runs again. A missing session id is only logged and is not passed on.
   */
  private fun retrieveMeeting() {
    val sessionId = intent.getStringExtra("MeetingSessionId")

    if (!this::viewModel.isInitialized) {
      viewModel = ViewModelProvider(this).get(MeetingDetailsViewModel::class.java)
    }

    if (sessionId == null) {
      LoggerProvider.getLogger().logWarning(
        LogCategory.ACTIVITIES,
        "MeetingDetailsActivity:retrieveMeeting() sessionId is null"
      )
    } else {
      viewModel.setMeetingSessionId(sessionId)
    }
  }

  private fun sendMeetingInfoViewedAnalytics(event: String) {
    LoggerProvider.getLogger().logDebugMessage(
      LogCategory.ACTIVITIES,
      "MeetingDetailsActivity:sendMeetingInfoViewedAnalytics() invoked with event: $event"
    )
    val params = HashMap<String, Any>()
    params["Source"] = "Meeting details"
    AnalyticsTracker.getInstance().logEventWithParams(event, params)
  }

  /**
   * Group rooms get the fixed group icon. Other room types show the session owner's contact from
   * the lookup cache. The generic meetings icon is used when there is no owner id or no matching
   * contact.
   */
  private fun setAvatar(meeting: MeetingRecord) {
    when (meeting.roomType) {
      RoomType.GROUP -> {
        avatarView.setCustomIcon(R.drawable.ic_info_group_avatar)
        return
      }
      else -> {}
    }

    val contactLookup = ContactLookup.getUniqueIdentifierCache()
    val contact = meeting.sessionOwner?.let { contactLookup.findContactByUniqueId(it) }

    if (contact == null) {
      avatarView.setMeetingsIcon()
    } else {
      avatarView.setContact(contact)
    }
  }

  /**
   * Nothing is forwarded before the pager exists. After that, getInfoFragment() creates the info
   * fragment if the adapter has none yet.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    pagerAdapter?.getInfoFragment()?.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab reaches the resumed state.
   * Titles are resolved once and indexed by position, so only positions 0 and 1 are valid, which
   * matches getCount().
   */
  class MeetingDetailsPagerAdapter(
    fm: FragmentManager,
    context: Context,
    private val conversationDestinationInfo: ConversationDestination?
  ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var infoFragment: MeetingInfoFragment? = null
    private val titles = arrayOf(
      context.getString(R.string.meetings_details_fragment_title_info),
      context.getString(R.string.meetings_details_fragment_title_chat)
    )

    override fun getCount(): Int = 2

    /**
     * The fragment is created lazily and then reused, so getItem(0) and onActivityResult() reach
     * the same instance.
     */
    fun getInfoFragment(): MeetingInfoFragment {
      if (infoFragment == null) {
        infoFragment = MeetingInfoFragment()
      }
      return infoFragment!!
    }

    /**
     * The chat page receives the destination plus flags for view-only, hidden system messages and
     * meetings chat. Without a destination, ChatErrorFragment takes its place.
     */
    override fun getItem(position: Int): Fragment {
      return if (position == 0) {
        getInfoFragment()
      } else {
        if (conversationDestinationInfo == null) {
          return ChatErrorFragment()
        }

        val args = Bundle()
        args.putSerializable("EXTRA_CONVERSATION_DESTINATION", conversationDestinationInfo)
        args.putSerializable("EXTRA_VIEW_ONLY_CONVERSATION", true)
        args.putSerializable("EXTRA_HIDE_SYSTEM_MESSAGES", true)
        args.putSerializable("EXTRA_IS_MEETINGS_CHAT", true)

        val inConversationFragment = InConversationFragment()
        inConversationFragment.setArguments(args)
        inConversationFragment
      }
    }

    override fun getPageTitle(position: Int): CharSequence {
      return titles[position]
    }
  }

  class ChatErrorFragment : Fragment() {
    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.meetings_info_chat_error_fragment, container, false)

    override fun onDestroyView() {
      super.onDestroyView()
    }
  }

  companion object {
    /**
     * Both extras come from meetingRecord and may be null. A null messaging id sends onCreate()
     * down the path with no chat, and a null session id is only logged.
     */
    fun start(
      context: Context,
      meeting: MeetingWithParticipants
    ) {
      LoggerProvider.getLogger()
        .logDebugMessage(
          LogCategory.ACTIVITIES,
          "MeetingDetailsActivity:start() invoked with meetingSessionId: ${meeting.meetingRecord?.sessionId} " +
              "messagingId = ${meeting.meetingRecord?.messagingId}"
        )
      val intent = Intent(context, MeetingDetailsActivity::class.java)
      intent.putExtra("MeetingSessionId", meeting.meetingRecord?.sessionId)
      intent.putExtra("MeetingMessagingId", meeting.meetingRecord?.messagingId)

      context.startActivity(intent)
    }
  }
}
