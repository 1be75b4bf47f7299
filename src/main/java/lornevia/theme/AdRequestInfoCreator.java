/*
 * Serializes and parses the request-info object zzdy as a self-describing parcel. writeAdRequest
 * wraps eighteen id-tagged fields in an object header. readAdRequest walks headers until the
 * recorded end, assigns each known id to a local, and builds the object from them. The
 * createFromParcel and newArray overrides route the Parcelable.Creator contract to these typed
 * methods.
 */
package lornevia.theme;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzdy;
import com.google.android.gms.internal.zzfj;

import java.util.ArrayList;

public class AdRequestInfoCreator
        implements Parcelable.Creator {
    /**
     * Field ids written here must match the case labels in readAdRequest; changing an id on one
     * side only makes the reader assign values to the wrong constructor argument or skip them.
     */
    public static void writeAdRequest(zzdy request, Parcel parcel, int flags) {
        // The returned position is where finishObjectHeader later records the total size, so both
        // calls must bracket every field write.
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, request.a);
        ParcelWriter.writeLong(parcel, 2, request.b);
        ParcelWriter.writeBundle(parcel, 3, request.c, false);
        ParcelWriter.writeInt(parcel, 4, request.d);
        ParcelWriter.writeStringList(parcel, 5, request.e, false);
        ParcelWriter.writeBoolean(parcel, 6, request.f);
        ParcelWriter.writeInt(parcel, 7, request.g);
        ParcelWriter.writeBoolean(parcel, 8, request.h);
        ParcelWriter.writeString(parcel, 9, request.i, false);
        // Nested parcelables receive the caller's flags, so write-mode flags propagate into them.
        ParcelWriter.writeParcelable(parcel, 10, request.j, flags, false);
        ParcelWriter.writeParcelable(parcel, 11, request.k, flags, false);
        ParcelWriter.writeString(parcel, 12, request.l, false);
        ParcelWriter.writeBundle(parcel, 13, request.m, false);
        ParcelWriter.writeBundle(parcel, 14, request.n, false);
        ParcelWriter.writeStringList(parcel, 15, request.o, false);
        ParcelWriter.writeString(parcel, 16, request.p, false);
        ParcelWriter.writeString(parcel, 17, request.q, false);
        ParcelWriter.writeBoolean(parcel, 18, request.r);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    /**
     * Any field missing from the parcel keeps its initial value below (0, 0L, false or null), so
     * an older writer that omits trailing ids still parses.
     */
    public zzdy readAdRequest(Parcel parcel) {
        // The returned end offset bounds the loop; every field read must stay inside it.
        int end = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        long birthdayTime = 0L;
        Bundle networkExtras = null;
        int gender = 0;
        ArrayList<String> keywords = null;
        boolean isTestDevice = false;
        int childDirectedTag = 0;
        boolean manualImpressions = false;
        String publisherId = null;
        zzfj searchAdRequest = null;
        Location location = null;
        String contentUrl = null;
        Bundle customTargeting = null;
        Bundle categoryExclusions = null;
        ArrayList<String> neighboringUrls = null;
        String requestAgent = null;
        String callerInfo = null;
        boolean designedForFamilies = false;
        // Fields may arrive in any order, since each header carries its own id; a repeated id
        // simply overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                // Unknown ids are skipped by their recorded size rather than rejected, letting
                // newer writers add fields without breaking this reader.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    birthdayTime = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    networkExtras = ParcelReader.createBundle(parcel, header);
                    break;
                case 4:
                    gender = ParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    keywords = ParcelReader.createStringList(parcel, header);
                    break;
                case 6:
                    isTestDevice = ParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    childDirectedTag = ParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    manualImpressions = ParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    publisherId = ParcelReader.createString(parcel, header);
                    break;
                case 10:
                    searchAdRequest = ParcelReader.createParcelable(parcel, header, zzfj.CREATOR);
                    break;
                case 11:
                    location = ParcelReader.createParcelable(parcel, header, Location.CREATOR);
                    break;
                case 12:
                    contentUrl = ParcelReader.createString(parcel, header);
                    break;
                case 13:
                    customTargeting = ParcelReader.createBundle(parcel, header);
                    break;
                case 14:
                    categoryExclusions = ParcelReader.createBundle(parcel, header);
                    break;
                case 15:
                    neighboringUrls = ParcelReader.createStringList(parcel, header);
                    break;
                case 16:
                    requestAgent = ParcelReader.createString(parcel, header);
                    break;
                case 17:
                    callerInfo = ParcelReader.createString(parcel, header);
                    break;
                case 18:
                    // This case needs no break, being the last in the switch.
                    designedForFamilies = ParcelReader.readBoolean(parcel, header);
            }
        }
        // Ending anywhere but exactly at end means a field reader consumed more, or less, than the
        // header allowed; for example end=120 with the position at 124 throws here.
        if (parcel.dataPosition() != end) {
            throw new ParcelParseException("Overread allowed size end=" + end, parcel);
        }
        // Argument order must match the zzdy constructor exactly, since several neighbours share
        // types (three Strings, three Bundles, two lists) and a swap would still compile.
        return new zzdy(versionCode, birthdayTime, networkExtras, gender, keywords, isTestDevice, childDirectedTag, manualImpressions, publisherId, searchAdRequest, location, contentUrl, customTargeting, categoryExclusions, neighboringUrls, requestAgent, callerInfo, designedForFamilies);
    }

    /**
     * Used through newArray to size typed arrays when a list of these objects is unparcelled.
     */
    public zzdy[] newAdRequestArray(int size) {
        return new zzdy[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readAdRequest(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newAdRequestArray(size);
    }
}
