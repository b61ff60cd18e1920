/*
 * Serializes a NewsById, its NewsDetails and its list of NewsFile objects into a Parcel and back.
 * One IdentityCollection is shared across the nested calls, so an object met twice is written once
 * and read back as the same instance. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so this sharing holds only within one Parcel write or read. The layout is
 * the identity int, the NewsDetails, the list size (-1 for null), then each NewsFile.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Carries a NewsById through a Parcel. Each object starts with an identity int; when identityMap.getKey
 * returns a key other than -1, only that key is written and the fields are skipped.
 */
public class NewsById$$Parcelable
    implements Parcelable, ParcelWrapper<NewsById>
{

    public static final Parcelable.Creator<NewsById$$Parcelable> CREATOR;

    private NewsById newsById$$0;

    public NewsById$$Parcelable(NewsById newsbyid)
    {
        newsById$$0 = newsbyid;
    }

    public static NewsById read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // A known identity returns the instance already built for it; the ParcelerRuntimeException
        // path covers an identity whose slot is still marked as reserved.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (NewsById)identityMap.get(identity);
            }
        }
        // Reserve a slot so nested references can resolve while this instance is being built
        int reservation = identityMap.reserve();
        NewsById newsbyid = new NewsById();
        identityMap.put(reservation, newsbyid);
        newsbyid.setNews(NewsDetails$$Parcelable.read(parcel, identityMap));
        // A size of -1 marks a null list, as written by write; a size of 0 gives an empty list.
        int size = parcel.readInt();
        ArrayList<NewsFile> newsFiles;
        NewsFile newsfile;
        if (size < 0)
        {
            newsFiles = null;
        } else
        {
            newsFiles = new ArrayList<>(size);
            for (int j = 0; j < size; j++)
            {
                newsfile = NewsFile$$Parcelable.read(parcel, identityMap);
                newsFiles.add(newsfile);
            }

        }
        newsbyid.setNewsFiles(newsFiles);
        // Registering the object under the identity read from the Parcel lets later references to
        // it, written as just that number, resolve to this same instance.
        identityMap.put(identity, newsbyid);
        return newsbyid;
    }

    public static void write(NewsById newsbyid, Parcel parcel, int i, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(newsbyid);
        if (key != -1)
        {
            parcel.writeInt(key);
            return;
        }
        // put registers the object and returns its new key, and read later treats that key as the
        // object's identity.
        parcel.writeInt(identityMap.put(newsbyid));
        NewsDetails$$Parcelable.write(newsbyid.getNews(), parcel, i, identityMap);
        if (newsbyid.getNewsFiles() == null)
        {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(newsbyid.getNewsFiles().size());
        // Writes each NewsFile in list order; the write call sits in the loop's update clause, so
        // it runs after each hasNext check that returns true.
        for (Iterator<NewsFile> iterator = newsbyid.getNewsFiles().iterator(); iterator.hasNext(); NewsFile$$Parcelable.write(iterator.next(), parcel, i, identityMap));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public NewsById getParcel()
    {
        return newsById$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(newsById$$0, parcel, i, new IdentityCollection());
    }

    static 
    {
        CREATOR = new Parcelable.Creator<NewsById$$Parcelable>() {

            @Override
            public NewsById$$Parcelable createFromParcel(Parcel parcel)
            {
                return new NewsById$$Parcelable(NewsById$$Parcelable.read(parcel, new IdentityCollection()));
            }

            @Override
            public NewsById$$Parcelable[] newArray(int i)
            {
                return new NewsById$$Parcelable[i];
            }

        };
    }
}
