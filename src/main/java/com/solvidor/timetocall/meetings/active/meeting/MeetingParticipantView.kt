/*
 * Renders one meeting participant as a tile. On inflation it reads a boolean style attribute that
 * decides main-stream mode. The tile then switches child visibilities between video, no-video,
 * PSTN and loading layouts. bind() stores the stream id and, unless loading, sets the display name
 * and picks a layout from the participant type and the audio and video flags. The loading flag is
 * shared by bind(), showLoading() and setLoadingState(): while it is set, bind() only redraws the
 * pulsing placeholder. Clearing it tears down the animator, restores the static background and
 * passes the saved stream id to MeetingParticipantUtils.showParticipantDetails.
 */
package com.solvidor.timetocall.meetings.active.meeting

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.meeting.conflict.MeetingParticipantUtils
import velverex.ValueAnimatorBatcher
import com.vocalocity.Administration.R
import com.solvidor.meetings.network.responses.ParticipantType
import com.solvidor.timetocall.AttributeIds
import meeting.session.ParticipantStream
import cache.ContactsNumbersCache
import cache.ContactsUniqueIdentifierCache

class MeetingParticipantView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
  private val videoFrameLayout: FrameLayout
  private val noVideoBackground: ImageView
  var lockViewLayout: ImageView
  private val guestIcon: ImageView
  private val cameraIcon: ImageView
  private val audioIcon: ImageView
  private val displayName: TextView
  private val iconsShadow: View
  private val displayNameMain: TextView
  /**
   * Assigned on every bind, even while loading, so that leaving the loading state can request
   * details for the latest bound stream.
   */
  var streamId: String? = null
  /**
   * Set to true by showLoading() and changed otherwise only through setLoadingState().
   */
  private var loading = false

  /**
   * Non-null only while a loading animation exists; startLoadingAnimation() uses it to avoid
   * creating a second animator.
   */
  private var colorAnimator: ValueAnimator? = null

  /**
   * Fixed at construction from the first entry of AttributeIds.meetingParticipantViewAttrs,
   * defaulting to false.
   */
  private val mainParticipant: Boolean

  init {
    val view = LayoutInflater.from(context).inflate(
      R.layout.active_meeting_meeting_participant_view,
      this,
    )
    videoFrameLayout = view.findViewById(R.id.active_meeting_meeting_participant_video)
    noVideoBackground = view.findViewById(R.id.active_meeting_meeting_participant_no_video_background)
    lockViewLayout = view.findViewById(R.id.active_meeting_meeting_participant_lock_view)
    guestIcon = view.findViewById(R.id.active_meeting_meeting_participant_guest_icon)
    cameraIcon = view.findViewById(R.id.active_meeting_meeting_participant_camera_icon)
    audioIcon = view.findViewById(R.id.active_meeting_meeting_participant_audio_icon)
    displayName = view.findViewById(R.id.active_meeting_meeting_participant_display_name)
    iconsShadow = view.findViewById(R.id.active_meeting_meeting_participant_icons_shadow)
    displayNameMain = view.findViewById(R.id.active_meeting_meeting_participant_display_name_main)
    val typedArray = context.theme.obtainStyledAttributes(attrs, AttributeIds.meetingParticipantViewAttrs, 0, 0)
    // The finally block recycles the TypedArray even if reading the boolean throws.
    val isMainStream = try {
      typedArray.getBoolean(0, false)
    } finally {
      typedArray.recycle()
    }
    mainParticipant = isMainStream
    // A main-stream tile hides the small name label and shows the lock view instead.
    displayName.visibility = if (isMainStream) GONE else VISIBLE
    lockViewLayout.visibility = if (isMainStream) VISIBLE else GONE
    if (isMainStream) {
      // The orientation is read only here at construction, so the main background matches the
      // orientation in effect when the view was inflated.
      val resourceId = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        R.drawable.active_meeting_meeting_tab_participant_no_video_main_background_land
      } else {
        R.drawable.active_meeting_meeting_tab_participant_no_video_main_background
      }
      val backgroundDrawable = ResourcesCompat.getDrawable(
        resources,
        resourceId,
        noVideoBackground.context.theme,
      )
      noVideoBackground.setImageDrawable(backgroundDrawable)
    }
  }

  fun bind(
    velveRexParticipant: ParticipantStream,
    contactsUniqueIdentifierCache: ContactsUniqueIdentifierCache,
    contactsNumbersCache: ContactsNumbersCache,
  ) {
    streamId = velveRexParticipant.streamId
    // While loading, name, icons and video are left untouched; showLoading() is rerun so the
    // placeholder stays in place.
    if (loading) {
      showLoading()
      return
    }
    val ctx = videoFrameLayout.context
    val participantName = MeetingParticipantUtils.getParticipantDisplayName(
      velveRexParticipant,
      contactsNumbersCache,
      contactsUniqueIdentifierCache,
      ctx,
    )
    displayName.text = participantName
    displayNameMain.text = participantName
    // PSTN participants never reach the video branch; showPstn() chooses its own audio icon.
    if (velveRexParticipant.participantType == ParticipantType.PSTN) {
      showPstn(velveRexParticipant)
    } else {
      // Outside PSTN, the audio icon is always the mute glyph, so it is shown only when hasAudio()
      // is false or null.
      audioIcon.setImageResource(R.drawable.active_meeting_meeting_participant_mute)
      audioIcon.contentDescription = context.getString(
        R.string.active_meeting_meeting_participant_audio_icon_no_audio_cd,
      )
      when (velveRexParticipant.hasAudio()) {
        true -> {
          audioIcon.visibility = GONE
        }
        false -> {
          audioIcon.visibility = VISIBLE
        }
        null -> {
          audioIcon.visibility = VISIBLE
        }
      }
      // A null video flag is handled like false and gets the no-video layout.
      when (velveRexParticipant.hasVideo()) {
        true -> {
          showVideo(velveRexParticipant)
        }
        false -> {
          showNoVideo(velveRexParticipant)
        }
        null -> {
          showNoVideo(velveRexParticipant)
        }
      }
    }
  }

  private fun showLoading() {
    loading = true
    // Layout
    videoFrameLayout.visibility = INVISIBLE
    noVideoBackground.visibility = VISIBLE
    cameraIcon.visibility = GONE
    displayNameMain.visibility = if (mainParticipant) VISIBLE else GONE
    iconsShadow.visibility = GONE
    lockViewLayout.visibility = GONE
    guestIcon.visibility = GONE
    audioIcon.visibility = GONE
    // Resource 0 clears the image, so the animated background drawn behind it shows through.
    noVideoBackground.setImageResource(0)
    startLoadingAnimation()
  }

  /**
   * The audio icon is left as bind() or showPstn() set it, and the icon shadow stays hidden in
   * this layout.
   */
  private fun showNoVideo(participantStream: ParticipantStream) {
    // Layout
    videoFrameLayout.visibility = INVISIBLE
    noVideoBackground.visibility = VISIBLE
    cameraIcon.visibility = VISIBLE
    displayNameMain.visibility = if (mainParticipant) VISIBLE else GONE
    lockViewLayout.visibility = if (mainParticipant) VISIBLE else GONE
    iconsShadow.visibility = GONE
    guestIcon.visibility = if (participantStream.participantType == ParticipantType.GUEST) {
      VISIBLE
    } else {
      GONE
    }
  }

  /**
   * Camera icon shows only for screen shares; the shadow appears when any overlay icon is visible,
   * e.g. a main tile always has the lock view and therefore the shadow.
   */
  private fun showVideo(participantStream: ParticipantStream) {
    // Layout
    videoFrameLayout.visibility = VISIBLE
    noVideoBackground.visibility = GONE
    if (participantStream.isScreenShare() == true) {
      cameraIcon.visibility = VISIBLE
    } else {
      cameraIcon.visibility = GONE
    }
    displayNameMain.visibility = GONE
    lockViewLayout.visibility = if (mainParticipant) VISIBLE else GONE
    guestIcon.visibility = GONE
    // audioIcon visibility here is the value bind() set just before calling showVideo().
    val showShadow = guestIcon.visibility == VISIBLE || audioIcon.visibility == VISIBLE || cameraIcon.visibility == VISIBLE || lockViewLayout.visibility == VISIBLE
    iconsShadow.visibility = if (showShadow) {
      VISIBLE
    } else {
      GONE
    }
    // Attaching is deferred to a later run on the UI thread's message queue.
    videoFrameLayout.post {
      attachVideoView(this, participantStream)
    }
  }

  private fun attachVideoView(meetingParticipantView: MeetingParticipantView, participantStream: ParticipantStream) {
    // Avoid reattaching again the same view
    if (meetingParticipantView.videoFrameLayout.getChildAt(0) != participantStream.view) {
      repeat(2) {
        // The fit mode comes from whether this tile is the main participant.
        participantStream.setFitVideo(meetingParticipantView.mainParticipant)
        meetingParticipantView.videoFrameLayout.removeAllViews()
        val videoView = participantStream.view
        if (videoView != null) {
          // addView rejects a child that already has a parent, so the stream's view is first
          // detached from a previous FrameLayout holder; other parent types are not removed here.
          if (videoView.parent != null) {
            if (videoView.parent is FrameLayout) {
              val viewGroup = videoView.parent as FrameLayout
              viewGroup.removeView(videoView)
            }
          }
        }
        // Clips the video to the frame's outline, such as rounded corners from its background.
        meetingParticipantView.videoFrameLayout.clipToOutline = true
        meetingParticipantView.videoFrameLayout.addView(participantStream.view)
      }
    }
  }

  /**
   * Early return keeps repeated showLoading() calls from stacking animators.
   */
  private fun startLoadingAnimation() {
    if (colorAnimator != null) {
      return
    }
    val startColor = ContextCompat.getColor(
      noVideoBackground.context,
      R.color.active_meeting_meeting_participant_loading_background_color_start,
    )
    val endColor = ContextCompat.getColor(
      noVideoBackground.context,
      R.color.active_meeting_meeting_participant_loading_background_color_end,
    )
    // Cycles between the start and end colors forever, reversing each time, at 350 ms per
    // direction; every frame builds a new GradientDrawable with a 12f corner radius.
    colorAnimator = ValueAnimator().apply {
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.REVERSE
      setIntValues(startColor, endColor)
      setEvaluator(ArgbEvaluator())
      addUpdateListener { animator ->
        val gradientDrawable = GradientDrawable().apply {
          setColor(animator.animatedValue as Int)
          cornerRadius = 12f
        }
        noVideoBackground.background = gradientDrawable
      }
      duration = 350
    }
    // The animator is handed to ValueAnimatorBatcher instead of being started here.
    ValueAnimatorBatcher.addAnimator(colorAnimator!!)
  }

  /**
   * Handles pstn
   * Hide video view and guestIcon
   * Show generic mute or unmute icon
   */
  private fun showPstn(participantStream: ParticipantStream) {
    // Starts from the no-video layout, then overrides it: camera icon hidden, audio icon always
    // visible, with a PSTN or PSTN-mute image; a null audio flag counts as muted.
    showNoVideo(participantStream)
    val audioIconRes: Int = when (participantStream.hasAudio()) {
      true -> {
        audioIcon.contentDescription = context.getString(
          R.string.active_meeting_meeting_participant_audio_icon_pstn_cd,
        )
        R.drawable.active_meeting_meeting_participant_pstn
      }
      false -> {
        audioIcon.contentDescription = context.getString(
          R.string.active_meeting_meeting_participant_audio_icon_no_audio_cd,
        )
        R.drawable.active_meeting_meeting_participant_pstn_mute
      }
      null -> {
        audioIcon.contentDescription = context.getString(
          R.string.active_meeting_meeting_participant_audio_icon_no_audio_cd,
        )
        R.drawable.active_meeting_meeting_participant_pstn_mute
      }
    }
    audioIcon.visibility = VISIBLE
    cameraIcon.visibility = GONE
    audioIcon.setImageResource(audioIconRes)
    lockViewLayout.visibility = if (mainParticipant) VISIBLE else GONE
  }

  fun setLoadingState(loadingState: Boolean) {
    // A repeated value is a no-op, so only real transitions rebuild the layout.
    if (loading == loadingState) {
      return
    }
    loading = loadingState
    if (loadingState) {
      showLoading()
    } else {
      val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
      // The background depends on role and orientation, e.g. main in landscape uses the _land
      // drawable, while a non-main tile uses the regular tile background in either orientation.
      val resourceId = if (landscape && mainParticipant) {
        R.drawable.active_meeting_meeting_tab_participant_no_video_main_background_land
      } else if (mainParticipant) {
        R.drawable.active_meeting_meeting_tab_participant_no_video_main_background
      } else {
        R.drawable.active_meeting_meeting_tab_participant_no_video_background
      }
      colorAnimator?.cancel()
      // Nulling the field lets the next loading state build a fresh animator past the guard in
      // startLoadingAnimation().
      colorAnimator = null
      noVideoBackground.clearAnimation()
      // A transparent color replaces the last animated gradient background.
      noVideoBackground.setBackgroundColor(Color.TRANSPARENT)
      noVideoBackground.setImageDrawable(
        ResourcesCompat.getDrawable(
          resources,
          resourceId,
          noVideoBackground.context.theme,
        ),
      )
      // Runs only if a bind has stored a stream id, passing that id and this view along.
      streamId?.let {
        MeetingParticipantUtils.showParticipantDetails(it, this)
      }
    }
  }
}
