/*
 * Holds the connection type, MAC address and connection name recorded for a call, and carries them
 * between components through an Android Parcel. Equality and hashing rest only on the connection
 * name compared without regard to case, so type and MAC address are ignored and two records of the
 * same named network collapse into one entry in hash-based collections. The Parcel writer and the
 * Parcel constructor must keep the same field order.
 */
package com.solvidor.calls.call_quality;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.net.logging.ConnectionType;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


/**
 * Holds information about the connection of the device when a call is made.
 */
public class Network implements Parcelable {

    private final ConnectionType connectionType;
    private final String macAddress;
    private final String connectionName;

    /**
     * Logs every field at debug level, the MAC address included, before storing them; the Parcel
     * constructor below stores without logging.
     */
    public Network(@NonNull ConnectionType connectionType, @Nullable String macAddress, @Nullable String connectionName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"Network:Network() with connectionType: " + connectionType +
                " macAddress: " + macAddress +
                " connectionName: " + connectionName);

        this.connectionType = connectionType;
        this.macAddress = macAddress;
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public boolean equals(Object obj) {
        Network other = (Network)obj;
        if (other == null) {
            return false;
        }

        if (connectionName == null) {
            //We don't have a connection name to compare, they are not equal.
            return false;
        }
        // A null name on the other side makes equalsIgnoreCase return false, so two networks match
        // only when both names are present and agree regardless of case.
        return connectionName.equalsIgnoreCase(other.connectionName);
    }

    /**
     * Calculates a hash code value for the object.
     * @return The hash value.
     */
    @Override
    public int hashCode() {
        // Only the connection name is hashed, folded per character to match equalsIgnoreCase.
        if (connectionName == null) {
            return 0;
        }
        // Example: "Ab" and "aB" both fold to 97 then 98, giving 31*97+98 = 3105, so names that
        // equals treats as the same also hash the same.
        int hash = 0;
        for (int i = 0; i < connectionName.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(connectionName.charAt(i)));
        }
        return hash;
    }

    @Override
    public String toString() {
        return "Network{" +
                "connectionType=" + connectionType +
                ", macAddress='" + macAddress + '\'' +
                ", connectionName='" + connectionName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The three strings are written in a fixed order that the Parcel constructor reads back
        // one by one; reordering either side shifts every field.
        dest.writeString(connectionType.getId());
        dest.writeString(macAddress);
        dest.writeString(connectionName);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    public Network(Parcel in) {
        this.connectionType = ConnectionType.valueOf(in.readString());
        this.macAddress = in.readString();
        this.connectionName = in.readString();

    }
}
