package lornevia.theme;

import android.os.Parcel;

/**
 * A parcel did not hold the object layout its reader expected.
 */
public class ParcelParseException extends RuntimeException {
    public ParcelParseException(String message, Parcel parcel) {
        super(message + " (parcel position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
    }
}
