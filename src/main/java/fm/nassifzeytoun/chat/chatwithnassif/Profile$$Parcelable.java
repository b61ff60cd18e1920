/*
 * Writes a friend profile's ten fields to a Parcel and reads them back in the same order. Strings
 * go directly, and each Integer or Boolean goes as a presence flag followed by its value. Like the
 * other wrappers, it offers static read and write over a shared IdentityCollection for nesting,
 * plus CREATOR and writeToParcel for use on its own. An instance already written in the pass is
 * sent as its key alone.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Profile$$Parcelable
    implements Parcelable, ParcelWrapper<Profile>
{

    /**
     * The wrapped profile, which getParcel returns and writeToParcel writes.
     */
    private Profile profile$$0;
    public final static Creator<Profile$$Parcelable> CREATOR = new Creator<Profile$$Parcelable>() {

        @Override
        public Profile$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh collection for each top-level read, so keys from another parcel never match.
            return new Profile$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$$Parcelable[] newArray(int size) {
            return new Profile$$Parcelable[(size)] ;
        }

    };

    public Profile$$Parcelable(Profile wrapped) {
        profile$$0 = wrapped;
    }

    public static Profile read(Parcel parcel$$0, IdentityCollection identitycollection$$0) {
        int int$$0 = parcel$$0 .readInt();
        // An unknown key means this profile's fields follow in the parcel.
        if (!identitycollection$$0 .containsKey(int$$0)) {
            Profile profile$$1;
            int $$$$1 = identitycollection$$0 .reserve();
            profile$$1 = new Profile();
            // Registered before any field is read, so a back-reference to this key resolves to
            // this object.
            identitycollection$$0 .put($$$$1, profile$$1);
            // Reads alternate strings and flagged values in exactly the sequence write uses.
            // Adding or moving a field on one side only shifts every later value.
            profile$$1 .setFriendGuid(parcel$$0 .readString());
            // For friendId, -1 alone yields null, and 1 then 42 yields 42.
            profile$$1 .setFriendId(((parcel$$0 .readInt())<0)?((Integer)null):Integer.valueOf(parcel$$0 .readInt()));
            profile$$1 .setFriendXmppJid(parcel$$0 .readString());
            profile$$1 .setSubscriberType(((parcel$$0 .readInt())<0)?((Integer)null):Integer.valueOf(parcel$$0 .readInt()));
            profile$$1 .setImagePath(parcel$$0 .readString());
            // A flag of 1 then 0 yields false, and any second int other than 1 also reads as
            // false.
            profile$$1 .setIsBlocked(((parcel$$0 .readInt())<0)?((Boolean)null):Boolean.valueOf((parcel$$0 .readInt())==1));
            profile$$1 .setFullName(parcel$$0 .readString());
            profile$$1 .setIsFriend(((parcel$$0 .readInt())<0)?((Boolean)null):Boolean.valueOf((parcel$$0 .readInt())==1));
            profile$$1 .setImageThumbNailPath(parcel$$0 .readString());
            profile$$1 .setIsMuted(((parcel$$0 .readInt())<0)?((Boolean)null):Boolean.valueOf((parcel$$0 .readInt())==1));
            identitycollection$$0 .put(int$$0, profile$$1);
            return profile$$1;
        } else {
            // A still-reserved key has no usable object yet, so reading stops with an exception.
            if (identitycollection$$0 .isReserved(int$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Profile)identitycollection$$0 .get(int$$0));
        }
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(profile$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(Profile profile$$2, Parcel parcel$$2, int flags, IdentityCollection identitycollection$$2) {
        int $$$$2 = identitycollection$$2 .getKey(profile$$2);
        if ($$$$2 == -1) {
            // Key first, then fields, because read expects the key before anything else.
            parcel$$2 .writeInt(identitycollection$$2 .put(profile$$2));
            parcel$$2 .writeString(profile$$2 .getFriendGuid());
            if (profile$$2 .getFriendId() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(profile$$2 .getFriendId());
            }
            parcel$$2 .writeString(profile$$2 .getFriendXmppJid());
            if (profile$$2 .getSubscriberType() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(profile$$2 .getSubscriberType());
            }
            parcel$$2 .writeString(profile$$2 .getImagePath());
            // Same three-way scheme as the numbers: null is -1, true is 1,1 and false is 1,0.
            if (profile$$2 .getIsBlocked() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(profile$$2 .getIsBlocked()?1 :0);
            }
            parcel$$2 .writeString(profile$$2 .getFullName());
            if (profile$$2 .getIsFriend() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(profile$$2 .getIsFriend()?1 :0);
            }
            parcel$$2 .writeString(profile$$2 .getImageThumbNailPath());
            if (profile$$2 .getIsMuted() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(profile$$2 .getIsMuted()?1 :0);
            }
        } else {
            // Only the key is sent for a repeat, so read returns the instance it already built.
            parcel$$2 .writeInt($$$$2);
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public Profile getParcel() {
        return profile$$0;
    }

}
