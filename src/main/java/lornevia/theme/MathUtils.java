/*
 * Clamps an int or a float into the inclusive range from low to high; for example, clamp(15, 0,
 * 10) returns 10 and clamp(-3, 0, 10) returns 0.
 */
package lornevia.theme;

public class MathUtils {
    public static int clamp(int value, int low, int high) {
        return value < low ? low : (value > high ? high : value);
    }

    static float clamp(float value, float low, float high) {
        if (value < low) {
            value = low;
        } else if (value > high) {
            value = high;
        }

        return value;
    }
}
