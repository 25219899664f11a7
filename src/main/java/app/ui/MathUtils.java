package app.ui;

/**
 * Small static helpers.
 */
public abstract class MathUtils {

    public static float multiplyAdd(float a, float b, float c, float d) {
        return (a * b * c) + d;
    }

    public static int decrementChecked(int value) {
        if (value != 0) {
            return value - 1;
        }
        // Throwing null raises a NullPointerException when the value is zero.
        throw null;
    }
}
