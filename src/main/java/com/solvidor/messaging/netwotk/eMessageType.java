/*
 * Classifies message types by five boolean traits and a stored number, with lookup by name or by
 * position. The static mapper is filled once from values() when the enum loads and turns a type
 * string into a constant. Unknown strings are logged and fall back to UNKNOWN. Each constant's
 * stored number equals its declaration position, so getOrdinal and tryGetByOrdinalValue agree as
 * long as each new constant is appended with the next number.
 */
package com.solvidor.messaging.netwotk;

import java.util.Arrays;
import java.util.HashMap;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public enum eMessageType {
	/**
	 * Arguments in order are group, system, smsable, bot, social and the number. For example,
	 * GRP_SMS is a group message that is smsable, and CONVERSATION_UPDATE is only a system
	 * message.
	 */
	SMS                 (false, false, true, false, false, 0),
	SYNC                (false, false, false, false, false, 1),
	GRP_CREATE          (true, true, false, false, false, 2),
	GRP_SMS             (true, false, true, false, false, 3),
	GRP_JOIN            (true, true, false, false, false, 4),
	GRP_DELETE          (true, true, false, false, false, 5),
	GRP_LEAVE           (true, true, false, false, false, 6),
	GRP_MODIFY          (true, true, false, false, false, 7),
	GRP_ICON            (true, true, false, false, false, 8),
	GRP_NAME            (true, true,false, false, false, 9),
	UNKNOWN             (false, false, false, false, false, 10),
	SHR_SMS             (false, false, true, false, false, 11),
	MMS                 (false, false, true, false, false, 12),
	GRP_MMS             (true, false, true, false, false, 13),
	UPDATE              (false, false, false, false, false, 14),
	BOT_SMS             (false, false, true, true, false, 15),
	BOT_FEEDBACK        (false, false, false, true, false, 16),
	BOT_MMS             (false, false, true, true, false, 17),
	SOCIAL_SHR_SMS      (false, false, true, false, true, 18),
	SOCIAL_SHR_MMS      (false, false, true, false, true, 19),
	PROCESS_STATUS_UPDATE      (false, false, false, false, true, 20),
	GRP_MODIFICATION      (true, true, false, false, false, 21),
	MMS_V2              (false, false, true, false, false, 22),
	SHR_MMS_V2          (false, false, true, false, false, 23),
	GRP_UNIFIED_MODIFICATION (true, true, false, false, false, 24),
	CONVERSATION_UPDATE      (false, true, false, false, false, 25)
	;

	/**
	 * Keyed by toString, which equals the constant name because no constant overrides it.
	 */
	static HashMap<String,eMessageType>mapper = new HashMap<>();
	private final boolean isGroupMessage;
	private final boolean isSystemMessage;
	private final boolean isSmsable;
	private final boolean isBotMessage;
	private final boolean isSocialMessage;
	private final int     ordinal;


	static {
		// Runs after every constant is constructed, so values() is complete here; the constructor
		// could not fill the map, because an enum constructor may not use the enum's static
		// fields.
		Arrays.stream(eMessageType.values()).forEach(type -> mapper.put(type.toString(), type));
	}
	eMessageType(boolean isGroupMessage, boolean isSystemMessage, boolean isSmsable, boolean isBotMessage, boolean isSocialMessage, int ordinal) {
		this.isGroupMessage = isGroupMessage;
		this.isSystemMessage = isSystemMessage;
		this.isSmsable = isSmsable;
		this.ordinal = ordinal;
		this.isBotMessage = isBotMessage;
		this.isSocialMessage = isSocialMessage;
	}

	/**
	 * A null or unlisted string misses the map, is logged as an error and yields UNKNOWN, so this
	 * never returns null.
	 */
	public static eMessageType getMessageType(String msg) {
		if (mapper.containsKey(msg))
			return mapper.get(msg);
		else
			LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "eMessageType:getMessageType() missing message type " + msg);
		return UNKNOWN;
	}

	/**
	 * Indexes values() by declaration position, so 3 gives GRP_SMS, while -1 or anything from 26
	 * upward gives the supplied default.
	 */
	public static eMessageType tryGetByOrdinalValue(int ordinalValue, eMessageType defualtValue) {
		if (ordinalValue > -1 && ordinalValue < values().length) {
			return values()[ordinalValue];
		}
		return defualtValue;
	}

	public String getMsg() {
		return toString();
	}

	public int getOrdinal() {
		return ordinal;
	}

	public boolean isBotMessage() {
		return isBotMessage;
	}

	public boolean isGroupMessage() {
		return isGroupMessage;
	}

	/**
	 * Decided by identity, not by the stored flags: only SHR_SMS, SOCIAL_SHR_SMS and
	 * SOCIAL_SHR_MMS return true.
	 */
	public boolean isShared() {
		return (this == SHR_SMS || this == SOCIAL_SHR_SMS || this == SOCIAL_SHR_MMS);
	}

	public boolean isSmsable() {
		return isSmsable;
	}
	public boolean isSocialMessage() {
		return isSocialMessage;
	}

	public boolean isSystemMessage() {
		return isSystemMessage;
	}

}
