/*
 * Lets a Medium travel through an Android Parcel by writing its eleven fields in a fixed order and
 * reading them back in that same order. The CREATOR and writeToParcel each start a fresh
 * IdentityCollection, while the static read and write take one from the caller, so an enclosing
 * object can share it; an instance already seen in the same pass is written as just its identity
 * number and read back as that same object.
 */
package fm.nassifzeytoun.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Medium$$Parcelable
    implements Parcelable, ParcelWrapper<Medium>
{

    private Medium medium;
    public static final android.os.Parcelable.Creator<Medium$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Medium$$Parcelable>() {

        public Medium$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Medium$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Medium$$Parcelable[] newArray(int i)
        {
            return new Medium$$Parcelable[i];
        }

    };

    public Medium$$Parcelable(Medium medium)
    {
        this.medium = medium;
    }

    /**
     * Reads the identity number first. A known, finished identity returns the cached Medium. A
     * reserved identity means that object is still being built, so the stream refers back into
     * itself and reading stops with an exception.
     */
    public static Medium read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Medium)identityMap.get(identity);
            }
        }
        // The placeholder reservation is stored before the fields are read and is replaced by the
        // real identity at the end, which is how the reserved check above spots a loop.
        int reservation = identityMap.reserve();
        Medium medium = new Medium();
        identityMap.put(reservation, medium);
        medium.setTimeStamp(parcel.readString());
        medium.setlocalthumbUrl(parcel.readString());
        medium.setFileName(parcel.readString());
        medium.setFileSize(parcel.readString());
        medium.setCompressedLink(parcel.readString());
        medium.setLocalPath(parcel.readString());
        medium.setLength(parcel.readString());
        medium.setId(parcel.readString());
        // Type crosses the parcel as an int, and setType turns it back into the decimal string
        // that Medium keeps; for example, 3 becomes "3".
        medium.setType(parcel.readInt());
        medium.setThumbUrl(parcel.readString());
        medium.setUrl(parcel.readString());
        identityMap.put(identity, medium);
        return medium;
    }

    /**
     * getKey gives -1 for an instance not yet written, and then put assigns a new identity. The
     * field writes below must stay in exactly the order that read consumes them.
     */
    public static void write(Medium medium, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap.getKey(medium);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(medium));
            parcel.writeString(medium.getTimeStamp());
            parcel.writeString(medium.getlocalthumbUrl());
            parcel.writeString(medium.getFileName());
            parcel.writeString(medium.getFileSize());
            parcel.writeString(medium.getCompressedLink());
            parcel.writeString(medium.getLocalPath());
            parcel.writeString(medium.getLength());
            parcel.writeString(medium.getId());
            parcel.writeInt(medium.getType());
            parcel.writeString(medium.getThumbUrl());
            parcel.writeString(medium.getUrl());
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public Medium getParcel()
    {
        return medium;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(medium, parcel, i, new IdentityCollection());
    }

}
