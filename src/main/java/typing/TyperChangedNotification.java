package typing;

/**
 * Event on the app's bus: someone started or stopped typing in the conversation with this
 * address (a number, or a group id).
 */
public class TyperChangedNotification {

    private final String address;

    public TyperChangedNotification(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "TyperChangedNotification(address=" + address + ")";
    }
}
