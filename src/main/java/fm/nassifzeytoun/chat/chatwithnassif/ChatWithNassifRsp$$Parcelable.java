/*
 * Moves a chat response through an Android Parcel as a profile object, an integer response code
 * and a message, in that order. The profile is handed to the profile wrapper's static write and
 * read with the same IdentityCollection, so keys stay unique across the nested objects of one
 * pass. CREATOR and writeToParcel each start a fresh collection. A repeat of an instance inside
 * one pass is sent only as its key.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChatWithNassifRsp$$Parcelable
    implements Parcelable, ParcelWrapper<ChatWithNassifRsp>
{

    private ChatWithNassifRsp chatWithNassifRsp$$0;
    public final static Creator<ChatWithNassifRsp$$Parcelable> CREATOR = new Creator<ChatWithNassifRsp$$Parcelable>() {

        @Override
        public ChatWithNassifRsp$$Parcelable createFromParcel(Parcel parcel) {
            return new ChatWithNassifRsp$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ChatWithNassifRsp$$Parcelable[] newArray(int size) {
            return new ChatWithNassifRsp$$Parcelable[(size)] ;
        }

    };

    public ChatWithNassifRsp$$Parcelable(ChatWithNassifRsp wrapped) {
        chatWithNassifRsp$$0 = wrapped;
    }

    public static ChatWithNassifRsp read(Parcel parcel$$0, IdentityCollection identitycollection$$0) {
        int int$$0 = parcel$$0 .readInt();
        // First sight of this key, so the object is built and its fields read.
        if (!identitycollection$$0 .containsKey(int$$0)) {
            ChatWithNassifRsp chatWithNassifRsp$$1;
            int $$$$1 = identitycollection$$0 .reserve();
            chatWithNassifRsp$$1 = new ChatWithNassifRsp();
            // Registered while still empty, so nested reads of the same key return this object
            // rather than a second copy.
            identitycollection$$0 .put($$$$1, chatWithNassifRsp$$1);
            // The nested profile is read here, between the key and the response code, because
            // write emits it in that position.
            chatWithNassifRsp$$1 .setData(NassifProfile$$Parcelable.read(parcel$$0, identitycollection$$0));
            // Flag then value: -1 alone gives null, while 1 then 200 gives 200.
            chatWithNassifRsp$$1 .setResponse(((parcel$$0 .readInt())<0)?((Integer)null):Integer.valueOf(parcel$$0 .readInt()));
            chatWithNassifRsp$$1 .setMessage(parcel$$0 .readString());
            identitycollection$$0 .put(int$$0, chatWithNassifRsp$$1);
            return chatWithNassifRsp$$1;
        } else {
            // A key still marked reserved has no object to return yet, so reading cannot continue
            // and this throws.
            if (identitycollection$$0 .isReserved(int$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ChatWithNassifRsp)identitycollection$$0 .get(int$$0));
        }
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(chatWithNassifRsp$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(ChatWithNassifRsp chatWithNassifRsp$$2, Parcel parcel$$2, int flags, IdentityCollection identitycollection$$2) {
        int $$$$2 = identitycollection$$2 .getKey(chatWithNassifRsp$$2);
        if ($$$$2 == -1) {
            parcel$$2 .writeInt(identitycollection$$2 .put(chatWithNassifRsp$$2));
            // Passes the same collection, so the profile and its inner objects continue this
            // pass's key numbering.
            NassifProfile$$Parcelable.write(chatWithNassifRsp$$2 .getData(), parcel$$2, flags, identitycollection$$2);
            if (chatWithNassifRsp$$2 .getResponse() == null) {
                parcel$$2 .writeInt(-1);
            } else {
                parcel$$2 .writeInt(1);
                parcel$$2 .writeInt(chatWithNassifRsp$$2 .getResponse());
            }
            parcel$$2 .writeString(chatWithNassifRsp$$2 .getMessage());
        } else {
            parcel$$2 .writeInt($$$$2);
        }
    }

    public int describeContents() {
        return 0;
    }

    public ChatWithNassifRsp getParcel() {
        return chatWithNassifRsp$$0;
    }

}
