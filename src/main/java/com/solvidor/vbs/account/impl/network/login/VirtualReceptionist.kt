/*
 * Mutable holder for a receptionist's name, phone numbers, text-message flag and pages; every
 * field is nullable and defaults to null.
 */
package com.solvidor.vbs.account.impl.network.login

data class VirtualReceptionist(
    var name: String? = null,
    var phoneNumbers: List<String>? = null,
    var txtMsgEnabled: Boolean? = null,
    var facebookPages: List<FacebookPage>? = null
) {
    /**
     * A null list and an empty list both give false.
     */
    fun hasFacebookPages(): Boolean {
        return facebookPages?.isNotEmpty() ?: false
    }
}
