package utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Small list helpers used by the meetings screens and synchronizers. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> List<T> wrapInList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static <T> T firstOf(List<T> list) {
        return list.get(0);
    }

    public static <T> T first(Collection<T> collection) {
        return collection.iterator().next();
    }

    public static <T> List<T> copyOf(Collection<T> collection) {
        return new ArrayList<>(collection);
    }

    /** The items of from that are not in remove, in from's order. */
    public static <T> List<T> minus(List<T> from, Collection<T> remove) {
        List<T> result = new ArrayList<>(from);
        result.removeAll(remove);
        return result;
    }

    /** Sorts the list in place in the natural order of its items. */
    public static <T> void sort(List<T> list) {
        list.sort(null);
    }
}
