/*
 * Immutable record of the local number, the other side's number and the type of the last message,
 * exposing only the local number and whether it is set.
 */
package app.groups;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.solvidor.messaging.netwotk.eMessageType;

public class LastMessageInfo {
    private final String myNumber;
    private final String otherSideNumber;
    private final eMessageType lastMessageType;

    public LastMessageInfo(String myNumber, String otherSideNumber, eMessageType lastMessageType) {
        this.myNumber = myNumber;
        this.otherSideNumber = otherSideNumber;
        this.lastMessageType = lastMessageType;
    }

    /**
     * For when only the remote party is known: the local number is empty, so hasMyNumber returns
     * false, and the type is UNKNOWN.
     */
    public static LastMessageInfo ofOtherSide(@NonNull String otherSideNumber) {
        return new LastMessageInfo("", otherSideNumber, eMessageType.UNKNOWN);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both count as no number.
     */
    public boolean hasMyNumber() {
        return !TextUtils.isEmpty(myNumber);
    }

    public String getMyNumber() {
        return myNumber;
    }

    @Override
    public String toString() {
        return "LastMessageInfoResponse{" +
                "myNumber='" + myNumber + '\'' +
                ", otherSideNumber='" + otherSideNumber + '\'' +
                ", lastMessageType=" + lastMessageType +
                '}';
    }
}
