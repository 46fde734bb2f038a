/*
 * Describes an outgoing message. The addressing, text, type, send channel, delegate, tracking id
 * and extra payloads are fixed when the object is built, and the country code is always the
 * constant US. Attachments, attachment details and the data string are added later through
 * setters, so each stays null until it is set. Getters expose every field.
 */
package com.solvidor.messaging.netwotk;

import com.google.gson.annotations.SerializedName;

import com.solvidor.messaging.netwotk.Attachments.AWSAttachmentProperties;
import com.solvidor.messaging.netwotk.Attachments.AttachmentDetails;
import com.solvidor.messaging.netwotk.extraData.ExtraData;
import com.solvidor.messaging.netwotk.extras.ExtrasData;

import java.util.Arrays;

public class MessageBody {
    /**
     * Single source of the country code: the constructor copies it into countryCode, and
     * getCountryCode returns it directly.
     */
    private static final String COUNTRY_CODE = "US";
    /**
     * Unlike the static constant, this instance field is included when Gson serializes the object.
     */
    private final String countryCode;
    private final String fromDisplayName;
    private final String toDisplayName;
    private final String body;
    private final String messageType;
    private final String sendType;
    private final String fromDelegate;
    private final String trackId;
    private final ExtraData extraData;
    private final SocialExtraData socialExtraData;
    private final ExtrasData[] extras;


    /**
     * Null until setData runs.
     */
    private String data;
    private AWSAttachmentProperties[] attachments;

    /**
     * Written under the JSON key attachment_details rather than the field name.
     */
    private @SerializedName("attachment_details") AttachmentDetails[] attachmentDetails;

    /**
     * The country code is not a parameter, so every instance gets US. Array arguments such as
     * extras are stored as given.
     */
    public MessageBody(String fromDisplayName, String toDisplayName, String body, String messageType, String sendType,
                       String fromDelegate, String trackId, ExtraData extraData, SocialExtraData socialExtraData,
                       ExtrasData[] extras) {
        this.countryCode = COUNTRY_CODE;
        this.fromDisplayName = fromDisplayName;
        this.toDisplayName = toDisplayName;
        this.body = body;
        this.messageType = messageType;
        this.sendType = sendType;
        this.fromDelegate = fromDelegate;
        this.trackId = trackId;
        this.extraData = extraData;
        this.socialExtraData = socialExtraData;
        this.extras = extras;
    }

    public AttachmentDetails[] getAttachmentDetails() {
        return attachmentDetails;
    }

    public AWSAttachmentProperties[] getAttachments() {
        return attachments;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns the constant rather than the field; both always hold US.
     */
    public String getCountryCode() {
        return COUNTRY_CODE;
    }

    public String getData() {
        return data;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public ExtrasData[] getExtras() {
        return extras;
    }

    public String getFromDelegate() {
        return fromDelegate;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSendType() {
        return sendType;
    }

    public SocialExtraData getSocialExtraData() {
        return socialExtraData;
    }

    public String getToDisplayName() {
        return toDisplayName;
    }

    public String getTrackId() {
        return trackId;
    }

    /**
     * Stores the array as given, so later changes to that array show through this object.
     */
    public void setAttachmentDetails(AttachmentDetails[] details) {
        attachmentDetails = details;
    }

    /**
     * Stores the array as given; it stays null until this setter runs.
     */
    public void setAttachments(AWSAttachmentProperties[] attachmentProperties) {
        attachments = attachmentProperties;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Leaves body and data out of the text.
        return "MessageBody(" +
            "fromDisplayName=" + getFromDisplayName() + ", " +
            "toDisplayName=" + getToDisplayName() + ", " +
            "messageType=" + getMessageType() + ", " +
            "sendType=" + getSendType() + ", " +
            "fromDelegate=" + getFromDelegate() + ", " +
            "trackId=" + getTrackId() + ", " +
            "attachments=" + Arrays.deepToString(getAttachments()) + ", " +
            "attachmentDetails=" + Arrays.deepToString(getAttachmentDetails()) + ", " +
            "countryCode=" + getCountryCode() + ", " +
            "extraData=" + getExtraData() + ", " +
            "socialExtraData=" + getSocialExtraData() + ", " +
            "extras=" + Arrays.deepToString(getExtras()) +
            ")";
    }
}
