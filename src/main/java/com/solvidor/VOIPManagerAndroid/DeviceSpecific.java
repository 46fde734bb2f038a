/*
 * Reports device traits so callers can choose device-specific behaviour: CPU architecture from the
 * os.arch system property, OpenGL ES support from ActivityManager, and manufacturer or model
 * checks based on android.os.Build. Each manufacturer and model check lowercases the Build string,
 * logs it through TorsaRixLogger and compares it, and the model checks also require isHTC to be
 * true.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;

@SuppressWarnings("deprecation")
public class DeviceSpecific {

    /**
     * Returns false only when os.arch is exactly "armv6l"; any other value, including other ARM
     * variants, counts as valid.
     */
    static public boolean ArchitectureValidForWebrtc() {
	String architecture = System.getProperty("os.arch");
	if (architecture.equals("armv6l")) {
	    return false;
	} else {
	    return true;
	}
    }

    public static boolean glVersionAtLeast_2_0(Context ctx) {
        // The emulator product "sdk" returns true at once, without querying ActivityManager.
        if("sdk".equals( Build.PRODUCT )) {
            return true;
        }
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo ci= am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 is 2.0: 0x30000 (3.0) passes and 0x10001 (1.1) fails.
        return !(ci.reqGlEsVersion < 0x20000);
    }
    
    /**
     * The match is exact after lowercasing, so a manufacturer string such as "HTC Corporation"
     * does not count.
     */
    public static Boolean isHTC() {
	String manufacturer = Build.MANUFACTURER;
	TorsaRixLogger.LogDebug("manufacturer is " + manufacturer.toLowerCase());
	return manufacturer.toLowerCase().equals("htc");
    }

    /**
     * @return True if the htc one is detected.
     */
    static public Boolean isHTCOne() {
	String model = Build.MODEL;
	TorsaRixLogger.LogDebug("model is " + model.toLowerCase());
	String modelLowerCase = model.toLowerCase();
	// Needs an exact model match, so "HTC One X" gives false here and is matched by isHTCOneX
	// instead.
	return isHTC()
		&& (modelLowerCase.equalsIgnoreCase("htc one"));
    }

    static public Boolean isHTCOneX() {
	String model = Build.MODEL;
	TorsaRixLogger.LogDebug("model is " + model.toLowerCase());
	String modelLowerCase = model.toLowerCase();
	// Substring match: "HTC One X+" lowercases to "htc one x+", which contains "one x", so it is
	// true.
	return isHTC()
		&& (modelLowerCase.contains("one x") || modelLowerCase.contains("onex"));
    }

    public static Boolean isMotorola() {
	String manufacturer = Build.MANUFACTURER;
	TorsaRixLogger.LogDebug("manufacturer is " + manufacturer.toLowerCase());
	return manufacturer.toLowerCase().equals("motorola");
    }

    public static Boolean isSamsung() {
	String manufacturer = Build.MANUFACTURER;
	TorsaRixLogger.LogDebug("manufacturer is " + manufacturer.toLowerCase());
	return manufacturer.toLowerCase().equals("samsung");
    }

    public static void logDevice() {
	TorsaRixLogger.LogDebug("Manufacturer:" + Build.MANUFACTURER + " Device:" + Build.DEVICE);
    }

}
