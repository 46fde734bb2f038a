/*
 * Static lookups over the legacy android.hardware.Camera API that report a camera's facing, its
 * sensor orientation, a descriptive name and the number of cameras. Each per-camera query goes
 * through getCameraInfo, which fills a fresh CameraInfo and yields null if the platform call
 * throws. Callers turn that null into -1 or an empty string instead of propagating an error.
 */
package com.solvidor.VxVideo;

import android.hardware.Camera;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

public class VxVideoCameraHelper {


    public static int getCameraFacing(int cameraId)
    {
        TorsaRixLogger.LogDebug("getCameraFacing cameraId="+ cameraId);

        Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);
        // -1 marks a failed lookup and is never one of the platform facing constants.
        if (cameraInfo == null) return -1;


        TorsaRixLogger.LogDebug("getCameraFacing facing="+ cameraInfo.facing);
        return  cameraInfo.facing;
    }

    private static Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        try{
            // Any exception from the platform call is logged and turned into null, so the public
            // methods need no try block.
            android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        }
        catch (Exception ex)
        {
            TorsaRixLogger.LogError("getCameraInfo ERROR cameraId="+ cameraId);
            return  null;
        }
        return cameraInfo;
    }

    public static int getCameraOrientation(int cameraId)
    {
        TorsaRixLogger.LogDebug("getCameraOrientation cameraId="+ cameraId);
        Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);

        if (cameraInfo == null) return -1;

        TorsaRixLogger.LogDebug("getCameraOrientation orientation="+ cameraInfo.orientation);
        return cameraInfo.orientation;
    }

    public static String getDeviceName(int cameraId)
    {
        TorsaRixLogger.LogDebug("getDeviceName cameraId="+ cameraId);

        Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);
        if (cameraInfo == null) return "";
        // For id 0, back-facing, orientation 90 this yields "Camera 0, Facing back, Orientation
        // 90"; every facing other than front is written as back.
        return "Camera " + cameraId + ", Facing " +
                (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back") +
                ", Orientation " + cameraInfo.orientation;
    }

    public static int getNumberOfCameras()
    {
        TorsaRixLogger.LogDebug("getNumberOfCameras");
        int ret = android.hardware.Camera.getNumberOfCameras();
        TorsaRixLogger.LogDebug("getNumberOfCameras ret="+ ret);

        return ret;
    }

}
