/*
 * Wraps a NewsFile so Android can pass it through a Parcel, using Parceler's identity-tracking
 * format. writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the
 * static write and read, which other wrappers can also call with a shared collection so an object
 * met twice is written once and restored as one instance. Each record is an identity int, then
 * filePath, videoThumbURL and a flag-prefixed type, and read must consume them in exactly this
 * order.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewsFile$$Parcelable implements Parcelable, ParcelWrapper<NewsFile> {

    /**
     * The wrapped model, returned unchanged by getParcel.
     */
    private NewsFile newsFile$$0;
    public static final Creator<NewsFile$$Parcelable> CREATOR = new Creator<NewsFile$$Parcelable>() {
        public NewsFile$$Parcelable createFromParcel(Parcel parcel$$12) {
            return new NewsFile$$Parcelable(read(parcel$$12, new IdentityCollection()));
        }

        public NewsFile$$Parcelable[] newArray(int size) {
            return new NewsFile$$Parcelable[size];
        }

    };

    public NewsFile$$Parcelable(NewsFile newsFile$$2) {
        newsFile$$0 = newsFile$$2;
    }

    public void writeToParcel(Parcel parcel$$7, int flags) {
        write(newsFile$$0, parcel$$7, flags, new IdentityCollection());
    }

    public static void write(NewsFile newsFile$$3, Parcel parcel$$8, int flags, IdentityCollection identityMap$$5) {
        // getKey gives -1 when this object has not yet been written with this collection; any
        // other value means it was, and only that id is written as a back-reference.
        int identity$$10 = identityMap$$5.getKey(newsFile$$3);
        if (identity$$10 != -1) {
            parcel$$8.writeInt(identity$$10);
        } else {
            parcel$$8.writeInt(identityMap$$5.put(newsFile$$3));
            parcel$$8.writeString(newsFile$$3.getFilePath());
            parcel$$8.writeString(newsFile$$3.getVideoThumbURL());
            // A nullable Integer is written as a flag: -1 alone for null, or 1 followed by the
            // value, so type 3 writes 1 then 3.
            if (newsFile$$3.getType() == null) {
                parcel$$8.writeInt(-1);
            } else {
                parcel$$8.writeInt(1);
                parcel$$8.writeInt(newsFile$$3.getType().intValue());
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public NewsFile getParcel() {
        return newsFile$$0;
    }

    public static NewsFile read(Parcel parcel$$9, IdentityCollection identityMap$$6) {
        int identity$$9 = parcel$$9.readInt();
        if (identityMap$$6.containsKey(identity$$9)) {
            if (identityMap$$6.isReserved(identity$$9)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (NewsFile) identityMap$$6.get(identity$$9);
        }
        // The slot is reserved before any field is read, so a nested read that reaches this object
        // again finds it reserved and stops with the loop exception.
        int identity$$10 = identityMap$$6.reserve();
        NewsFile newsFile$$1 = new NewsFile();
        identityMap$$6.put(identity$$10, newsFile$$1);
        newsFile$$1.setFilePath(parcel$$9.readString());
        newsFile$$1.setVideoThumbURL(parcel$$9.readString());
        // The first readInt is the flag, and a second int is read only when the flag is
        // non-negative, so null consumes one int and a set type consumes two.
        Integer value = (parcel$$9.readInt() < 0) ? null : Integer.valueOf(parcel$$9.readInt());
        newsFile$$1.setType(value);
        // Registers the finished object under the id taken from the parcel, so later
        // back-references to that id return this same instance.
        identityMap$$6.put(identity$$9, newsFile$$1);
        return newsFile$$1;
    }

}
