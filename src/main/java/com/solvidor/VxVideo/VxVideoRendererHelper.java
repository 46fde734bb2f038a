/*
 * Creates and releases WebRTC EglBase instances, choosing EGL14 on API level 17 and above and
 * EGL10 below. Both public creators pass CONFIG_PLAIN to create. A shared base is used only when
 * its class matches the chosen EGL flavor; otherwise create returns null.
 */
package com.solvidor.VxVideo;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

import org.webrtc.EglBase;
import org.webrtc.EglBase10;
import org.webrtc.EglBase14;

public class VxVideoRendererHelper {

    private static EglBase create(EglBase shared, int[] configAttributes) {
        boolean isEGL14Supported =  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
        EglBase ret = null;

        if (isEGL14Supported) {

            if (shared == null) {
                // With no shared base the null is cast and passed through, giving a context that
                // shares with nothing.
                ret = EglBase.createEgl14((EglBase14.Context)shared, configAttributes);

            } else if (shared instanceof EglBase14) {
                ret = EglBase.createEgl14((EglBase14.Context)shared.getEglBaseContext(), configAttributes);
            }

            // Returns here on EGL14-capable devices, so a shared EglBase10 leaves ret null rather
            // than falling through to the EGL10 path.
            return ret;
        }

        //isEGL14Supported == false
        if (shared == null) {
            ret = EglBase.createEgl10((EglBase10.Context)shared, configAttributes);

        } else if (shared instanceof EglBase10) {
            ret = EglBase.createEgl10((EglBase10.Context)shared.getEglBaseContext(), configAttributes);
        }

        return ret;

    }

    public static EglBase createEglBase()
    {
        TorsaRixLogger.LogScopeEnter();
       //TODO to review the Egl pointers
        return create(null, EglBase.CONFIG_PLAIN);
    }

    public static void releaseEglBase(EglBase eglBase) {
        TorsaRixLogger.LogScopeEnter();
        // A null argument is accepted, so releasing a base that was never created does nothing.
        if(eglBase!=null)
            eglBase.release();
    }


    public static EglBase createEglBase(EglBase eglBaseShared)
    {
        TorsaRixLogger.LogScopeEnter();
        return create(eglBaseShared, EglBase.CONFIG_PLAIN);
    }

}
