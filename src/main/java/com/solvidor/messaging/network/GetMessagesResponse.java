/*
 * Holds one message record from a get-messages call, with most fields kept as the raw strings
 * received, and turns those strings into typed views on demand. Direction and read status are
 * parsed from their strings on first access and cached in enum fields, so a value placed in the
 * enum field takes precedence over the string from then on. Payloads for specific message types
 * are decoded from the data or body strings with one shared Gson instance, and the message type
 * chooses the target class. Group meeting detection combines server user data with the
 * conversation type that the contact manager stores for the recipient display name.
 */
package com.solvidor.messaging.network;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.l_2;
import com.solvidor.messaging.network.Attachments.AttachmentBody;
import com.solvidor.messaging.network.Attachments.AttachmentDetails;
import com.solvidor.messaging.network.Attachments.MetaData;
import com.solvidor.messaging.network.bi.ConversationUpdateDataPayload;
import com.solvidor.messaging.network.group.response.GroupResponse;
import com.solvidor.messaging.network.group.response.UserData;
import com.solvidor.messaging.realtimeevents.processStatusUpdate.network.ProcessStatusMessageUpdate;

import contacts.ConversationType;
import contacts.NumberCategory;
import contacts.ContactManager;

import ed.c_2;

import logging.Logger;
import app.logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import util.Numbers;

@lombok.Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GetMessagesResponse {

    /**
     * One Gson instance serves every decode helper below; being static and transient, it is never
     * serialized along with a message.
     */
    private static final transient Gson GSON = new Gson();

    @ToString
    public static class Attachment {
        @Getter
        private String key;
        @Getter
        private String fileName;
        @Getter
        private String mimeType;
        @Getter
        private String size;
        @Getter
        private String attachmentCreationTime;
        @Getter
        private boolean isPandoraAttachment;

        /**
         * @return whether this is a Pandora attachment.
         */
        public boolean isPandoraAttachment() {
            return isPandoraAttachment;
        }
    }

    public enum eDirection {
        Outgoing, Incoming;

        /**
         * Any value other than the exact OUTBOUND constant maps to Incoming, including null and
         * lowercase spellings such as "outbound". Because equals is called on the constant, a null
         * input yields Incoming rather than an exception.
         */
        public static eDirection getDirection(String s) {
            eDirection d = Incoming;
            if (_DIRECTION.INBOUND.equals(s)) {
                d = Incoming;
            } else if (_DIRECTION.OUTBOUND.equals(s)) {
                d = Outgoing;
            }
            return d;
        }
    }

    public enum eMessageReadStatus {
        Unread, Read;

        /**
         * Only the exact UNREAD constant yields Unread. Null, READ and any other string give Read,
         * so "unread" in lowercase is treated as Read.
         */
        public static eMessageReadStatus getReadStatus(String s) {
            eMessageReadStatus status = Read;
            if (_STATUS.READ.equals(s)) {
                status = Read;
            } else if (_STATUS.UNREAD.equals(s)) {
                status = Unread;
            }
            return status;
        }
    }

    @ToString
    public static class LeaveGroupClass {
        @Getter
        private String groupId;
        @Getter
        private String name;
        @Getter
        private List<Member> members;

        @ToString
        public static class Member {
            @Getter
            private String userId;
            @Getter
            private String displayName;
            @Getter
            private String role;
            @Getter
            private String muteNotify;
        }
    }

    /**
     * Name and data size as strings, copied from the first attachment's metadata when MMS data is
     * parsed.
     */
    @lombok.Data
    @AllArgsConstructor
    public static class Info {
        private String name;
        private String data_size;
    }

    @Getter
    @AllArgsConstructor
    public static class AttachmentMetaData {
        private final int type;
        private final Info info;
    }


    /**
     * Common base type returned by getParsedData. The subclasses below carry the payload for
     * particular message types, and a plain Data instance comes back for types without a dedicated
     * class.
     */
    @lombok.Data
    public static class Data {

    }

    @Getter
    @ToString
    public static class GroupCreateData extends Data {
        /**
         * Decoded from data for group create and leave messages; when it is absent,
         * isGroupMeetingMessage falls back to the locally stored conversation type.
         */
        private UserData userData;
    }

    /**
     * Both fields stay null when built with the no-argument constructor, which getParsedData does
     * for empty or unreadable attachment data, so callers must check them.
     */
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    public static class MmsData extends Data {
        @ToString.Exclude
        private String thumbnail;
        private AttachmentMetaData metadata;
    }

    @Getter
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UpdateData extends Data {

        private List<UpdateMessagePayload> messageUpdate;
    }

    @Getter
    @ToString
    public static class SyncData extends Data {

        @Getter
        @ToString
        public static class MessageSync {
            private String messageId;
            private String userStatus;
        }

        /**
         * Decoded from a SYNC message's data; each entry pairs a message id with its user status
         * string.
         */
        private List<MessageSync> messageUpdate;
    }


    @Getter
    @ToString
    public static class ProcessStatusUpdateData extends Data {
        private ProcessStatusMessageUpdate messageUpdate;

    }


    private String messageId;
    private String from;
    private String fromDisplayName;
    private String fromDelegate;
    private String to;
    private String toDisplayName;
    // Note that the getter/setter for "body" are overridden
    @ToString.Exclude
    private String body;
    private String direction;
    /**
     * Cache for getDirection; once it is set, the raw direction string is no longer consulted.
     */
    @Setter
    private eDirection directionEnum;
    private String sendType;
    private String messageType;
    private String status;
    private String userStatus;
    @Setter
    private eMessageReadStatus readStatusEnum;
    private String creationTime;
    private String lastModifyTime;
    private String sendTime;
    private String apiVersion;
    private String deviceIp;
    private String data;
    private String attachmentsCount;
    private String subType;
    private String nickName;
    private String trackId;
    private Attachment[] attachments;
    @c_2("attachment_details")
    private AttachmentDetails[] attachmentDetails;
    private String messageVersion;

    /**
     * Read through getRemoteUserStatus, which substitutes an empty list for null.
     */
    private List<UpdateMessagePayload> remoteUserStatus;

    private l_2 extraData;

    private String textFormat;
    private SocialExtraData socialExtraData;
    private l_2 extras;
    private String conversationId;

    public String getApiVersion() {
        return apiVersion;
    }



    /**
     * @return the first attachment if the message has any, otherwise null.
     */
    public Attachment getAttachment() {
        // parseInt falls back to -1 when the count is missing or not a number. The first
        // attachment is returned only when the count is positive and the array really holds an
        // element, so a count of "2" with an empty array gives null.
        if (Numbers.parseInt(this.attachmentsCount, -1) > 0 && getAttachments() != null && getAttachments().length > 0) {
            return getAttachments()[0];
        }
        return null;
    }

    public AttachmentDetails[] getAttachmentDetails() {
        return attachmentDetails;
    }

    public String getAttachmentId() {
        // A message with no usable attachment yields an empty string rather than null.
        if (getAttachment() == null) {
            Logger2.getInstance().debug(Logger.LogCategory.MESSAGES, "GetMessagesResponse:getAttachmentId() return empty string");
            return "";
        }
        return getAttachment().getKey();
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public int getAttachmentsCount() {
        int count = 0;
        // Unlike getAttachment, a null or non-numeric count is logged as an error and reported as
        // 0 instead of -1.
        try {
            count = Integer.parseInt(attachmentsCount);
        } catch (Exception e) {
            Logger2.getInstance().error(Logger.LogCategory.MESSAGES, "GetMessagesResponse:getAttachmentsCount() ", e);
        }
        return count;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCommunicationId() {
        // Only messages with social extra data get an id: incoming ones use the recipient display
        // name and outgoing ones the sender display name. Non-social messages return null.
        return isSocial() ?
                getDirection().equals(eDirection.Incoming) ? this.toDisplayName : this.fromDisplayName :
                null;
    }

    public ConversationDeleteDataPayload getConversationDeleteDataPayload() {
        ConversationDeleteDataPayload conversationDeleteDataPayload = null;
        // Decode failures are logged and give null, so a non-null result requires the body to hold
        // the delete payload JSON.
        try {
            conversationDeleteDataPayload = GSON.fromJson(this.body, ConversationDeleteDataPayload.class);
        } catch (Exception e) {
            Logger2.getInstance().error(Logger.LogCategory.MESSAGES, "GetMessagesResponse:getConversationDeleteDataPayload() ", e);
        }
        return conversationDeleteDataPayload;
    }

    public String getConversationId() {
        return conversationId;
    }

    public ConversationUpdateDataPayload getConversationUpdateDataPayload() {
        // Parses the body on each call with no error handling, so malformed JSON propagates Gson's
        // exception to the caller.
        return GSON.fromJson(this.body, ConversationUpdateDataPayload.class);
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getData() {
        return data;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public eDirection getDirection() {
        // Parsed once from the raw string and cached in directionEnum, so later calls skip the
        // string; a null direction yields Incoming.
        if (this.directionEnum == null) {
            this.directionEnum = eDirection.getDirection(this.direction);
        }
        return this.directionEnum;
    }

    @VisibleForTesting
    public void setDirection(eDirection directionEnum) {
        this.directionEnum = directionEnum;
    }

    /**
     * Returns the cache as it is, which stays null until getDirection or a setter has filled it.
     */
    public eDirection getDirectionEnum() {
        return directionEnum;
    }

    public l_2 getExtraData() {
        return extraData;
    }

    public l_2 getExtras() {
        return extras;
    }

    public String getFrom() {
        return from;
    }

    public String getFromDelegate() {
        return fromDelegate;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public GroupResponse getGroupResponse() {
        // Each call decodes data again; null data gives null from Gson.
        return GSON.fromJson(this.data, GroupResponse.class);
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public LeaveGroupClass getLeaveGroupData() {
        // Decoded afresh from data on every call, like getGroupResponse.
        return GSON.fromJson(this.data, LeaveGroupClass.class);
    }

    public String getMessageId() {
        return messageId;
    }

    public eMessageType getMessageType() {
        // Resolved from the raw string on each call rather than cached, unlike direction and read
        // status.
        return eMessageType.getMessageType(this.messageType);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void setMessageType(eMessageType type) {
        // Stores the constant's name as the raw string, the form getMessageType reads back.
        this.messageType = type.name();
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the same field as getData.
     */
    public String getRawData() {
        return data;
    }

    public Data getParsedData() {
        Logger2.getInstance().debug(Logger.LogCategory.MESSAGES, "GetMessagesResponse:getParsedData(). data: " + data);
        Data parsedData = null;
        // The message type picks the class the data string is decoded into, and types without a
        // dedicated case decode into the empty Data base type.
        switch (getMessageType()) {
            case MMS:
            case GRP_MMS:
            case SOCIAL_SHR_MMS:
            case MMS_V2:
            case SHR_MMS_V2:
                try {
                    // Only the first attachment body is used. Its parsed metadata supplies the
                    // type, plus the name and data size copied into a new Info.
                    AttachmentBody[] attachmentBody = GSON.fromJson(this.data, AttachmentBody[].class);
                    if (attachmentBody.length == 0) {
                        Logger2.getInstance().warn(Logger.LogCategory.MESSAGES, "GetMessagesResponse:getParsedData() return empty MMS data");
                        // An empty array still yields a non-null MmsData, with both fields null.
                        parsedData = new MmsData();
                    } else {
                        AttachmentBody first = attachmentBody[0];
                        MetaData metaData = first.getParsedMetaData();
                        parsedData = new MmsData (
                                first.getThumbnail(),
                                new AttachmentMetaData(metaData.getType(), new Info(metaData.getInfo().getName(), metaData.getInfo().getData_size())));
                    }
                } catch (Exception e) {
                    Logger2.getInstance().error(Logger.LogCategory.MESSAGES, "GetMessagesResponse:getParsedData() ", e);
                    // Any failure, for example null data making the array null, is logged and ends
                    // in an empty MmsData, so MMS types never return null from this method.
                    parsedData = new MmsData();
                }

                break;

            case SYNC:
                // The SYNC, PROCESS_STATUS_UPDATE, UPDATE and default branches have no try, so a
                // decode error reaches the caller, and null data yields null.
                parsedData = GSON.fromJson(this.data, SyncData.class);

                break;

            case PROCESS_STATUS_UPDATE:
                parsedData = GSON.fromJson(this.data, ProcessStatusUpdateData.class);
                break;

            case UPDATE:
                parsedData = GSON.fromJson(this.data, UpdateData.class);

                break;

            default:
                parsedData = GSON.fromJson(this.data, Data.class);
                break;
        }
        return parsedData;
    }

    public eMessageReadStatus getReadStatusEnum() {
        return readStatusEnum;
    }

    public List<UpdateMessagePayload> getRemoteUserStatus() {
        // A missing list is replaced with a new empty list on each call, so callers can iterate
        // without a null check; the replacement is not stored.
        return remoteUserStatus == null ? new ArrayList<>() : remoteUserStatus;
    }

    public String getSendTime() {
        return this.sendTime;
    }

    public NumberCategory getSendType() {
        // Converted from the raw string on every call; the setter below stores the category's
        // getType() back into that same string.
        return NumberCategory.getType(this.sendType);
    }

    @VisibleForTesting
    public void setSendType(NumberCategory sendType) {
        this.sendType = sendType.getType();
    }

    public SocialExtraData getSocialExtraData() {
        return socialExtraData;
    }

    public String getStatus() {
        return status;
    }

    public String getSubType() {
        return subType;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public String getTo() {
        return to;
    }

    public String getToDisplayName() {
        return toDisplayName;
    }

    public String getTrackId() {
        return trackId;
    }

    public eMessageReadStatus getUserStatus() {
        // Works the same way as getDirection: parsed from userStatus once, after which
        // readStatusEnum is returned even if userStatus changes. A missing status reads as Read.
        if (this.readStatusEnum == null) {
            this.readStatusEnum = eMessageReadStatus.getReadStatus(this.userStatus);
        }
        return this.readStatusEnum;
    }

    public boolean isGroupMeetingMessage() {
        final eMessageType messageType = getMessageType();
        boolean isGroupMeeting = false;
        if (messageType == null) {
            return false;
        }
        switch (messageType) {
            case GRP_CREATE:
            case GRP_LEAVE:
                /*
                  Without user data from the server, fall back to the
                  conversation type stored locally for this group.
                 */
                final GroupCreateData groupCreateData = GSON.fromJson(data, GroupCreateData.class);
             // Example: a GRP_CREATE message whose data has no userData, and whose recipient is
             // stored locally as MEETING, returns true.
             if(groupCreateData.userData==null){
                 final ConversationType type = ContactManager.getInstance().getConversationType(this.toDisplayName);
                 // An unknown conversation leaves the result false.
                 if (type != null) {
                     isGroupMeeting = (type == ConversationType.MEETING);
                 }
             }
            else{
                 isGroupMeeting =  groupCreateData.userData.isMeetingGroup();
             }
                break;

            // Group messages rely on the locally stored conversation type
            case GRP_SMS:
            case GRP_MMS:
                // The recipient display name is the key for the lookup; a null result or any type
                // other than MEETING gives false.
                final ConversationType type = ContactManager.getInstance().getConversationType(this.toDisplayName);
                if (type != null) {
                    isGroupMeeting = (type == ConversationType.MEETING);
                }
                break;

            // All other message types count as non-meeting messages.
            default:
                break;
        }
        return isGroupMeeting;
    }

    public boolean isIncoming() {
        // Goes through getDirection, so it also fills the direction cache and treats an unknown
        // direction as incoming.
        return eDirection.Incoming.equals(this.getDirection());
    }

    public boolean isSocial() {
        // The presence of social extra data alone marks a message as social, and this gates
        // getCommunicationId.
        return socialExtraData != null;
    }

    /**
     * Raw direction strings that eDirection.getDirection matches exactly, case included.
     */
    static class _DIRECTION {
        static final String INBOUND = "INBOUND";
        static final String OUTBOUND = "OUTBOUND";
    }

    /**
     * Raw user status strings that eMessageReadStatus.getReadStatus matches exactly, case
     * included.
     */
    static class _STATUS {
        static final String READ = "READ";
        static final String UNREAD = "UNREAD";
    }

}
