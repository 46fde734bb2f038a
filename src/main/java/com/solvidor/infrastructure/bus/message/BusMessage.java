/*
 * Holds one message from the BUS server, with its type, service, origin and JSON data, and can
 * cross Android component or process boundaries as a Parcelable. writeToParcel writes the type,
 * the service, the origin's ordinal and the data as JSON text. The private Parcel constructor
 * reads them back in that same order and parses the text back into a JsonElement.
 */
package com.solvidor.infrastructure.bus.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Objects;

/**
 * Type of message that is sent and received to/from the BUS server from the application.
 */
public class BusMessage implements Parcelable
{
    /**
     * Type of message.
     */
    private String type;

    /**
     * Type of service that provided the message.
     */
    private String service;

    /**
     * Origin of the message: push or web socket.
     */
    private MessageOrigin messageOrigin;

    /**
     * General content for the message.
     */
    private JsonElement data;

    /**
     * The reads must stay in the order that writeToParcel writes, or values land in the wrong
     * fields.
     */
    private BusMessage(Parcel in) {
        type = in.readString();
        service = in.readString();
        // The origin travels as its ordinal, so reordering the MessageOrigin constants changes how
        // parceled messages are read back; for example, ordinal 1 would no longer mean WEB_SOCKET.
        messageOrigin = MessageOrigin.values()[in.readInt()];
        // The data is written to the parcel as its JSON string
        data = new JsonParser().parse((String) in.readValue(String.class.getClassLoader()));
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<BusMessage> CREATOR = new Creator<BusMessage>() {
        @Override
        public BusMessage createFromParcel(Parcel in) {
            return new BusMessage(in);
        }

        @Override
        public BusMessage[] newArray(int size) {
            return new BusMessage[size];
        }
    };

    public JsonElement getData() {
        return data;
    }

    public String getService() {
        return service;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BusMessage that = (BusMessage) o;
        return Objects.equals(type, that.type) &&
                Objects.equals(service, that.service) &&
                Objects.equals(data, that.data) &&
                messageOrigin == that.messageOrigin;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, service, data, messageOrigin);
    }

    @NonNull
    @Override
    public String toString() {
        return "BusMessage{" +
                "type='" + type + '\'' +
                ", service='" + service + '\'' +
                ", data=" + data +
                ", messageOrigin=" + messageOrigin +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(service);
        // Writes the ordinal that the constructor uses as an index into MessageOrigin.values().
        parcel.writeInt(messageOrigin.ordinal());
        parcel.writeValue(data.toString());
    }

    // Enums

    public enum MessageOrigin {
        PUSH, WEB_SOCKET
    }

    // Constructors

    public BusMessage(
            String type,
            String service,
            MessageOrigin messageOrigin,
            JsonElement data
    ) {
        this.type = type;
        this.service = service;
        this.messageOrigin = messageOrigin;
        this.data = data;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
