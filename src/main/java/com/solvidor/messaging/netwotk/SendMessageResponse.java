/*
 * Holds the server's reply to a send-message call and is the return type of the two Retrofit send
 * methods in UCaaSMessagingNetworkAPI. Fields are tied to JSON keys through Gson's SerializedName.
 * The getters convert the raw strings into the eProcessStatus and eErrorCode enums each time they
 * are called, not when the JSON is parsed.
 */
package com.solvidor.messaging.netwotk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SendMessageResponse {

	/**
	 * Not final and not a constructor argument, so it is set only during deserialization; read it
	 * through getErrorCode.
	 */
	@SerializedName("errorCode")
	private String   errorCode;
	@SerializedName("messageId")
	private final String   messageId;
	@SerializedName("creationTime")
	private final long creationTime;
	@SerializedName("trackId")
	private final String trackId;
	@SerializedName("processStatus")
	private final String processStatus;
	private List<UpdateMessagePayload> remoteUserStatus;

	public SendMessageResponse(String messageId, long creationTime, String trackId, String processStatus) {
		this.messageId     = messageId;
		this.creationTime  = creationTime;
		this.trackId       = trackId;
		this.processStatus = processStatus;
	}

	public long          getCreationTime()  {
		return creationTime;
	}

	/**
	 * Only one code is recognized: the string "OUTSIDE_OF_THE_ALLOWED_WINDOW" gives that constant,
	 * while a null or any other code gives null, so callers must null-check.
	 */
	public eProcessStatus.eErrorCode getErrorCode() {
		if (eProcessStatus.eErrorCode.OUTSIDE_OF_THE_ALLOWED_WINDOW.toString().equals(errorCode)) {
			return eProcessStatus.eErrorCode.OUTSIDE_OF_THE_ALLOWED_WINDOW;
		}
		return null;
	}

	public String          getMessageId()     {
		return messageId;
	}

	/**
	 * Enum.valueOf needs an exact constant name: "SENT" gives SENT, a null processStatus throws
	 * NullPointerException, and an unknown name throws IllegalArgumentException.
	 */
	public eProcessStatus getProcessStatus() {
		return eProcessStatus.valueOf(processStatus);
	}

	/**
	 * Created lazily, so callers get an empty list instead of null when the JSON had no
	 * remoteUserStatus key; the stored list itself is returned, so changes to it persist.
	 */
	public List<UpdateMessagePayload> 	getRemoteUserStatus() {
		if(this.remoteUserStatus == null){
			this.remoteUserStatus = new ArrayList<>();
		}
		return this.remoteUserStatus;
	}

	public String        getTrackId()       {
		return trackId;
	}

}
