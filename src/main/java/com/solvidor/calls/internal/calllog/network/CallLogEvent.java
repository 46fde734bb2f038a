/*
 * Holds one call-log entry from the call-log sync response, where it arrives as an element of
 * CallLogSyncInfo's list. Every value except the video flag is kept as a raw String, so times,
 * durations and direction codes are not parsed or checked here, and callers that need numbers or
 * dates must convert them. The public fields and the getter/setter pairs give the same access, so
 * a JSON converter or app code can use either.
 */
package com.solvidor.calls.internal.calllog.network;

public class CallLogEvent {
    public String callTo;
    public String toName;
    public String callFrom;
    public String fromName;
    public String otherNumber;
    public String direction;
    public String disposition;
    /**
     * Duration and the two date fields stay text exactly as received; nothing here converts them,
     * so an empty or malformed value passes through unchanged.
     */
    public String duration;
    public String dateStart;
    public String dateModified;
    public String callId;
    /**
     * Starts false for each new instance; being a primitive it cannot hold null, so an absent
     * value reads as false rather than unknown.
     */
    public boolean videoCall = false;
    public String status;

    public String getCallFrom() {
        return callFrom;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallTo() {
        return callTo;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getDirection() {
        return direction;
    }

    public String getDisposition() {
        return disposition;
    }

    public String getDuration() {
        return duration;
    }

    public String getFromName() {
        return fromName;
    }

    public String getOtherNumber() {
        return otherNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getToName() {
        return toName;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setCallFrom(String callFrom) {
        this.callFrom = callFrom;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallTo(String callTo) {
        this.callTo = callTo;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setOtherNumber(String otherNumber) {
        this.otherNumber = otherNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public String toString() {
        // Lists every field for logging: String values are wrapped in single quotes and a null one
        // prints as null, while the flag prints bare, e.g. videoCall=false.
        return "CallLogEvent{" +
                "callTo='" + callTo + '\'' +
                ", toName='" + toName + '\'' +
                ", callFrom='" + callFrom + '\'' +
                ", fromName='" + fromName + '\'' +
                ", otherNumber='" + otherNumber + '\'' +
                ", direction='" + direction + '\'' +
                ", disposition='" + disposition + '\'' +
                ", duration='" + duration + '\'' +
                ", dateStart='" + dateStart + '\'' +
                ", dateModified='" + dateModified + '\'' +
                ", callId='" + callId + '\'' +
                ", videoCall=" + videoCall +
                ", status='" + status + '\'' +
                '}';
    }
}
