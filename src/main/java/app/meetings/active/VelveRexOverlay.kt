/*
 * Shows a floating overlay over the app's activities while MeetingsHandler has a current meeting,
 * and tapping it returns to the meeting screen. OverlayBase drives the callbacks.
 * onActivityStarted creates and shows the view for each started activity that is not an
 * OverlayListener, and onActivityStopped removes it. onMove saves the dragged position to Pref,
 * and getDefaultPosition reads it back.
 */
package app.meetings.active

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Point
import app.logging.Logger2
import app.logging.LoggerProvider
import com.vocalocity.Administration.R
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity
import com.solvidor.timetocall.ui.OverlayBase
import meetings.MeetingsHandler

class VelveRexOverlay(application: Application) : OverlayBase(application) {

    override fun getDefaultPosition(): Point = Pref.getInstance().velveRexOverlayPosition

    override fun onSingleTap() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GENERAL, "VelveRexOverlay:onOverlayClicked() -  back to meeting from multitasking")
        // If avatarView is null, the context is null and startActivity is never reached, so the
        // tap does nothing.
        val intent = Intent(avatarView?.context, VelveRexTabsActivity::class.java)
        // CLEAR_TOP finishes the activities above an existing VelveRexTabsActivity instead of
        // stacking another copy on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        avatarView?.context?.startActivity(intent)
    }

    override fun onMove(x: Int, y: Int) {
        Pref.getInstance().setVelveRexOverlayPosition(x, y)
    }

    override fun onOverlayReady() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VelveRexOverlay:setContact()")
        // The meeting icon is set only when the view exists and a meeting is still current when
        // the overlay becomes ready.
        if (avatarView != null && MeetingsHandler.currentMeetingLiveData.value != null)
            avatarView?.setCustomIcon(R.drawable.ic_active_meeting_overlay)
    }

    override fun onActivityStarted(activity: Activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VelveRexOverlay:onActivityStarted() " + activity.localClassName)
        if (activity !is OverlayBase.OverlayListener && MeetingsHandler.currentMeetingLiveData.value != null) {
            createOverlayView(activity)
            showOverlay(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VelveRexOverlay:onActivityStopped() " + activity.localClassName)
        if (MeetingsHandler.currentMeetingLiveData.value != null)
            removeOverlay(activity)
    }
}
