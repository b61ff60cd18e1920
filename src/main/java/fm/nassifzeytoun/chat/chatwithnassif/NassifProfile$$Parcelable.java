/*
 * Carries a profile bundle through a Parcel: a subscription flag, a nested profile and a watermark
 * URL string. It is used on its own through CREATOR and writeToParcel. It is also nested inside
 * the response wrapper through the static read and write, which take a shared IdentityCollection.
 * The nested profile goes through the profile wrapper in the same pass.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NassifProfile$$Parcelable
    implements Parcelable, ParcelWrapper<NassifProfile>
{

    private NassifProfile nassifProfile$$0;
    public final static Creator<NassifProfile$$Parcelable> CREATOR = new Creator<NassifProfile$$Parcelable>() {

        @Override
        public NassifProfile$$Parcelable createFromParcel(Parcel parcel) {
            return new NassifProfile$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public NassifProfile$$Parcelable[] newArray(int size) {
            return new NassifProfile$$Parcelable[(size)] ;
        }

    };

    public NassifProfile$$Parcelable(NassifProfile wrapped) {
        nassifProfile$$0 = wrapped;
    }

    public static NassifProfile read(Parcel parcel$$0, IdentityCollection identitycollection$$0) {
        int int$$0 = parcel$$0 .readInt();
        if (!identitycollection$$0 .containsKey(int$$0)) {
            NassifProfile nassifProfile$$1;
            int $$$$1 = identitycollection$$0 .reserve();
            nassifProfile$$1 = new NassifProfile();
            identitycollection$$0 .put($$$$1, nassifProfile$$1);
            // Booleans use two ints: -1 alone for null, otherwise 1 followed by 1 for true or 0
            // for false, so the pair 1,0 reads back as false.
            nassifProfile$$1 .setIsSubscribed(((parcel$$0 .readInt())<0)?((Boolean)null):Boolean.valueOf((parcel$$0 .readInt())==1));
            // The nested read shares the collection, so the profile's key is looked up in the same
            // table as this object's key.
            nassifProfile$$1 .setProfile(Profile$$Parcelable.read(parcel$$0, identitycollection$$0));
            nassifProfile$$1 .setWaterMarkURL(parcel$$0 .readString());
            // Also stored under the key read from the parcel, which is the number that later
            // back-references carry.
            identitycollection$$0 .put(int$$0, nassifProfile$$1);
            return nassifProfile$$1;
        } else {
            if (identitycollection$$0 .isReserved(int$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((NassifProfile)identitycollection$$0 .get(int$$0));
        }
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(nassifProfile$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(NassifProfile nassifProfile$$2, Parcel parcel$$2, int flags, IdentityCollection identitycollection$$2) {
        int $$$$2 = identitycollection$$2 .getKey(nassifProfile$$2);
        if ($$$$2 == -1) {
            // put returns the new key for this instance. It is written first so the reader can
            // register the object under the same number.
            parcel$$2 .writeInt(identitycollection$$2 .put(nassifProfile$$2));
            if (nassifProfile$$2 .getIsSubscribed() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(nassifProfile$$2 .getIsSubscribed()?1 :0);
            }
            Profile$$Parcelable.write(nassifProfile$$2 .getProfile(), parcel$$2, flags, identitycollection$$2);
            parcel$$2 .writeString(nassifProfile$$2 .getWaterMarkURL());
        } else {
            // Already written in this pass, so only its key goes out, and read returns the
            // existing instance for it.
            parcel$$2 .writeInt($$$$2);
        }
    }

    public int describeContents() {
        return 0;
    }

    public NassifProfile getParcel() {
        return nassifProfile$$0;
    }

}
