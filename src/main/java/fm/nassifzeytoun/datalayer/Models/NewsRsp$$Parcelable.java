/*
 * Parcels a NewsRsp in Parceler's identity format, writing only its news item list, so after read
 * Message and Response are null. The list is written as a size int, or -1 for a null list,
 * followed by each NewsItem through NewsItem$$Parcelable with the same IdentityCollection, so an
 * item that appears twice is written once and restored as one shared instance. read rebuilds the
 * list in the same order.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewsRsp$$Parcelable implements Parcelable, ParcelWrapper<NewsRsp> {

    private NewsRsp newsRsp$$0;
    public static final Creator<NewsRsp$$Parcelable> CREATOR = new Creator<NewsRsp$$Parcelable>() {
        public NewsRsp$$Parcelable createFromParcel(Parcel parcel$$25) {
            return new NewsRsp$$Parcelable(read(parcel$$25, new IdentityCollection()));
        }

        public NewsRsp$$Parcelable[] newArray(int size) {
            return new NewsRsp$$Parcelable[size];
        }

    };

    public NewsRsp$$Parcelable(NewsRsp newsRsp$$2) {
        newsRsp$$0 = newsRsp$$2;
    }

    public void writeToParcel(Parcel parcel$$18, int flags) {
        write(newsRsp$$0, parcel$$18, flags, new IdentityCollection());
    }

    public static void write(NewsRsp newsRsp$$3, Parcel parcel$$19, int flags, IdentityCollection identityMap$$5) {
        int identity$$30 = identityMap$$5.getKey(newsRsp$$3);
        if (identity$$30 != -1) {
            parcel$$19.writeInt(identity$$30);
        } else {
            parcel$$19.writeInt(identityMap$$5.put(newsRsp$$3));
            // -1 marks a null list; an empty list writes 0 and no items, so the two stay distinct.
            if (newsRsp$$3.getNewsItems() == null) {
                parcel$$19.writeInt(-1);
            } else {
                parcel$$19.writeInt(newsRsp$$3.getNewsItems().size());
                // Passing the shared identityMap makes repeated items in the list come out as
                // back-references.
                for (NewsItem newsItem$$0 : newsRsp$$3.getNewsItems()) {
                    NewsItem$$Parcelable.write(newsItem$$0, parcel$$19, flags, identityMap$$5);
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public NewsRsp getParcel() {
        return newsRsp$$0;
    }

    public static NewsRsp read(Parcel parcel$$20, IdentityCollection identityMap$$6) {
        int identity$$29 = parcel$$20.readInt();
        if (identityMap$$6.containsKey(identity$$29)) {
            if (identityMap$$6.isReserved(identity$$29)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (NewsRsp) identityMap$$6.get(identity$$29);
        }
        int identity$$30 = identityMap$$6.reserve();
        NewsRsp newsRsp$$1 = new NewsRsp();
        identityMap$$6.put(identity$$30, newsRsp$$1);
        ArrayList<NewsItem> newsItems;
        int size$$1 = parcel$$20.readInt();
        // A negative size restores a null list, while 0 gives an empty ArrayList.
        if (size$$1 < 0) {
            newsItems = null;
        } else {
            // Each NewsItem$$Parcelable.read consumes exactly one item record, so the loop count
            // must equal the size that write emitted.
            newsItems = new ArrayList<NewsItem>(size$$1);
            for (int i = 0; i < size$$1; i++) {
                NewsItem inner$$1 = NewsItem$$Parcelable.read(parcel$$20, identityMap$$6);
                newsItems.add(inner$$1);
            }
        }
        newsRsp$$1.setNewsItems(newsItems);
        // Registers the finished response under its parcel id for any later back-reference.
        identityMap$$6.put(identity$$29, newsRsp$$1);
        return newsRsp$$1;
    }

}
