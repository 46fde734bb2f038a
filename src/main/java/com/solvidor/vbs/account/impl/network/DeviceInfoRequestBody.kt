package com.solvidor.vbs.account.impl.network

/**
 * Request body for the device info API
 */
class DeviceInfoRequestBody(var extensionNumber: String) {
    /**
     * This is fixed, so every request reports the device type as mobile.
     */
    val type = "mobile"
}
