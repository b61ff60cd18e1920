/*
 * Parcels a NewsItem in Parceler's identity format, either alone through writeToParcel and CREATOR
 * or nested inside NewsRsp$$Parcelable, which passes in its own IdentityCollection so an item
 * shared within one parcel is written once. A record is an identity int, dateIn, the flag-prefixed
 * newsID and displayLevel, then shareText, description, title and thumbImageURL. read mirrors that
 * order field by field, so adding or reordering a field means changing write and read together.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewsItem$$Parcelable implements Parcelable, ParcelWrapper<NewsItem> {

    private NewsItem newsItem$$0;
    public static final Creator<NewsItem$$Parcelable> CREATOR = new Creator<NewsItem$$Parcelable>() {
        public NewsItem$$Parcelable createFromParcel(Parcel parcel$$12) {
            return new NewsItem$$Parcelable(read(parcel$$12, new IdentityCollection()));
        }

        public NewsItem$$Parcelable[] newArray(int size) {
            return new NewsItem$$Parcelable[size];
        }

    };

    public NewsItem$$Parcelable(NewsItem newsItem$$2) {
        newsItem$$0 = newsItem$$2;
    }

    public void writeToParcel(Parcel parcel$$7, int flags) {
        write(newsItem$$0, parcel$$7, flags, new IdentityCollection());
    }

    public static void write(NewsItem newsItem$$3, Parcel parcel$$8, int flags, IdentityCollection identityMap$$5) {
        // -1 means this is the first time the item is met in this collection; any other id means
        // it was already written earlier in the same parcel, and only the id goes out.
        int identity$$10 = identityMap$$5.getKey(newsItem$$3);
        if (identity$$10 != -1) {
            parcel$$8.writeInt(identity$$10);
        } else {
            parcel$$8.writeInt(identityMap$$5.put(newsItem$$3));
            parcel$$8.writeString(newsItem$$3.getDateIn());
            // Nullable Integers use a flag int: -1 for null, otherwise 1 and then the value, so
            // newsID 42 writes 1 then 42.
            if (newsItem$$3.getNewsID() == null) {
                parcel$$8.writeInt(-1);
            } else {
                parcel$$8.writeInt(1);
                parcel$$8.writeInt(newsItem$$3.getNewsID().intValue());
            }
            if (newsItem$$3.getDisplayLevel() == null) {
                parcel$$8.writeInt(-1);
            } else {
                parcel$$8.writeInt(1);
                parcel$$8.writeInt(newsItem$$3.getDisplayLevel().intValue());
            }
            parcel$$8.writeString(newsItem$$3.getShareText());
            parcel$$8.writeString(newsItem$$3.getDescription());
            parcel$$8.writeString(newsItem$$3.getTitle());
            parcel$$8.writeString(newsItem$$3.getThumbImageURL());
        }
    }

    public int describeContents() {
        return 0;
    }

    public NewsItem getParcel() {
        return newsItem$$0;
    }

    public static NewsItem read(Parcel parcel$$9, IdentityCollection identityMap$$6) {
        int identity$$9 = parcel$$9.readInt();
        if (identityMap$$6.containsKey(identity$$9)) {
            // A reserved id belongs to an object still being built, so meeting it again means the
            // data points back into an unfinished object and reading cannot go on.
            if (identityMap$$6.isReserved(identity$$9)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (NewsItem) identityMap$$6.get(identity$$9);
        }
        // Reserving and then storing the empty item before its fields are read marks it as in
        // progress for any nested read.
        int identity$$10 = identityMap$$6.reserve();
        NewsItem newsItem$$1 = new NewsItem();
        identityMap$$6.put(identity$$10, newsItem$$1);
        newsItem$$1.setDateIn(parcel$$9.readString());
        // The value is read only when the flag is non-negative, so a null newsID consumes one int
        // and a set one consumes two; the same holds for displayLevel below.
        Integer value = (parcel$$9.readInt() < 0) ? null : Integer.valueOf(parcel$$9.readInt());
        newsItem$$1.setNewsID(value);
        Integer value$$1 = (parcel$$9.readInt() < 0) ? null : Integer.valueOf(parcel$$9.readInt());
        newsItem$$1.setDisplayLevel(value$$1);
        newsItem$$1.setShareText(parcel$$9.readString());
        newsItem$$1.setDescription(parcel$$9.readString());
        newsItem$$1.setTitle(parcel$$9.readString());
        newsItem$$1.setThumbImageURL(parcel$$9.readString());
        // Stores the completed item under the id read from the parcel, the key that later
        // back-references use.
        identityMap$$6.put(identity$$9, newsItem$$1);
        return newsItem$$1;
    }

}
