/*
 * Plain data holder for a typing-indicator update, with public mutable fields.
 */
package com.solvidor.messaging.network.typing;

public class TypingUpdateBody {

    public String trackId;
    public String toUserKey;
    public boolean isGroup;
    public boolean isTyping;
    public String fromDisplayName;
}
