/*
 * Wraps a chat request so Android can pass it in a Parcel, sending its subscriber id, language,
 * device id and token in one fixed order. The static write and read take an IdentityCollection so
 * other wrappers can nest them in the same pass. writeToParcel and CREATOR each start a fresh
 * collection for one top-level pass. Each object is written once under a new key, and a repeat
 * within the same pass is sent as its key alone, which read maps back to the same instance.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChatWithNassifReq$$Parcelable
    implements Parcelable, ParcelWrapper<ChatWithNassifReq>
{

    /**
     * The wrapped request, written by writeToParcel and returned unchanged by getParcel.
     */
    private ChatWithNassifReq chatWithNassifReq$$0;
    public final static Creator<ChatWithNassifReq$$Parcelable> CREATOR = new Creator<ChatWithNassifReq$$Parcelable>() {

        @Override
        public ChatWithNassifReq$$Parcelable createFromParcel(Parcel parcel) {
            return new ChatWithNassifReq$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ChatWithNassifReq$$Parcelable[] newArray(int size) {
            return new ChatWithNassifReq$$Parcelable[(size)] ;
        }

    };

    public ChatWithNassifReq$$Parcelable(ChatWithNassifReq wrapped) {
        chatWithNassifReq$$0 = wrapped;
    }

    public static ChatWithNassifReq read(Parcel parcel$$0, IdentityCollection identitycollection$$0) {
        int int$$0 = parcel$$0 .readInt();
        // An unseen key means the full field list follows. A known key means this instance was
        // already read earlier in the same parcel.
        if (!identitycollection$$0 .containsKey(int$$0)) {
            ChatWithNassifReq chatWithNassifReq$$1;
            int $$$$1 = identitycollection$$0 .reserve();
            chatWithNassifReq$$1 = new ChatWithNassifReq();
            // The empty object is registered before its fields are read, so a later reference to
            // it in this pass finds it.
            identitycollection$$0 .put($$$$1, chatWithNassifReq$$1);
            chatWithNassifReq$$1 .setSubscriberGuid(parcel$$0 .readString());
            // Reads a flag, then reads the value only if the flag is not negative. A stored -1
            // alone gives null, and a stored 1 followed by 5 gives 5.
            chatWithNassifReq$$1 .setLanguageID(((parcel$$0 .readInt())<0)?((Integer)null):Integer.valueOf(parcel$$0 .readInt()));
            chatWithNassifReq$$1 .setDeviceID(parcel$$0 .readString());
            chatWithNassifReq$$1 .setToken(parcel$$0 .readString());
            identitycollection$$0 .put(int$$0, chatWithNassifReq$$1);
            return chatWithNassifReq$$1;
        } else {
            if (identitycollection$$0 .isReserved(int$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ChatWithNassifReq)identitycollection$$0 .get(int$$0));
        }
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(chatWithNassifReq$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(ChatWithNassifReq chatWithNassifReq$$2, Parcel parcel$$2, int flags, IdentityCollection identitycollection$$2) {
        int $$$$2 = identitycollection$$2 .getKey(chatWithNassifReq$$2);
        if ($$$$2 == -1) {
            parcel$$2 .writeInt(identitycollection$$2 .put(chatWithNassifReq$$2));
            // Field order here must match read exactly, since the parcel carries no field names.
            parcel$$2 .writeString(chatWithNassifReq$$2 .getSubscriberGuid());
            // Mirrors read: null becomes the single int -1, and a value becomes 1 then the value,
            // so the reader knows whether a second int follows.
            if (chatWithNassifReq$$2 .getLanguageID() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(chatWithNassifReq$$2 .getLanguageID());
            }
            parcel$$2 .writeString(chatWithNassifReq$$2 .getDeviceID());
            parcel$$2 .writeString(chatWithNassifReq$$2 .getToken());
        } else {
            parcel$$2 .writeInt($$$$2);
        }
    }

    public int describeContents() {
        return 0;
    }

    public ChatWithNassifReq getParcel() {
        return chatWithNassifReq$$0;
    }

}
