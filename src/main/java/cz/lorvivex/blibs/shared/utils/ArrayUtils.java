/*
 * Array lookup helper whose search compares with Objects.equals, so a null value matches the first
 * null element, and an empty array gives -1.
 */
package cz.lorvivex.blibs.shared.utils;

import java.util.Objects;

public final class ArrayUtils {

    /**
     * Index of the first element equal to value, or -1.
     */
    public static <T> int search(T[] array, T value) {
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], value)) return i;
        }
        return -1;
    }

    private ArrayUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
