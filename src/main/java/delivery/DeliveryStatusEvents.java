package delivery;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.groups.DeliveryStatusChange;

/**
 * Posted on the app bus once a synced bulk is stored: the delivery status changes it held.
 */
public class DeliveryStatusEvents {

    private final Set<DeliveryStatusChange> changes;

    private DeliveryStatusEvents(Set<DeliveryStatusChange> changes) {
        this.changes = changes;
    }

    public static DeliveryStatusEvents create(@NonNull Set<DeliveryStatusChange> changes) {
        return new DeliveryStatusEvents(Collections.unmodifiableSet(new HashSet<>(changes)));
    }

    public Set<DeliveryStatusChange> getChanges() {
        return changes;
    }
}
