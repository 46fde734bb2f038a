package com.solvidor.messaging.netwotk.extraData;

import serialization.EnumValue;

/**
 * Constant names differ from their EnumValue strings, e.g. PostBack carries POST_BACK.
 */
public enum eExtraDataType {

    @EnumValue("POST_BACK")
    PostBack,
    @EnumValue("URL")
    Url,
    @EnumValue("PHONE_NUMBER")
    PhoneNumber;



}
