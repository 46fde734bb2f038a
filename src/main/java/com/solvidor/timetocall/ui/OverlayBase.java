/*
 * Keeps a draggable avatar overlay on top of activity windows for a subclass to drive. The
 * subclass calls createOverlayView to find or inflate the overlay in an activity, then showOverlay
 * to add it to that window. Dragging moves the avatar within the overlay bounds and reports each
 * step to onMove. A tap calls onSingleTap and then removes everything. The avatar's layout params
 * survive until cleanUp, so its position carries over between activities. The class stays
 * registered for activity lifecycle callbacks from construction until destroy.
 */
package com.solvidor.timetocall.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.ArrayList;

public abstract class OverlayBase implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private View overlayView;
    private RelativeLayout.LayoutParams layoutParams;
    protected AvatarView avatarView;
    /**
     * Activities whose window currently holds the overlay. The list keeps references to them until
     * cleanUp drains it.
     */
    private final ArrayList<Activity> attachedActivities = new ArrayList<>();

    public interface OverlayListener {
    }

    public OverlayBase(@NonNull Application application) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.OverlayBase()");
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    private GestureDetectorCompat createGestureDetector(@NonNull Activity activity) {
        return new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to go on and report scrolls
                // and taps.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                // A tap ends the overlay: after the subclass handles it, the views, params and
                // every attached copy are removed.
                cleanUp();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 is the down event and e2 the current one, both relative to the avatar. Their
                // difference is added to the current margins as the drag step.
                int xPosition = layoutParams.leftMargin + (int) (e2.getX() - e1.getX());
                int yPosition = layoutParams.topMargin + (int) (e2.getY() - e1.getY());

                if (xPosition < 0) {
                    xPosition = 0;
                }

                if (yPosition < 0) {
                    yPosition = 0;
                }

                // Clamping keeps the avatar fully inside the overlay. With an overlay 1080 wide
                // and an avatar 200 wide, an x of 950 becomes 880, and a negative x becomes 0.
                if (avatarView.getWidth() + xPosition > overlayView.getWidth()) {
                    xPosition = overlayView.getWidth() - avatarView.getWidth();
                }

                if (avatarView.getHeight() + yPosition > overlayView.getHeight()) {
                    yPosition = overlayView.getHeight() - avatarView.getHeight();
                }

                layoutParams.leftMargin = xPosition;
                layoutParams.topMargin = yPosition;

                // The subclass receives the clamped position before the margins are applied to the
                // view.
                onMove(xPosition, yPosition);

                avatarView.setLayoutParams(layoutParams);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    protected abstract void onSingleTap();

    protected abstract void onMove(int xPosition, int yPosition);

    protected abstract Point getDefaultPosition();

    @SuppressLint("ClickableViewAccessibility")
    protected void createOverlayView(@NonNull Activity activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.createOverlayViewIfNeeded()");
        // An overlay already in this window is reused, and the layout listener is attached only
        // when a new view is inflated.
        overlayView = activity.getWindow().findViewById(R.id.in_call_overlay_layout_root);

        if (overlayView == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.createOverlayViewIfNeeded() inflating");
            overlayView = activity.getLayoutInflater().inflate(R.layout.in_call_overlay_layout,
                    (ViewGroup) activity.findViewById(android.R.id.content), false);

            overlayView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

        avatarView = overlayView.findViewById(R.id.in_call_overlay_avatar_view);

        // Params are taken from the avatar only the first time, so a call for another activity
        // keeps the last dragged position. A null default becomes (-1, -1), whose negative top
        // margin makes onGlobalLayout place the avatar.
        if (layoutParams == null) {
            layoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            Point point = getDefaultPosition();

            if (point == null) {
                point = new Point(-1, -1);
            }

            layoutParams.leftMargin = point.x;
            layoutParams.topMargin = point.y;
        }

        avatarView.setLayoutParams(layoutParams);

        GestureDetectorCompat gestureDetector = createGestureDetector(activity);
        avatarView.setOnTouchListener((v, event) -> onTouch(gestureDetector, v, event));

        onOverlayReady();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = this::onGlobalLayout;

    protected abstract void onOverlayReady();

    private void onGlobalLayout() {
        // A negative top margin means no position was given yet; place the avatar once it has been measured
        if (layoutParams != null && layoutParams.topMargin < 0 && avatarView.getWidth() > 0) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.onGlobalLayout() putting on default location");
            // Removing the listener makes this placement happen once. The avatar goes to the right
            // edge, a third of the way down: a 1080 by 1920 overlay with a 200-wide avatar gets
            // margins 880 and 640.
            overlayView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

            layoutParams.leftMargin = overlayView.getWidth() - avatarView.getWidth();
            layoutParams.topMargin = overlayView.getHeight() / 3;

            avatarView.setLayoutParams(layoutParams);
        }
    }

    public void destroy() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.destroy()");
        application.unregisterActivityLifecycleCallbacks(this);
        cleanUp();
    }

    protected void cleanUp() {
        if (overlayView != null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.cleanUpOverlayView() removing");
            overlayView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            if (parent != null) {
                parent.removeView(overlayView);
            }
        }

        // Fields are cleared even when no overlay existed, so the next createOverlayView starts
        // again from the default position.
        overlayView = null;
        layoutParams = null;
        avatarView = null;

        // Each removeOverlay call drops that activity from the list, so the loop ends after every
        // window that received the overlay has been visited.
        while (attachedActivities.isEmpty() == false) {
            removeOverlay(attachedActivities.get(0));
        }
    }

    protected void showOverlay(@NonNull Activity activity) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.showOverlay()");
        // createOverlayView must run first because overlayView is used here. A view that already
        // has a parent is neither added again nor recorded twice.
        if (overlayView.getParent() == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "OverlayBase.showOverlay() adding to current window");
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FIRST_SUB_WINDOW, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            activity.getWindow().addContentView(overlayView, wmParams);
            attachedActivities.add(activity);
        }
    }

    protected void removeOverlay(@NonNull Activity activity) {
        // Looks the overlay up by id in the given window, so this still works after overlayView
        // itself has been cleared.
        View overlay = activity.getWindow().findViewById(R.id.in_call_overlay_layout_root);
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        attachedActivities.remove(activity);
    }

    private static boolean onTouch(GestureDetectorCompat gestureDetector, View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
