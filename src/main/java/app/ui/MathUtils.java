package app.ui;

/**
 * Small static helpers.
 */
public abstract class MathUtils {

    public static float multiplyAdd(float fValue, float fArg1, float fArg2, float fArg3) {
        return (fValue * fArg1 * fArg2) + fArg3;
    }

    public static int decrementChecked(int iValue) {
        if (iValue != 0) {
            return iValue - 1;
        }
        // Throwing null raises a NullPointerException when the value is zero.
        throw null;
    }
}
