/*
 * Mutable Gson model of a Facebook page name and id; Lombok Data bases equality on both fields.
 */
package com.solvidor.messaging.netwotk.bi;

import com.google.gson.annotations.SerializedName;

@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
@lombok.Data
public class FacebookPage {

    @SerializedName("page_name")
    private String pageName;

    @SerializedName("id")
    private String id;

}
