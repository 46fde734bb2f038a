/*
 * Holds a user's account flags, info blocks and extension list, and selects one extension by
 * external id.
 */
package com.solvidor.vbs.account.impl.network.login

import android.text.TextUtils
import androidx.annotation.VisibleForTesting

class UCaasUserSettingsResponse {
    var activeDirectorySyncEnabled = false
    var accountMobileEncryptionEnabled = false
    var basicInfo: BasicInfo? = null
    var contactInfo: ContactInfo? = null
    var virtualReceptionists: List<VirtualReceptionist>? = null
    var extensions: List<Extensions>? = null
    var locale: String? = null
        @VisibleForTesting set

    // Picks the extension with the given external id; without an id, the default one; else the first.
    fun getExtension(extensionExternalId: String?): Extensions? {
        var extension: Extensions?
        extensions?.takeIf { it.isNotEmpty() }?.run {
            // An element matches on equal external ids, two nulls included, or, when the id is
            // empty, on its default flag, which must then be non-null.
            extension = firstOrNull { TextUtils.equals(extensionExternalId, it?.externalId) || TextUtils.isEmpty(extensionExternalId) && it?.isDefault!! }
            // For example, id "x" matching no element returns element 0.
            return if (extension != null) extension else get(0)
        }
        return null
    }
}
