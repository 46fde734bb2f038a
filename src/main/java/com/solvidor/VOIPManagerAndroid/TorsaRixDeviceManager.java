/*
 * Drives the screen wake locks and the proximity sensor during a call. The constructor creates a
 * bright lock and a dim lock, both kept on briefly after release. The acquire methods switch
 * between them so that at most one is held, and releaseLock or StopTorsaRixDeviceManager drops
 * both. While the proximity listener is registered, each reading sets
 * TorsaRixDefaultsInternal.isScreenLock and sends Proximity_On or Proximity_Off through the
 * callback given to the constructor.
 */
package com.solvidor.VOIPManagerAndroid;

import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogDebug;
import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogScopeEnter;
import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogScopeExit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;

public class TorsaRixDeviceManager implements TorsaRixDeviceInterface, SensorEventListener {

  private PowerManager.WakeLock brightWakeLock;
  private PowerManager.WakeLock dimWakeLock;
  private PowerManager powerManager;
  private TorsaRixBridge.JNITorsaRixCallBack callback;
  private SensorManager sensorManager;

  /**
   * The locks are only created here, not acquired. powerManager is used at once, so the context
   * must provide the power service.
   */
  public TorsaRixDeviceManager(Context context, TorsaRixBridge.JNITorsaRixCallBack aVoXIPJNICallback) {
    LogScopeEnter();
    callback = aVoXIPJNICallback;

    // get the sensor manager, the power manager and the locks
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    brightWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "powerManager_Tag");
    dimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "powerManager_Tag");
    LogScopeExit();
  }

  // TorsaRixDeviceInterface implementations

  @Override
  public void StartProximitySensor() {
    LogDebug("called");
    // Readings arrive in onSensorChanged at UI rate until StopProximitySensor or
    // StopTorsaRixDeviceManager unregisters this listener.
    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
  }

  /**
   * Unregisters the listener, then reports the far state whatever the last reading was, so the
   * screen-lock flag ends false and Proximity_Off is sent.
   */
  @Override
  public void StopProximitySensor() {
    LogDebug("called");
    sensorManager.unregisterListener(this);
    TorsaRixDefaultsInternal.isScreenLock = false;
    callback.SendMessage(eVoipState.Proximity_Off.getCode());
  }

  // TorsaRix Device Manager specific methods

  public void StopTorsaRixDeviceManager() {
    // Unlike StopProximitySensor, this sends no message and leaves isScreenLock as it is.
    LogScopeEnter();
    if (brightWakeLock.isHeld())
      brightWakeLock.release();
    if (dimWakeLock.isHeld())
      dimWakeLock.release();
    sensorManager.unregisterListener(this);
    LogScopeExit();
  }

  /**
   * Releasing whichever lock is held before acquiring keeps the two from overlapping. Calling this
   * twice with the same flag still leaves a single acquisition of that lock.
   */
  public void acquireScreenWakeLock(boolean aIsBright) {
    LogScopeEnter("isBright", Boolean.toString(aIsBright));
    // remove lock if exists already
    if (brightWakeLock.isHeld())
      brightWakeLock.release();
    if (dimWakeLock.isHeld())
      dimWakeLock.release();

    // set lock
    if (aIsBright)
      brightWakeLock.acquire();
    else
      dimWakeLock.acquire();
    LogScopeExit();
  }

  /**
   * Only switches brightness when a lock is already held. With neither held it returns without
   * acquiring anything.
   */
  @Override
  public void acquireScreenWakeLockIfLocked(boolean aIsBright) {
    LogScopeEnter("isBright", Boolean.toString(aIsBright));
    if (!brightWakeLock.isHeld() && !dimWakeLock.isHeld())
      return;
    acquireScreenWakeLock(aIsBright);
    LogScopeExit();
  }

  public boolean isScreenOn() {
    return powerManager.isScreenOn();
  }
  // SensorEventListener implementation

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * On HTC One devices this returns before any state change, so the last flag and message stay in
   * force.
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
      LogDebug("Proximity sensor event.values[0] = " + event.values[0] + ", event.sensor.getMaximumRange() = " + event.sensor.getMaximumRange());
      boolean isCloseUp;
      if (DeviceSpecific.isHTCOne()) {
        LogDebug("HTC One, ignoring proximity (see defect 12201)");
        return;
      }

      // Close means a reading in [0, 5) that is also below the sensor's maximum range. For
      // example, 0 with range 5 is close, while 3 with range 3 and 5 with range 8 are both far.
      if (event.values[0] >= 0 && event.values[0] < 5 && event.values[0] < event.sensor.getMaximumRange())
        isCloseUp = true;
      else
        isCloseUp = false;
      /*
       * The SPH-M900 reports the opposite reading, so isCloseUp is inverted there
       */
      if (Build.PRODUCT.equalsIgnoreCase("SPH-M900"))
        isCloseUp = !isCloseUp;

      // A close reading sets the screen-lock flag and sends Proximity_On. Any far reading,
      // including a negative one, clears the flag and sends Proximity_Off.
      if (isCloseUp) {
        LogDebug("Proximity sensor Close");
        TorsaRixDefaultsInternal.isScreenLock = true;
        callback.SendMessage(eVoipState.Proximity_On.getCode());
        return;
      }
      LogDebug("Proximity sensor Open");
      TorsaRixDefaultsInternal.isScreenLock = false;
      callback.SendMessage(eVoipState.Proximity_Off.getCode());
    }
  }

	/**
	 * Returns true when at least one lock was held and released, and false when neither was held.
	 */
	@Override
	public Boolean releaseLock() {
		LogScopeEnter();
		boolean isReleased = false;
		if (brightWakeLock.isHeld()) {
			brightWakeLock.release();
			isReleased = true;
		}
		if (dimWakeLock.isHeld()) {
			dimWakeLock.release();
			isReleased = true;
		}
		LogScopeExit();
		return isReleased;
	}
}
