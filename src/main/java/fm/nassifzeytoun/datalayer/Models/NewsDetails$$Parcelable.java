/*
 * Writes a NewsDetails into a Parcel and reads it back field by field, within Parceler's identity
 * scheme, where each object starts with an identity int. NewsById$$Parcelable calls read and write
 * directly with its own collection, while writeToParcel and CREATOR start new ones for a
 * standalone NewsDetails. After the identity the layout is dateIn, newsID, displayLevel,
 * shareText, description, title and thumbImageURL.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewsDetails$$Parcelable
    implements Parcelable, ParcelWrapper<NewsDetails>
{

    public static final Parcelable.Creator<NewsDetails$$Parcelable> CREATOR;

    private NewsDetails newsDetails$$0;

    public NewsDetails$$Parcelable(NewsDetails newsdetails)
    {
        newsDetails$$0 = newsdetails;
    }

    public static NewsDetails read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (NewsDetails)identityMap.get(identity);
            }
        }
        // Reserve a slot so nested references can resolve while this instance is being built
        int reservation = identityMap.reserve();
        NewsDetails newsdetails = new NewsDetails();
        identityMap.put(reservation, newsdetails);
        newsdetails.setDateIn(parcel.readString());
        // value serves both nullable Integers, and each branch assigns it before it is passed to a
        // setter.
        Integer value;
        // A negative marker means the value was written as null
        if (parcel.readInt() < 0)
        {
            value = null;
        } else
        {
            value = Integer.valueOf(parcel.readInt());
        }
        newsdetails.setNewsID(value);
        // The same marker scheme applies to displayLevel, which comes right after newsID in the
        // Parcel.
        if (parcel.readInt() < 0)
        {
            value = null;
        } else
        {
            value = Integer.valueOf(parcel.readInt());
        }
        newsdetails.setDisplayLevel(value);
        newsdetails.setShareText(parcel.readString());
        newsdetails.setDescription(parcel.readString());
        newsdetails.setTitle(parcel.readString());
        newsdetails.setThumbImageURL(parcel.readString());
        // Storing the object under the Parcel identity as well lets a later occurrence, written as
        // just this key, return the same instance.
        identityMap.put(identity, newsdetails);
        return newsdetails;
    }

    public static void write(NewsDetails newsdetails, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet written to this collection; any other key means
        // the object went out earlier, so only the key is written.
        int key = identityMap.getKey(newsdetails);
        if (key != -1)
        {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(newsdetails));
        parcel.writeString(newsdetails.getDateIn());
        // Each Integer takes one int when null (-1) or two when present (1, then the value).
        // Example: a newsID of 42 writes 1 and 42, and read sees 1, which is not negative, so it
        // reads 42; a null newsID writes only -1, and read returns null without using up a second
        // int.
        if (newsdetails.getNewsID() == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            parcel.writeInt(newsdetails.getNewsID().intValue());
        }
        if (newsdetails.getDisplayLevel() == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            parcel.writeInt(newsdetails.getDisplayLevel().intValue());
        }
        // Strings need no marker because writeString and readString carry null themselves; these
        // four must stay in the same order as the reads.
        parcel.writeString(newsdetails.getShareText());
        parcel.writeString(newsdetails.getDescription());
        parcel.writeString(newsdetails.getTitle());
        parcel.writeString(newsdetails.getThumbImageURL());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public NewsDetails getParcel()
    {
        return newsDetails$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(newsDetails$$0, parcel, i, new IdentityCollection());
    }

    static 
    {
        CREATOR = new Parcelable.Creator<NewsDetails$$Parcelable>() {

            @Override
            public NewsDetails$$Parcelable createFromParcel(Parcel parcel)
            {
                return new NewsDetails$$Parcelable(NewsDetails$$Parcelable.read(parcel, new IdentityCollection()));
            }

            @Override
            public NewsDetails$$Parcelable[] newArray(int i)
            {
                return new NewsDetails$$Parcelable[i];
            }

        };
    }
}
