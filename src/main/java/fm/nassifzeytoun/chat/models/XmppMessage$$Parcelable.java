/*
 * Moves an XmppMessage through an Android Parcel: its text, a nullable push flag, a nullable list
 * of Medium objects and its type, in a fixed order that read and write must share. Each Medium in
 * the list is passed to Medium$$Parcelable with the same IdentityCollection. A Medium that appears
 * twice is therefore written once in full, then as just its identity number, and is read back as
 * one shared object.
 */
package fm.nassifzeytoun.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class XmppMessage$$Parcelable
    implements Parcelable, ParcelWrapper<XmppMessage>
{

    private XmppMessage xmppMessage;
    public static final android.os.Parcelable.Creator<XmppMessage$$Parcelable> CREATOR = new android.os.Parcelable.Creator<XmppMessage$$Parcelable>() {

        public XmppMessage$$Parcelable createFromParcel(Parcel parcel)
        {
            return new XmppMessage$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public XmppMessage$$Parcelable[] newArray(int i)
        {
            return new XmppMessage$$Parcelable[i];
        }

    };

    public XmppMessage$$Parcelable(XmppMessage message)
    {
        xmppMessage = message;
    }

    /**
     * A known, finished identity returns the cached message. A reserved identity means the stream
     * refers back to a message still being built, and reading stops with an exception.
     */
    public static XmppMessage read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (XmppMessage)identityMap.get(identity);
            }
        }
        int reservation = identityMap.reserve();
        XmppMessage message = new XmppMessage();
        identityMap.put(reservation, message);
        message.setMsg(parcel.readString());
        Boolean pushEnable;
        int mediaCount;
        // The push flag takes one or two ints: a negative marker means null, and otherwise a
        // second int follows, where 1 is true and any other value is false.
        if (parcel.readInt() < 0)
        {
            pushEnable = null;
        } else
        {
            boolean enabled;
            if (parcel.readInt() == 1)
            {
                enabled = true;
            } else
            {
                enabled = false;
            }
            pushEnable = Boolean.valueOf(enabled);
        }
        message.setIsPushEnable(pushEnable);
        mediaCount = parcel.readInt();
        ArrayList<Medium> mediaList = null;
        // A count of -1 restores a null list and 0 restores an empty one, so the sender's
        // difference between null and empty survives.
        if (mediaCount >= 0)
        {
            mediaList = new ArrayList<>(mediaCount);
            for (int index = 0; index < mediaCount; index++)
            {
                mediaList.add(Medium$$Parcelable.read(parcel, identityMap));
            }

        }
        message.setMedia(mediaList);
        message.setType(parcel.readString());
        identityMap.put(identity, message);
        return message;
    }

    public static void write(XmppMessage message, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int identity = identityMap.getKey(message);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(message));
            parcel.writeString(message.getMsg());
            // A null push flag writes -1; otherwise the code writes 1 followed by 1 or 0, so
            // Boolean.FALSE becomes the ints 1, 0.
            if (message.getIsPushEnable() == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                int pushValue;
                if (message.getIsPushEnable().booleanValue())
                {
                    pushValue = 1;
                } else
                {
                    pushValue = 0;
                }
                parcel.writeInt(pushValue);
            }
            if (message.getMedia() == null)
            {
                parcel.writeInt(-1);
            } else
            {
                // The size goes first so that read knows how many Medium records follow. A list
                // [a, a] writes 2, then a's full fields, then only a's identity.
                parcel.writeInt(message.getMedia().size());
                Iterator<Medium> iterator = message.getMedia().iterator();
                while (iterator.hasNext()) 
                {
                    Medium medium = iterator.next();
                    Medium$$Parcelable.write(medium, parcel, flags, identityMap);
                }
            }
            parcel.writeString(message.getType());
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public XmppMessage getParcel()
    {
        return xmppMessage;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(xmppMessage, parcel, i, new IdentityCollection());
    }

}
