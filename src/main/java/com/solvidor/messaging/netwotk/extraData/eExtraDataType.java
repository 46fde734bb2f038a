/*
 * Option action kinds; SerializedName maps each constant to its upper-case wire name in Gson.
 */
package com.solvidor.messaging.netwotk.extraData;

import com.google.gson.annotations.SerializedName;

public enum eExtraDataType {

    @SerializedName("POST_BACK")
    PostBack,
    @SerializedName("URL")
    Url,
    @SerializedName("PHONE_NUMBER")
    PhoneNumber;



}
