/*
 * Holds one device's details in a mutable data class.
 */
package com.solvidor.vbs.account.impl.network.login

/**
 * Every field defaults to null, so an empty instance is valid; flags such as enabled are Strings.
 */
data class Devices (

    var enabled : String? = null,
    var createdTimestamp : String? = null,
    var sip : Sip? = null,
    var blf : Blf? = null,
    var name : String? = null,
    var macAddress : String? = null,
    var provisioningModel : String? = null,
    var forwardToHandset : String? = null,
    var mobileId : String? = null

)
