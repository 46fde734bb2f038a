/*
 * Holds one message as the messaging service returns it, with most fields kept as the raw strings
 * that Gson fills in. Getters either return those strings or turn them into richer values on
 * demand. Direction and user status are parsed once and cached in directionEnum and
 * readStatusEnum. The data and body JSON strings are parsed again by the shared static Gson on
 * every call, into a Data subclass chosen by message type or into group and conversation payloads.
 * isGroupMeetingMessage combines the parsed data with the group type stored in GroupsDB.
 */
package com.solvidor.messaging.netwotk;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.netwotk.Attachments.AttachmentBody;
import com.solvidor.messaging.netwotk.Attachments.AttachmentDetails;
import com.solvidor.messaging.netwotk.Attachments.MetaData;
import com.solvidor.messaging.netwotk.bi.ConversationUpdateDataPayload;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.netwotk.group.response.UserData;
import com.solvidor.messaging.realtimeevents.processStatusUpdate.network.ProcessStatusMessageUpdate;
import com.solvidor.messaging.MeetingType;

import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.groups.GroupsDB;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class GetMessagesResponse {
    /**
     * Gson neither fills nor writes static fields, so this is not part of the message. It is one
     * default instance, whose JSON keys are the Java field names, and it parses every nested
     * payload below.
     */
    private static final transient Gson GSON = new Gson();

    private String messageId;
    private String from;
    private String fromDisplayName;
    private String fromDelegate;
    private String to;
    private String toDisplayName;
    /**
     * Raw direction text from the payload; getDirection parses it into directionEnum the first
     * time it runs.
     */
    private String direction;
    /**
     * Cache for getDirection; it stays null until getDirection or setDirection fills it.
     */
    private eDirection directionEnum;
    private String sendType;
    private String messageType;
    private String status;
    /**
     * Raw user status text; getUserStatus parses it into readStatusEnum once.
     */
    private String userStatus;
    /**
     * Cache for getUserStatus, which is the only code in the class that assigns it.
     */
    private eMessageReadStatus readStatusEnum;
    private String creationTime;
    private String lastModifyTime;
    private String sendTime;
    private String apiVersion;
    private String deviceIp;
    /**
     * JSON text whose shape depends on messageType. getParsedData, getGroupResponse,
     * getLeaveGroupData and isGroupMeetingMessage each parse it again on every call.
     */
    private String data;
    /**
     * Count kept as text; getAttachmentsCount and getAttachment each parse it separately and in
     * different ways.
     */
    private String attachmentsCount;
    private String textFormat;
    private String subType;
    private String nickName;
    private String trackId;
    private Attachment[] attachments;
    /**
     * Read from and written to the JSON key attachment_details rather than to the field name.
     */
    private @SerializedName("attachment_details") AttachmentDetails[] attachmentDetails;
    private String messageVersion;
    /**
     * JSON text that getConversationUpdateDataPayload parses on demand.
     */
    private String body;
    private List<UpdateMessagePayload> remoteUserStatus;

    /**
     * Kept as an untyped JSON tree and not bound to any class, like extras below.
     */
    private JsonElement extraData;
    /**
     * Its presence alone marks a message as social; see isSocial and getCommunicationId.
     */
    private SocialExtraData socialExtraData;

    private JsonElement extras;

    public GetMessagesResponse() {
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * Returns an attachment only when the count text parses above zero, with -1 passed as the
     * fallback, and the array holds at least one entry. So a count of "0" with a non-empty array
     * still gives null, and only the first entry is ever returned.
     */
    public Attachment getAttachment() {
        if (NumberUtils.tryParseInt(attachmentsCount, -1) > 0 && getAttachments() != null && getAttachments().length > 0) {
            return getAttachments()[0];
        }
        return null;
    }

    public AttachmentDetails[] getAttachmentDetails() {
        return attachmentDetails;

    }

    /**
     * With a missing or empty array this returns "". Otherwise it returns the key of the first
     * attachment.
     */
    public String getAttachmentId() {
        if (getAttachments() == null || getAttachments().length < 1) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GetMessagesResponse:getAttachmentId() return empty string");
            return "";
        }
        // The returned key can still be null when the first entry has none.
        return getAttachments()[0].getKey();
    }

    public Attachment[] getAttachments() {
        return attachments;
    }
    /**
     * Integer.valueOf throws on null or non-numeric text; the exception is logged as an error and
     * 0 is returned. For example, "3" gives 3, while null or "x" gives 0.
     */
    public int getAttachmentsCount() {
        int attachmentsCountInt = 0;
        try {
            attachmentsCountInt = Integer.valueOf(attachmentsCount);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GetMessagesResponse:getAttachmentsCount() ", e);
        }

        return attachmentsCountInt;
    }

    public String getBody() { return body; }

    /**
     * Only for social messages: returns toDisplayName when getDirection is Incoming and
     * fromDisplayName otherwise. Returns null for every non-social message.
     */
    public String getCommunicationId() {
        if (isSocial()) {
            return getDirection().equals(eDirection.Incoming) ? toDisplayName : fromDisplayName;
        }
        return null;
    }

    /**
     * Parses body again on each call; Gson returns null for a null body.
     */
    public ConversationUpdateDataPayload getConversationUpdateDataPayload() {
        return GSON.fromJson(body, ConversationUpdateDataPayload.class);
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

    /**
     * Parses the raw text once and caches it, so after setDirection or a first call the raw string
     * is no longer read. The result is never null, because the parser falls back to Incoming.
     */
    public eDirection getDirection() {
        if (directionEnum == null)
           directionEnum = eDirection.getDirection(direction);

           return directionEnum;
    }

    /**
     * Returns only the cache, so it is null until getDirection or setDirection has run.
     */
    public eDirection getDirectionEnum() {
        return directionEnum;
    }

    public JsonElement getExtraData() {
        return extraData;
    }

    public JsonElement getExtras() {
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

    /**
     * Builds a new object from data on every call, so changes to the result do not reach data.
     */
    public GroupResponse getGroupResponse() {
        return GSON.fromJson(data, GroupResponse.class);
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public LeaveGroupClass getLeaveGroupData() {
        return GSON.fromJson(data, LeaveGroupClass.class);
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Converts the stored text on every call; setMessageType writes an enum name into the same
     * field.
     */
    public eMessageType getMessageType() {
        return eMessageType.getMessageType(messageType);
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Chooses the payload class from the message type. The MMS family reads data as a JSON array
     * and builds MmsData from the first element's thumbnail and parsed metadata. SYNC, UPDATE and
     * PROCESS_STATUS_UPDATE map to their own subclasses, and every other type maps to a plain
     * Data. The whole data string is logged at debug level.
     */
    public Data getParsedData() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GetMessagesResponse:getParsedData(). data: " + data);
        eMessageType type = getMessageType();
        switch (type) {
            case GRP_MMS:
            case MMS:
            case MMS_V2:
            case SHR_MMS_V2:
            case SOCIAL_SHR_MMS:
                // Any failure in this branch becomes an empty MmsData after being logged, so the
                // MMS types never yield null. Examples are malformed JSON, null data (Gson returns
                // null, so array.length throws) and missing metadata or info.
                try {
                    AttachmentBody[] array = GSON.fromJson(data, AttachmentBody[].class);
                    if (array.length == 0) {
                        LoggerProvider.getLogger().logWarning(Logger2.LogCategory.MESSAGES, "GetMessagesResponse:getParsedData() return empty MMS data");
                        return new MmsData();
                    }
                    // Later array elements are ignored. This local variable hides the body field,
                    // which is not used here.
                    AttachmentBody body = array[0];
                    MetaData metaData = body.getParsedMetaData();
                    // Copies the name and data size into the nested Info type that MmsData
                    // exposes.
                    Info info = new Info(metaData.getInfo().getName(), metaData.getInfo().getData_size());

                    return new MmsData(body.getThumbnail(), new AttachmentMetaData(metaData.getType(), info));
                } catch (Exception e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "GetMessagesResponse:getParsedData() ", e);
                }
                return new MmsData();
            // These branches return whatever Gson produces, which is null when data is null.
            case SYNC:
                return GSON.fromJson(data, SyncData.class);
            case UPDATE:
                return GSON.fromJson(data, UpdateData.class);
            case PROCESS_STATUS_UPDATE:
                return GSON.fromJson(data, ProcessStatusUpdateData.class);
            default:
                return GSON.fromJson(data, Data.class);
        }
    }

    /**
     * Returns the same field as getData.
     */
    public String getRawData() {
        return data;
    }

    public eMessageReadStatus getReadStatusEnum() {
        return readStatusEnum;
    }

    /**
     * A missing list comes back as a new empty list on each call, so adding to it does not change
     * this object. A present list is returned itself.
     */
    public List<UpdateMessagePayload> getRemoteUserStatus() {
        return remoteUserStatus == null ? new ArrayList<>() : remoteUserStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * Maps the raw send type text through NetworkType2.getType on every call, with no caching.
     */
    public NetworkType2 getSendType() {
        return NetworkType2.getType(sendType);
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

    /**
     * Parses userStatus once into readStatusEnum and returns the cached value afterwards. Null or
     * unknown text counts as Read.
     */
    public eMessageReadStatus getUserStatus() {
        if (readStatusEnum == null)
           readStatusEnum = eMessageReadStatus.getReadStatus(userStatus);

           return readStatusEnum;
    }

    /**
     * For group create or leave messages, the answer comes from the userData inside data when it
     * is present; otherwise it comes from the group type stored in GroupsDB under toDisplayName.
     * Group SMS and MMS always use the stored type, and every other type returns false. A null
     * stored type counts as not a meeting.
     */
    public boolean isGroupMeetingMessage() {
        final eMessageType msgType = getMessageType();
        if ((msgType == eMessageType.GRP_CREATE) || (msgType == eMessageType.GRP_LEAVE)) {
            final GroupCreateData groupCreateData = GSON.fromJson(data, GroupCreateData.class);
            if (GroupCreateData.extractUserData(groupCreateData) == null) {
                // No user data in the payload, fall back to the stored group type
                final MeetingType meetingType = GroupsDB.getInstance().getGroupType(getToDisplayName());
                return meetingType != null && meetingType == MeetingType.MEETING;
            }
                return GroupCreateData.extractUserData(groupCreateData).isMeetingGroup();
        } else if ((msgType == eMessageType.GRP_SMS) || (msgType == eMessageType.GRP_MMS)) {
            final MeetingType meetingType = GroupsDB.getInstance().getGroupType(getToDisplayName());
            return meetingType != null && meetingType == MeetingType.MEETING;
        }
        return false;
    }

    public boolean isIncoming() {
        // A null direction also counts as incoming here.
        return eDirection.Incoming.equals(getDirection());
    }
    public boolean isSocial() {
        return socialExtraData != null;
    }

    @VisibleForTesting
    public void setDirection(eDirection direction) {
        this.directionEnum = direction;
    }

    @VisibleForTesting
    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromDelegate(String fromDelegate) {
        this.fromDelegate = fromDelegate;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void setMessageType(eMessageType messageType) {
        this.messageType = messageType.name();
    }

    @VisibleForTesting
    public void setSendType(NetworkType2 sendType) {
        this.sendType = sendType.getType();
    }

    @VisibleForTesting
    public void setToDisplayName(String toDisplayName) {
        this.toDisplayName = toDisplayName;
    }

    /**
     * Reads everything through the getters, so printing fills the directionEnum and readStatusEnum
     * caches as a side effect. Both are printed after their parsing getters, so they always show
     * non-null values.
     */
    @Override
    public String toString() {
        return "GetMessagesResponse(" +
            "messageId=" + getMessageId() + ", " +
            "from=" + getFrom() + ", " +
            "fromDisplayName=" + getFromDisplayName() + ", " +
            "fromDelegate=" + getFromDelegate() + ", " +
            "to=" + getTo() + ", " +
            "toDisplayName=" + getToDisplayName() + ", " +
            "direction=" + getDirection() + ", " +
            "directionEnum=" + getDirectionEnum() + ", " +
            "sendType=" + getSendType() + ", " +
            "messageType=" + getMessageType() + ", " +
            "status=" + getStatus() + ", " +
            "userStatus=" + getUserStatus() + ", " +
            "readStatusEnum=" + getReadStatusEnum() + ", " +
            "creationTime=" + getCreationTime() + ", " +
            "lastModifyTime=" + getLastModifyTime() + ", " +
            "sendTime=" + getSendTime() + ", " +
            "apiVersion=" + getApiVersion() + ", " +
            "deviceIp=" + getDeviceIp() + ", " +
            "data=" + getData() + ", " +
            "attachmentsCount=" + getAttachmentsCount() + ", " +
            "subType=" + getSubType() + ", " +

            "nickName=" + getNickName() + ", " +
            "trackId=" + getTrackId() + ", " +

            "attachments=" + Arrays.deepToString(getAttachments()) + ", " +
            "attachmentDetails=" + Arrays.deepToString(getAttachmentDetails()) + ", " +

            "messageVersion=" + getMessageVersion() + ", " +
            "remoteUserStatus=" + getRemoteUserStatus() + ", " +

            "extraData=" + getExtraData() + ", " +
            "textFormat=" + getTextFormat() + ", " +

            "socialExtraData=" + getSocialExtraData() + ", " +
            "extras=" + getExtras() +
            ")";
    }

    /**
     * Only two constants exist, so parsing a direction never fails.
     */
    public enum eDirection {
        Outgoing,
        Incoming;

        // Anything other than an explicit "OUTBOUND" is treated as incoming
        public static eDirection getDirection(String direction) {
            // An exact "INBOUND" skips the inner check. The comparison is case-sensitive, so
            // "outbound" in lower case maps to Incoming.
            if(!"INBOUND".equals(direction)) {
                if("OUTBOUND".equals(direction))
                   return Outgoing;
            }

            return Incoming;
        }
    }

    /**
     * Read state of a message; parsing never fails and always yields one of the two constants.
     */
    public enum eMessageReadStatus {
        Unread,
        Read;

        // Anything other than an explicit "UNREAD" is treated as read
        public static eMessageReadStatus getReadStatus(String userStatus) {
            eMessageReadStatus status = Read;
            // Case-sensitive, so lower-case "unread" still maps to Read.
            if(!"READ".equals(userStatus)) {
                if("UNREAD".equals(userStatus))
                   status = Unread;
            }

            return status;
        }
    }

    /**
     * One entry of the attachments array as Gson fills it; getAttachmentId returns its key, and
     * the size is kept as text.
     */
    public static class Attachment {
        private String key;
        private String fileName;
        private String mimeType;
        private String size;
        private String attachmentCreationTime;
        private boolean isPandoraAttachment;

        public String getAttachmentCreationTime() {
            return attachmentCreationTime;
        }

        public String getFileName() {
            return fileName;
        }

        public String getKey() {
            return key;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getSize() {
            return size;
        }

        public boolean isPandoraAttachment() {
            return isPandoraAttachment;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.Attachment(" +
                "key=" + getKey() + ", " +
                "fileName=" + getFileName() + ", " +
                "mimeType=" + getMimeType() + ", " +
                "size=" + getSize() + ", " +
                "attachmentCreationTime=" + getAttachmentCreationTime() + ", " +
                "isPandoraAttachment=" + isPandoraAttachment() +
                ")";
        }
    }

    /**
     * Base type for every parsed data payload. It carries no fields, so equality depends only on
     * whether the two types are compatible.
     */
    public static class Data {
        protected boolean canEqual(Object other) {
            return other instanceof Data;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Data)) return false;
            // canEqual lets a subclass that overrides it refuse equality with a plain Data, which
            // keeps equals symmetric.
            if (!((Data) o).canEqual(this)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // A constant is consistent with equals here, because equal instances carry no state to
            // hash.
            return 1;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.Data()";
        }

        public Data() {
        }
    }

    /**
     * Payload of group create and group leave messages; only userData is read from it.
     */
    public static class GroupCreateData extends Data {
        private UserData userData;


        public UserData getUserData() {
            return userData;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.GroupCreateData(" +
                "userData=" + getUserData() +
                ")";
        }

        /**
         * Static accessor used by isGroupMeetingMessage; it reads the field of its argument, so
         * the argument must not be null.
         */
        static UserData extractUserData(GroupCreateData groupCreateData) {
            return groupCreateData.userData;
        }
    }

    /**
     * Result of getParsedData for the MMS types. The no-argument form, with null thumbnail and
     * metadata, is what empty or unreadable payloads produce.
     */
    public static class MmsData extends Data {
        private String thumbnail;
        private AttachmentMetaData metadata;
        public MmsData(String thumbnail, AttachmentMetaData metadata) {
            this.thumbnail = thumbnail;
            this.metadata = metadata;
        }

        public MmsData() {
        }

        public AttachmentMetaData getMetadata() {
            return metadata;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        @Override
        public String toString() {
            // Leaves the thumbnail out of the text.
            return "GetMessagesResponse.MmsData(" +
                "metadata=" + getMetadata() +
                ")";
        }

    }

    /**
     * Payload of UPDATE messages; Gson fills messageUpdate from the JSON key of the same name.
     */
    public static class UpdateData extends Data {
        private List<UpdateMessagePayload> messageUpdate;

        public List<UpdateMessagePayload> getMessageUpdate() {
            return messageUpdate;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.UpdateData(" +
                "messageUpdate=" + getMessageUpdate() +
                ")";
        }
    }

    /**
     * Payload of PROCESS_STATUS_UPDATE messages; here messageUpdate is a single object rather than
     * a list.
     */
    public static class ProcessStatusUpdateData extends Data {
        private ProcessStatusMessageUpdate messageUpdate;

        public ProcessStatusMessageUpdate getMessageUpdate() {
            return messageUpdate;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.ProcessStatusUpdateData(" +
                "messageUpdate=" + getMessageUpdate() +
                ")";
        }
    }

    /**
     * Payload of SYNC messages: pairs of message id and raw user status text under messageUpdate.
     */
    public static class SyncData extends Data {
        private List<MessageSync> messageUpdate;
        public List<MessageSync> getMessageUpdate() {
            return messageUpdate;
        }

        public static class MessageSync {
            private String messageId;

            private String userStatus;

            public String getMessageId() {
                return messageId;
            }

            public String getUserStatus() {
                return userStatus;
            }

            @Override
            public String toString() {
                return "GetMessagesResponse.SyncData.MessageSync(" +
                    "messageId=" + getMessageId() + ", " +
                    "userStatus=" + getUserStatus() +
                    ")";
            }
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.SyncData(" +
                "messageUpdate=" + getMessageUpdate() +
                ")";
        }
    }

    /**
     * Immutable pair of the metadata type code and its Info, built by getParsedData.
     */
    public static class AttachmentMetaData {
        private final int type;
        private final Info info;

        public AttachmentMetaData(int type, Info info) {
            this.type = type;
            this.info = info;
        }

        public Info getInfo() {
            return info;
        }

        public int getType() {
            return type;
        }

    }

    /**
     * Name and data size of an attachment, both kept as text; equals and hashCode use both fields.
     */
    public static class Info {
        private String name;

        private String data_size;

        public Info(String name, String data_size) {
            this.name = name;
            this.data_size = data_size;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Info;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Info)) return false;
            Info other = (Info) o;
            if (!other.canEqual(this)) return false;
            String this$name = this.getName();
            String other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            String this$data_size = this.getData_size();
            String other$data_size = other.getData_size();
            if (this$data_size == null ? other$data_size != null : !this$data_size.equals(other$data_size)) return false;
            return true;
        }

        public String getData_size() {
            return data_size;
        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            // Folds each field with multiplier 59 and uses 43 for a null field. With both fields
            // null the result is (1*59+43)*59+43 = 6061.
            final int PRIME = 59;
            int result = 1;
            String $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            String $data_size = this.getData_size();
            result = result * PRIME + ($data_size == null ? 43 : $data_size.hashCode());
            return result;
        }

        /**
         * Changing either field changes hashCode, so an Info must not be changed while it is held
         * in a hash-based collection.
         */
        public void setData_size(String data_size) {
            this.data_size = data_size;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.Info(" +
                "name=" + getName() + ", " +
                "data_size=" + getData_size() +
                ")";
        }
    }

    /**
     * Shape of data for a group leave, read by getLeaveGroupData: the group id, the name and the
     * member list.
     */
    public static class LeaveGroupClass {
        private String groupId;
        private String name;
        private List<Member> members;

        public String getGroupId() {
            return groupId;
        }

        public List<Member> getMembers() {
            return members;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "GetMessagesResponse.LeaveGroupClass(" +
                "groupId=" + getGroupId() + ", " +
                "name=" + getName() + ", " +
                "members=" + getMembers() +
                ")";
        }

        /**
         * One member entry; every field, including muteNotify, is kept as raw text.
         */
        public static class Member {
            private String userId;
            private String displayName;
            private String role;
            private String muteNotify;

            public String getDisplayName() {
                return displayName;
            }

            public String getMuteNotify() {
                return muteNotify;
            }

            public String getRole() {
                return role;
            }

            public String getUserId() {
                return userId;
            }

            @Override
            public String toString() {
                return "GetMessagesResponse.LeaveGroupClass.Member(" +
                    "userId=" + getUserId() + ", " +
                    "displayName=" + getDisplayName() + ", " +
                    "role=" + getRole() + ", " +
                    "muteNotify=" + getMuteNotify() +
                    ")";
            }
        }
    }
}
