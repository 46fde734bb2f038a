package com.solvidor.vbs.account.impl.network

import java.io.Serializable

/**
 * Data class for the device info API response with the SIP credentials
 */
data class DeviceInfoResponse(var sipId: String? = null, var sipPassword: String? = null, var sipProxy: String? = null) : Serializable
