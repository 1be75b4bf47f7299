/*
 * Serializes and parses the cache-request object zzdo, with eight id-tagged fields.
 * writeCacheRequest brackets them in an object header. readCacheRequest loops over headers up to
 * the recorded end, maps ids 1 to 8 onto locals, skips unknown ids and rejects overreads before
 * constructing the object. The Creator overrides forward to these methods.
 */
package lornevia.theme;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzdo;

public class CacheRequestCreator
        implements Parcelable.Creator {
    /**
     * Ids here must match the case labels in readCacheRequest.
     */
    public static void writeCacheRequest(zzdo request, Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, request.a);
        ParcelWriter.writeString(parcel, 2, request.b, false);
        ParcelWriter.writeLong(parcel, 3, request.c);
        ParcelWriter.writeString(parcel, 4, request.d, false);
        ParcelWriter.writeString(parcel, 5, request.e, false);
        ParcelWriter.writeString(parcel, 6, request.f, false);
        ParcelWriter.writeBundle(parcel, 7, request.g, false);
        ParcelWriter.writeBoolean(parcel, 8, request.h);
        // Records the size of everything written since beginObjectHeader.
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    /**
     * Absent ids leave their defaults: 0 for the ints and long, null for the strings and bundle,
     * false for the boolean.
     */
    public zzdo readCacheRequest(Parcel parcel) {
        boolean enabled = false;
        int end = ParcelReader.validateObjectHeader(parcel);
        String url = null;
        long timestamp = 0L;
        String title = null;
        String summary = null;
        String tag = null;
        Bundle extras = null;
        int versionCode = 0;
        // Ids may arrive in any order, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                // Skipping by recorded size keeps this reader compatible with writers that add
                // fields.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    url = ParcelReader.createString(parcel, header);
                    break;
                case 3:
                    timestamp = ParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    title = ParcelReader.createString(parcel, header);
                    break;
                case 5:
                    summary = ParcelReader.createString(parcel, header);
                    break;
                case 6:
                    tag = ParcelReader.createString(parcel, header);
                    break;
                case 7:
                    extras = ParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    // Last case, so no break is needed.
                    enabled = ParcelReader.readBoolean(parcel, header);
            }
        }
        // Reaching any position other than end means a field reader consumed the wrong number of
        // bytes.
        if (parcel.dataPosition() != end) {
            throw new ParcelParseException("Overread allowed size end=" + end, parcel);
        }
        // Four String arguments sit next to each other, so reordering them would still compile but
        // scramble the values.
        return new zzdo(versionCode, url, timestamp, title, summary, tag, extras, enabled);
    }

    /**
     * Backs newArray for typed array creation.
     */
    public zzdo[] newCacheRequestArray(int size) {
        return new zzdo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readCacheRequest(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newCacheRequestArray(size);
    }
}
