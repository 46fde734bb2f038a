package com.solvidor.timetocall.network.bot;

/**
 * taxonomy to define the device information
 */
public class DeviceInfo {

    /**
     * Set only in the constructor and never changed afterwards.
     */
    final String deviceId;
    final String deviceType;

    public DeviceInfo(String deviceId, String deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }
}
