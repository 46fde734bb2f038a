/*
 * Mutable Gson model of an auto attendant with its DIDs and linked Facebook pages.
 */
package com.solvidor.messaging.netwotk.bi;

import com.google.gson.annotations.SerializedName;

@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
@lombok.Data
@lombok.Builder
public class TelneLixData {
    
    @SerializedName("auto_attendant_id")
    private String autoAttendantId;
    
    @SerializedName("auto_attendant_name")
    private String autoAttendantName;
    
    @SerializedName("dids")
    private String[] dids;
    
    @SerializedName("facebook_pages")
    private FacebookPage[] facebookPages;

    /**
     * Without Builder.Default, Lombok's builder would ignore this initializer and set false when
     * the caller gives no value.
     */
    @lombok.Builder.Default
    @SerializedName("can_delete_messages")
    private boolean canDeleteMessages = true;
}
