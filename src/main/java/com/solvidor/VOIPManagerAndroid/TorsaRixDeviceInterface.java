package com.solvidor.VOIPManagerAndroid;

/**
 * Device hooks for the proximity sensor and the screen wake lock during calls.
 */
public interface TorsaRixDeviceInterface {

    void StartProximitySensor();

    void StopProximitySensor();

    void acquireScreenWakeLockIfLocked(boolean inCall);

    // it should release all the locks that we may have acquired
    Boolean releaseLock();

}
