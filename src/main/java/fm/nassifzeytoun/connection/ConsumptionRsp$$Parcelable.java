/*
 * Wraps a ConsumptionRsp so it can travel through an Android Parcel using Parceler's identity
 * scheme. writeConsumptionRsp writes an identity key, then data, message, and a presence marker
 * plus value for the Integer status. readConsumptionRsp rebuilds an object from that stream. An
 * IdentityCollection maps each object to an integer key: an object already written is emitted as
 * its key alone, and one already read is returned from the collection rather than rebuilt. CREATOR
 * and writeToParcel each begin with a new, empty collection.
 */
package fm.nassifzeytoun.connection;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConsumptionRsp$$Parcelable
        implements Parcelable, ParcelWrapper<ConsumptionRsp> {
    private ConsumptionRsp consumptionRsp;
    public static final Parcelable.Creator<ConsumptionRsp$$Parcelable> CREATOR = new Parcelable.Creator<ConsumptionRsp$$Parcelable>() {
        @Override
        public ConsumptionRsp$$Parcelable createFromParcel(Parcel parcel) {
            return new ConsumptionRsp$$Parcelable(ConsumptionRsp$$Parcelable.readConsumptionRsp(parcel, new IdentityCollection()));
        }

        @Override
        public ConsumptionRsp$$Parcelable[] newArray(int i) {
            return new ConsumptionRsp$$Parcelable[i];
        }
    };

    public ConsumptionRsp$$Parcelable(ConsumptionRsp consumptionRsp) {
        this.consumptionRsp = consumptionRsp;
    }

    public static ConsumptionRsp readConsumptionRsp(Parcel parcel,
                                                    IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known key is either a finished object, returned as-is, or one still being built, which
        // signals a reference loop and aborts reading.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ConsumptionRsp) identityCollection.get(identity);
        }
        // The new object sits in a reserved slot before its fields are read, and is then
        // registered under the identity taken from the parcel.
        int reservation = identityCollection.reserve();
        ConsumptionRsp consumptionRsp = new ConsumptionRsp();
        identityCollection.put(reservation, consumptionRsp);
        consumptionRsp.setData(parcel.readString());
        consumptionRsp.setMessage(parcel.readString());
        consumptionRsp.setStatus(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
        identityCollection.put(identity, consumptionRsp);
        return consumptionRsp;
    }

    public static void writeConsumptionRsp(ConsumptionRsp consumptionRsp,
                                           Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means the object has not been written yet; otherwise only its key is written.
        int key = identityCollection.getKey(consumptionRsp);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityCollection.put(consumptionRsp));
        parcel.writeString(consumptionRsp.getData());
        parcel.writeString(consumptionRsp.getMessage());
        // A null status is written as -1; otherwise 1 is followed by the value, so status 200
        // appears as 1 then 200.
        if (consumptionRsp.getStatus() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(consumptionRsp.getStatus());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ConsumptionRsp getParcel() {
        return this.consumptionRsp;
    }

    @Override
    public void writeToParcel(Parcel parcel,
                              int flags) {
        // The collection is fresh per call, so identity keys are shared only within this one
        // write.
        ConsumptionRsp$$Parcelable.writeConsumptionRsp(this.consumptionRsp, parcel, flags, new IdentityCollection());
    }
}
