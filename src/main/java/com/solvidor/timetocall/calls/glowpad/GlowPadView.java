/*
 * Custom view that draws a central handle and a ring of target drawables, and reports drags
 * through OnTriggerListener. Geometry is recomputed from the current width and height on every
 * call, so it follows size changes without cached state. A touch that starts near the centre grabs
 * the handle, and moves drag it. On release, targetAt hit-tests the targets before the handle
 * returns to the centre. The ring and targets are drawn only while grabbed or after
 * showGlowPadInRepeat.
 */
package com.solvidor.timetocall.calls.glowpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The incoming-call pad: a handle in the middle and the targets (answer, message, reject, remind
 * me later, in the order of the target array) spread around it from the right, counter-clockwise.
 * Dragging the handle onto a target triggers it; releasing elsewhere only releases the handle.
 */
public class GlowPadView extends View {

    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    /**
     * Array items without a resource are stored as null. They keep their slot in the angle spacing
     * and can still be hit by targetAt, but are not drawn.
     */
    private final List<Drawable> targets = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable handle;
    private OnTriggerListener listener;
    private boolean grabbed;
    private boolean repeating;
    private float handleX, handleY;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x80FFFFFF);
    }

    public void setTargetResources(int arrayResId) {
        targets.clear();
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        for (int i = 0; i < array.length(); i++) {
            int id = array.getResourceId(i, 0);
            // getResourceId returns the default 0 when the item is not a resource reference.
            targets.add(id == 0 ? null : ContextCompat.getDrawable(getContext(), id));
        }
        array.recycle();
        invalidate();
    }

    public int getTargetCount() {
        return targets.size();
    }

    public void setHandledDrawable(int drawableResId) {
        handle = ContextCompat.getDrawable(getContext(), drawableResId);
        invalidate();
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    /** Puts the handle back in the middle; animate is accepted for the callers' sake. */
    public void reset(boolean animate) {
        grabbed = false;
        handleX = getWidth() / 2f;
        handleY = getHeight() / 2f;
        invalidate();
    }

    /** Shows the pad waiting for the user again (the ring around the handle). */
    public void showGlowPadInRepeat() {
        repeating = true;
        invalidate();
    }

    /**
     * 38% of the shorter side; a 500 by 400 view gives 0.38 × 400 = 152 px.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.38f;
    }

    private float targetSize() {
        return Math.min(getWidth(), getHeight()) * 0.16f;
    }

    /**
     * Spaces targets evenly around a full turn starting at the right, angle 0. Y is subtracted
     * because screen y grows downward, which makes rising indices run counter-clockwise. With 4
     * targets in a 500 by 400 view, index 1 sits at π/2, so its centre is (250, 200 − 152) = (250,
     * 48).
     */
    private float[] targetCenter(int index) {
        double angle = 2 * Math.PI * index / Math.max(1, targets.size());
        return new float[]{getWidth() / 2f + (float) Math.cos(angle) * radius(),
                getHeight() / 2f - (float) Math.sin(angle) * radius()};
    }

    /** The target under (x, y), or -1. */
    public int targetAt(float x, float y) {
        for (int i = 0; i < targets.size(); i++) {
            float[] c = targetCenter(i);
            // The hit radius is the full target size, twice the half-size used for drawing: 64 px
            // in a 400 px tall view, against a drawn half-width of 32 px.
            if (Math.hypot(x - c[0], y - c[1]) <= targetSize()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre moves with the size, so the handle is put back there.
        reset(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = targetSize() / 2f;
        if (repeating || grabbed) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), ringPaint);
        }
        for (int i = 0; i < targets.size(); i++) {
            Drawable d = targets.get(i);
            if (d != null && (grabbed || repeating)) {
                float[] c = targetCenter(i);
                d.setBounds((int) (c[0] - half), (int) (c[1] - half), (int) (c[0] + half), (int) (c[1] + half));
                d.draw(canvas);
            }
        }
        if (handle != null) {
            handle.setBounds((int) (handleX - half), (int) (handleY - half), (int) (handleX + half), (int) (handleY + half));
            handle.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within one target size of the centre grabs. Returning false
                // declines the gesture, so Android sends this view no further events for it.
                if (Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f) > targetSize()) {
                    return false;
                }
                grabbed = true;
                if (listener != null) {
                    listener.onGrabbed(this, 0);
                    listener.onGrabbedStateChange(this, 1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleX = event.getX();
                handleY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!grabbed) {
                    return false;
                }
                // Hit-testing uses the release point before the handle is put back in the centre.
                int target = targetAt(event.getX(), event.getY());
                grabbed = false;
                handleX = getWidth() / 2f;
                handleY = getHeight() / 2f;
                if (listener != null) {
                    // With a listener set, each release reports in this order: a state change to
                    // 0, then either the trigger with its index or a release, then
                    // onFinishFinalAnimation.
                    listener.onGrabbedStateChange(this, 0);
                    if (target >= 0) {
                        listener.onTrigger(this, target);
                    } else {
                        listener.onReleased(this, 0);
                    }
                    listener.onFinishFinalAnimation();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset(false);
                break;
        }
        invalidate();
        return true;
    }
}
