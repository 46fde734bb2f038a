package typing;

import androidx.annotation.NonNull;

/**
 * Someone started or stopped typing; the address is the conversation (a group id or a number).
 */
public class TyperChangedNotification {

    private final String address;

    public TyperChangedNotification(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @NonNull
    @Override
    public String toString() {
        return "TyperChangedNotification(address=" + address + ")";
    }
}
