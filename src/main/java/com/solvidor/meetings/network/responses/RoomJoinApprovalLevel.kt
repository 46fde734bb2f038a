/*
 * Maps snake_case approval strings such as explicit_approval onto enum constants through Gson's
 * SerializedName annotations.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName

enum class RoomJoinApprovalLevel {
    @SerializedName("none")
    NONE,

    @SerializedName("after_owner_only")
    AFTER_OWNER_ONLY,

    @SerializedName("explicit_approval")
    EXPLICIT_APPROVAL
}
