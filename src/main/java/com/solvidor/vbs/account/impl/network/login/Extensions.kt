/*
 * Holds one extension's settings in a mutable data class.
 */
package com.solvidor.vbs.account.impl.network.login

/**
 * Strings and lists default to null, but isDefault and dnd default to false and locationId to 0,
 * so those three are never null.
 */
data class Extensions (
    var extension : String? = null,
    var nmac : Nmac? = null,
    var isDefault : Boolean = false,
    var dnd : Boolean = false,
    var callBlocking : List<CallBlocking>? = null,
    var kitId : String? = null,
    var isVirtual : String? = null,
    var didList : List<String>? = null,
    var externalId : String? = null,
    var locationId : Int = 0,
    var countryId : String? = null,
    var worldOfficeCountry: String? = null,
    var accountServiceId : String? = null,
    var locale: String? = null
)
