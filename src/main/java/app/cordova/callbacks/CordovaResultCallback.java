package app.cordova.callbacks;

import com.solvidor.timetocall.apps_center.mfo.MFOCordovaPlugin;

/**
 * Callback Interface that delivers data from a Cordova app
 */
public interface CordovaResultCallback {

    /***
     * invoked when a message is sent to us from the cordova app
     *
     * @param appName - name of the app
     * @param data  - message sent to us from the cordova app
     */
    void onResult(String appName, MFOCordovaPlugin.ExternalAppEvent data);
}
