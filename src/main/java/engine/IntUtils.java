/*
 * Decrements an int, throwing NullPointerException instead of returning -1 for zero.
 */
package engine;

public final class IntUtils {

    public static int decrement(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

}
