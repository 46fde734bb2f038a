/*
 * Drives a WebRTC Camera1 capturer on behalf of native code and reports its start and stop events
 * back through JNI, tagged with the native capture pointer given at construction. The expected
 * order is AllocateCamera, which picks a front or back device and initializes the capturer with
 * this object as observer, then StartCamera or ChangeCaptureFormat, then StopCamera and finally
 * DeAllocateCamera. The sensor orientation parsed during allocation decides whether requested
 * sizes are swapped. The last requested size and rate are kept so that SwitchCamera can restart a
 * new camera with them.
 */
package com.solvidor.VxVideo;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class VxWebRTCVideoCaptureWrapper implements CapturerObserver {

    private CameraEnumerator cameraEnumerator;
    private VideoCapturer videoCapturer;
    private Context applicationContext;
    private EglBase mVideoCaptureEgl;
    private SurfaceTextureHelper mSurfaceTextureHelper;
    /**
     * Native capture handle, passed back unchanged in the start and stop callbacks so native code
     * can find the matching object.
     */
    private long mAndroidVideoCapturePtr;
    /**
     * The last requested size and rate, stored before any orientation swap; they stay 0 until
     * StartCamera or ChangeCaptureFormat runs.
     */
    private int mRequestedWidth;
    private int mRequestedHeight;
    private int mRequestedFps;
    /**
     * Sensor orientation in degrees parsed from the device name; it stays 0 if no name has
     * provided it yet.
     */
    private int mOrientation;
    /**
     * Set only from the capturer callbacks; while it is false, StopCamera skips stopCapture.
     */
    private boolean mIsCaptureStarted =false;
    private long nativeVideoRenderer = 0;
    private native void nativeMemoryBufferFrame(byte[] data, int width, int heigth, int rotation, int pixelFormat, long timeStamp, long capturePtr);
    private native void nativeCapturerStarted(boolean success, long capturePtr);
    private native void nativeCapturerStoped(long capturePtr);
    private native void nativeAddCaptureObserver(long VideoRendererPtr, long capturePtr);
    private native void nativeRemoveCaptureObserver(long VideoRendererPtr, long capturePtr);

    @Override public void onFrameCaptured(VideoFrame videoFrame) {
    }

    public VxWebRTCVideoCaptureWrapper(Context applicationContext, EglBase videoCaptureEgl, long androidVideoCapturePtr) {
        TorsaRixLogger.LogScopeEnter("androidVideoCapturePtr"+androidVideoCapturePtr);
        // false asks Camera1Enumerator for byte-buffer capture rather than texture capture.
        cameraEnumerator = new Camera1Enumerator(false);
        this.applicationContext = applicationContext;
        mVideoCaptureEgl = videoCaptureEgl;
        // Calls getEglBaseContext, so videoCaptureEgl must be non-null; the helper is disposed in
        // DeAllocateCamera.
        mSurfaceTextureHelper = org.webrtc.SurfaceTextureHelper.create("torsarix.VxWebRTCVideoCaptureWrapper", mVideoCaptureEgl.getEglBaseContext());
        mAndroidVideoCapturePtr = androidVideoCapturePtr;
        TorsaRixLogger.LogScopeExit();

    }

    public boolean AllocateCamera(boolean isBack) {
        TorsaRixLogger.LogScopeEnter("isBack=" + isBack);

        // mSurfaceTextureHelper becomes null in DeAllocateCamera, so allocating again after
        // deallocation returns false at the next check.
        if(cameraEnumerator == null)
        {
            TorsaRixLogger.LogError("cameraEnumerator null");
            TorsaRixLogger.LogScopeExit();
            return false;
        }

        if(mSurfaceTextureHelper == null)
        {
            TorsaRixLogger.LogError("mSurfaceTextureHelper null");
            TorsaRixLogger.LogScopeExit();
            return false;
        }

        // The first device name whose facing matches wins; if none matches, the method returns
        // false and videoCapturer keeps its previous value.
        for (String deviceName : cameraEnumerator.getDeviceNames()) {
            if (isBack && cameraEnumerator.isBackFacing(deviceName) ||
                    !isBack && cameraEnumerator.isFrontFacing(deviceName)) {

                TorsaRixLogger.LogDebug("camera found " + deviceName);
                videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if(videoCapturer == null)
                {
                    TorsaRixLogger.LogError("videoCapturer null");
                    TorsaRixLogger.LogScopeExit();
                    return false;
                }

                // the sensor orientation is read from the device name, e.g. "Camera 0, Facing back, Orientation 90"
                String[] res = deviceName.replace(",","").split(" ");

                // After the commas are stripped, the token following the first "Orientation" is
                // parsed. If no such token exists, mOrientation keeps its previous value, and a
                // non-numeric token throws NumberFormatException.
                for(int p = 0;p<res.length;p++)
                {
                    if(res[p].equals("Orientation"))
                    {
                        mOrientation = Integer.parseInt(res[p+1]);
                        break;
                    }
                }


                // Registers this object as observer, so start and stop events arrive in
                // onCapturerStarted and onCapturerStopped; this must precede startCapture.
                videoCapturer.initialize(mSurfaceTextureHelper, applicationContext, this);
                TorsaRixLogger.LogScopeExit();
                return  true;
            }
        }
        TorsaRixLogger.LogScopeExit();
        return false;
    }

    public boolean ChangeCaptureFormat(int width, int height, int framerate) {

        TorsaRixLogger.LogScopeEnter("width="+width+" height="+height+" framerate="+framerate);
        if(videoCapturer == null)
        {
            TorsaRixLogger.LogError("videoCapturer null");
            TorsaRixLogger.LogScopeExit();
            return false;
        }

        mRequestedWidth = width;
        mRequestedHeight = height;
        mRequestedFps = framerate;

        // for a sensor mounted at 90 or 270 degrees the capture size is swapped
        if(mOrientation == 270 || mOrientation == 90)
        {
            // Example: a 640x480 request at orientation 90 reaches the capturer as 480x640.
            int w = height;
            height = width;
            width = w;
        }

        videoCapturer.changeCaptureFormat(width, height, framerate);

        return true;
    }

    public boolean DeAllocateCamera() {
        TorsaRixLogger.LogScopeEnter();
        // Having nothing allocated counts as success, so repeated calls return true.
        if(videoCapturer == null)
        {
            TorsaRixLogger.LogWarn("videoCapturer null");
            TorsaRixLogger.LogScopeExit();
            return true;
        }

        // The capturer is disposed before the helper it was initialized with; mVideoCaptureEgl is
        // only cleared here, not released.
        videoCapturer.dispose();
        videoCapturer = null;
        if(mSurfaceTextureHelper != null)
        {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }
        mVideoCaptureEgl = null;
        TorsaRixLogger.LogScopeExit();
        return true;
    }

    public boolean StartCamera(int width, int height, int framerate) {
        TorsaRixLogger.LogScopeEnter("width="+width+" height="+height+" framerate="+framerate);
        if(videoCapturer == null)
        {
            TorsaRixLogger.LogError("videoCapturer null");
            TorsaRixLogger.LogScopeExit();
            return false;
        }

        mRequestedWidth = width;
        mRequestedHeight = height;
        mRequestedFps = framerate;

        // for a sensor mounted at 90 or 270 degrees the capture size is swapped
        if(mOrientation == 270 || mOrientation == 90)
        {
            // This is the same swap as ChangeCaptureFormat, applied after the unswapped request
            // has been saved.
            int w = height;
            height = width;
            width = w;
        }

        videoCapturer.startCapture(width, height, framerate);
        TorsaRixLogger.LogScopeExit();
        return true;
    }

    public boolean StopCamera() {
        TorsaRixLogger.LogScopeEnter();

        if(videoCapturer == null)
        {
            TorsaRixLogger.LogError("videoCapturer null");
            TorsaRixLogger.LogScopeExit();
            return false;
        }

        // A stop that comes before the start callback, or after a failed start, is reported as
        // success without calling stopCapture.
        if(!mIsCaptureStarted)
        {
            TorsaRixLogger.LogWarn("videoCapturer already stopped");
            TorsaRixLogger.LogScopeExit();
            return true;
        }

        try {
            // The flag is not cleared here; onCapturerStopped resets it once the capturer reports
            // the stop.
            videoCapturer.stopCapture();
        } catch (InterruptedException e) {
            e.printStackTrace();
            TorsaRixLogger.LogCritical("stopCapture InterruptedException " + e.getMessage());
            TorsaRixLogger.LogScopeExit();
            return false;
        }

        TorsaRixLogger.LogScopeExit();
        return true;
    }

    /**
     * Perform camera switch between front and back cameras.
     */
    public boolean SwitchCamera(boolean isBack) {
        TorsaRixLogger.LogScopeEnter("isBack=" + isBack);
        if (videoCapturer != null) {
            try {
                // Unlike StopCamera, this stops regardless of mIsCaptureStarted and ignores
                // interruption, then disposes the old capturer while reusing the enumerator and
                // texture helper.
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            videoCapturer.dispose();
            videoCapturer = null;
        }

        //cameraEnumerator not set to null, no need to reallocate
        AllocateCamera(isBack);

        // Restarts with the saved unswapped request, which StartCamera swaps again for the new
        // camera's orientation; the method returns true even when allocation failed.
        if(videoCapturer != null)
            StartCamera(mRequestedWidth, mRequestedHeight, mRequestedFps);
        else
            TorsaRixLogger.LogError("videoCapturer null after allocate");

        TorsaRixLogger.LogScopeExit();
        return true;
    }


    @Override
    public void onCapturerStarted(boolean success) {

        TorsaRixLogger.LogScopeEnter("success="+success+ "mAndroidVideoCapturePtr" + mAndroidVideoCapturePtr);
        // Native code is notified before the flag changes, and a failed start leaves
        // mIsCaptureStarted false.
        nativeCapturerStarted(success , mAndroidVideoCapturePtr);
        mIsCaptureStarted = success;

        TorsaRixLogger.LogScopeExit();
    }

    @Override
    public void onCapturerStopped() {
        TorsaRixLogger.LogScopeEnter("mAndroidVideoCapturePtr=" + mAndroidVideoCapturePtr);
        nativeCapturerStoped(mAndroidVideoCapturePtr);
        mIsCaptureStarted = false;
        TorsaRixLogger.LogScopeExit();
    }

}
