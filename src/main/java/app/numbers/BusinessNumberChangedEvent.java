package app.numbers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Posted on the app bus when the user's business numbers change; keeps copies of the numbers
 * before and after.
 */
public class BusinessNumberChangedEvent {
    private final Set<String> previousNumbers;
    private final Set<String> currentNumbers;

    public BusinessNumberChangedEvent(Collection<String> previousNumbers, Collection<String> currentNumbers) {
        this.previousNumbers = previousNumbers == null ? new HashSet<>() : new HashSet<>(previousNumbers);
        this.currentNumbers = currentNumbers == null ? new HashSet<>() : new HashSet<>(currentNumbers);
    }

    /** The numbers that were there before and are gone now. */
    public Set<String> getRemovedNumbers() {
        Set<String> removed = new HashSet<>(previousNumbers);
        removed.removeAll(currentNumbers);
        return removed;
    }

    public boolean hasRemovedNumbers() {
        return !getRemovedNumbers().isEmpty();
    }

    @Override
    public String toString() {
        return "BusinessNumberChangedEvent{previous=" + previousNumbers + ", current=" + currentNumbers + "}";
    }
}
