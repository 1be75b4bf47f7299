/*
 * Serializes and parses the cache-entry object zzdl, which carries an int and a
 * ParcelFileDescriptor under ids 1 and 2. The reader loops over headers up to the recorded end,
 * skips unknown ids, and rejects overreads. The Parcelable.Creator overrides delegate to the typed
 * methods.
 */
package lornevia.theme;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.internal.zzdl;

public class CacheEntryCreator
        implements Parcelable.Creator {
    public static void writeCacheEntry(zzdl entry, Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, entry.a);
        // Field 2 is taken from c() rather than a field, and is written with the caller's flags so
        // descriptor-writing options pass through.
        ParcelWriter.writeParcelable(parcel, 2, entry.c(), flags, false);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    /**
     * versionCode defaults to 0 and the descriptor to null when their ids are absent.
     */
    public zzdl readCacheEntry(Parcel parcel) {
        int versionCode = 0;
        int end = ParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor descriptor = null;
        // Ids may appear in any order; unknown ones are skipped by size.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    descriptor = ParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            }
        }
        // A position other than end means the last field read past, or stopped short of, its
        // declared size.
        if (parcel.dataPosition() != end) {
            throw new ParcelParseException("Overread allowed size end=" + end, parcel);
        }
        // The descriptor may be null here, so zzdl must accept a missing descriptor.
        return new zzdl(versionCode, descriptor);
    }

    public zzdl[] newCacheEntryArray(int size) {
        return new zzdl[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readCacheEntry(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newCacheEntryArray(size);
    }
}
