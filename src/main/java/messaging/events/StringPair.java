/*
 * Immutable pair of two strings. The order of the constructor assignments has no effect, and nulls
 * are kept as given.
 */
package messaging.events;

public class StringPair {
    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.second = second;
        this.first = first;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
