/*
 * Stand-in for Google's CameraView sample view (com.google.android.cameraview.CameraView), which no
 * registry serves. There is no camera on this host: start() opens a plain preview (a grey frame),
 * takePicture() hands the callbacks a JPEG of that frame, stop() closes it. Only the members the app
 * calls (CameraActivity) are here.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout
{
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    public abstract static class Callback
    {
        public void onCameraOpened(CameraView cameraView)
        {
        }

        public void onCameraClosed(CameraView cameraView)
        {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data)
        {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;
    private int facing = FACING_BACK;
    private int flash = FLASH_AUTO;
    private int orientation;

    public CameraView(Context context)
    {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCallback(Callback callback)
    {
        callbacks.add(callback);
    }

    public void start()
    {
        opened = true;
        for (Callback c : new ArrayList<>(callbacks)) c.onCameraOpened(this);
    }

    public void stop()
    {
        if (!opened) return;
        opened = false;
        for (Callback c : new ArrayList<>(callbacks)) c.onCameraClosed(this);
    }

    public boolean isCameraOpened()
    {
        return opened;
    }

    public void takePicture()
    {
        if (!opened) return;
        // An orientation that is a multiple of 180 gives a 480x640 frame, and any other gives
        // 640x480; the real view returns the camera's own picture size instead.
        boolean portrait = orientation % 180 == 0;
        Bitmap frame = Bitmap.createBitmap(portrait ? 480 : 640, portrait ? 640 : 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(facing == FACING_FRONT ? Color.GRAY : Color.DKGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] data = jpeg.toByteArray();
        for (Callback c : new ArrayList<>(callbacks)) c.onPictureTaken(this, data);
    }

    public int getFacing()
    {
        return facing;
    }

    public void setFacing(int facing)
    {
        this.facing = facing;
    }

    public int getFlash()
    {
        return flash;
    }

    public void setFlash(int flash)
    {
        // Only stores the value, where the real view applies the flash mode to the camera.
        this.flash = flash;
    }

    public void setCameraOrientation(int orientation)
    {
        this.orientation = orientation;
    }
}
