package arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies of arrays with elements added or taken out; the given arrays are left as they are.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    /**
     * A copy of the array with the element added at its end.
     */
    public static <T> T[] append(T[] array, T element) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    /**
     * A copy of the array without every element equal to one of the given ones.
     */
    public static <T> T[] removeElements(T[] array, T[] toRemove) {
        List<T> removed = Arrays.asList(toRemove);
        List<T> kept = new ArrayList<>();
        for (T element : array) {
            if (!removed.contains(element)) {
                kept.add(element);
            }
        }
        return kept.toArray(Arrays.copyOf(array, 0));
    }
}
