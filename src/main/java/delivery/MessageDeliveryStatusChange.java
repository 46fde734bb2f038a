package delivery;

import java.util.Set;

import app.groups.DeliveryStatusChange;

/**
 * Event on the app's bus: the delivery state of these messages changed.
 */
public class MessageDeliveryStatusChange {

    private final Set<DeliveryStatusChange> changes;

    public MessageDeliveryStatusChange(Set<DeliveryStatusChange> changes) {
        this.changes = changes;
    }

    @Override
    public String toString() {
        return "MessageDeliveryStatusChange(changes=" + changes + ")";
    }
}
