/*
 * Shows an avatar overlay above the app's activities while a call is active, and tapping it
 * returns to InCallActivity. The instance registers on the app event bus when constructed, and
 * destroy must be called to unregister it. When an activity starts during an active call the
 * overlay is created and shown, and when one stops it is removed. Call state notifications refresh
 * the avatar, or clean up once no call remains. Pref supplies the starting position and stores
 * every move.
 */
package app.incall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;

import androidx.annotation.NonNull;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.calls.in_call.InCallActivity;
import com.solvidor.timetocall.ui.OverlayBase;
import contacts2.Contact;
import com.squareup.otto.Subscribe;
import lookup.ContactLookup;

public class InCallOverlay extends OverlayBase {

    public InCallOverlay(@NonNull Application application) {
        super(application);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.InCallOverlay()");
        // Registration is what lets onCallStateChangeNotification receive bus events. destroy
        // undoes it, and an instance that is never destroyed stays registered.
        AppSingleton.getInstance().getBus().register(this);
    }

    /**
     * Check if user has active call.
     */
    private static boolean hasActiveCall() {
        boolean hasCall = CallsManager.getInstance().getActiveCall() != null;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.hasActiveCall() =" + hasCall);
        return hasCall;
    }

    @Override
    public void destroy() {
        AppSingleton.getInstance().getBus().unregister(this);
        super.destroy();
    }

    @Override
    protected Point getDefaultPosition() {
        return Pref.getInstance().getOverlayPosition();
    }

    @Override
    protected void onSingleTap() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.startInCallActivity() - back to call from multitasking");
        Intent intent = new Intent(avatarView.getContext(), InCallActivity.class);
        // CLEAR_TOP closes any activities above an existing InCallActivity instead of stacking
        // another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        avatarView.getContext().startActivity(intent);
    }

    @Override
    protected void onMove(int x, int y) {
        // Every move is saved, so the next overlay opens where the user last dropped it.
        Pref.getInstance().setOverlayPosition(x, y);
    }


    @Override
    protected void onOverlayReady() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.setContact()");

        CallSessionManager call = CallsManager.getInstance().getActiveCall();
        // avatarView comes from OverlayBase and may not exist yet. A missing call or view ends the
        // update silently.
        if (call == null || avatarView == null) {
            return;
        }

        // Only the first participant's caller id chooses the avatar contact. The lookup result is
        // passed on even when it is null.
        Participant participant = call.getParticipants().get(0);
        if (participant != null) {
            Contact contact = ContactLookup.getInstance().getContactByNumber(participant.getFarEndCallerID());
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.setContact() contact=" + contact);
            avatarView.setContact(contact);
        }
    }

    // Application.ActivityLifecycleCallbacks.

    @Override
    public void onActivityStarted(Activity activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.onActivityStarted() " + activity.getLocalClassName());
        if (activity instanceof OverlayListener) {
            // Activities implementing OverlayListener don't get the overlay.
            return;
        }

        // The overlay is created for each started activity, but only while a call is active.
        if (hasActiveCall()) {
            createOverlayView(activity);
            showOverlay(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallOverlay.onActivityStopped() " + activity.getLocalClassName());
        // With no active call nothing is removed here. Teardown then comes from cleanUp in the
        // call state notification.
        if (hasActiveCall()) {
            removeOverlay(activity);
        }
    }


    @Subscribe
    public void onCallStateChangeNotification(CallStateChangeNotification notification) {
        // Every call state change rechecks for an active call. If there is one, the avatar is
        // refreshed for its current participant; if not, the overlay is cleaned up.
        if (hasActiveCall()) {
            onOverlayReady();
        } else {
            cleanUp();
        }
    }
}
