/*
 * Data holder describing one typing-status change for a user or group.
 */
package com.solvidor.messaging.netwotk.typing;

public class TypingUpdateBody {
    public String toUserKey;
    public String trackId;
    public boolean isGroup;
    public boolean isTyping;
    public String fromDisplayName;
}
