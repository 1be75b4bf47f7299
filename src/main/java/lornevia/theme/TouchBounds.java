/*
 * Holds a touch rectangle, a clip rectangle and a weight; equality and hashing use only the weight
 * and bounds, so clipBounds never affects them.
 */
package lornevia.theme;

import android.graphics.Rect;

public class TouchBounds {
    public Rect bounds = null;

    public Rect clipBounds = null;

    public float weight = 0;

    @Override
    public String toString() {
        return "p[" + weight + "]" + ((bounds != null) ? bounds.toShortString() : "");
    }

    @Override
    public boolean equals(Object object) {

        boolean result = false;
        if (object == null || object instanceof TouchBounds == false) {
            result = false;
        } else {
            TouchBounds other = (TouchBounds) object;

            if (this.weight != other.weight) {
                return false;
            }
            if (this.bounds == null && other.bounds != null) {
                return false;
            }
            if (this.bounds != null && other.bounds == null) {
                return false;
            }
            // Two null bounds with the same weight are equal.
            if (this.bounds == null && other.bounds == null) {
                result = true;
            } else {
                result = this.bounds.equals(other.bounds);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // A weight of zero hashes to 0 because 0.0f and -0.0f compare equal in equals but have
        // different bit patterns.
        int result = (weight == 0) ? 0 : Float.floatToIntBits(weight);
        return 31 * result + ((bounds != null) ? bounds.hashCode() : 0);
    }

}
