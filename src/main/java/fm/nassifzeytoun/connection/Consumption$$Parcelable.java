/*
 * Wraps a Consumption so it can travel through an Android Parcel using Parceler's identity scheme.
 * writeConsumption writes an identity key, then the reference number, a presence marker plus value
 * for the Integer consumption, and the source. readConsumption rebuilds an object from that
 * stream. An IdentityCollection maps each object to an integer key: an object already written is
 * emitted as its key alone, and one already read is returned from the collection instead of being
 * rebuilt. CREATOR and writeToParcel each start a fresh collection.
 */
package fm.nassifzeytoun.connection;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Consumption$$Parcelable
        implements Parcelable, ParcelWrapper<Consumption> {
    private Consumption consumption;
    public static final Parcelable.Creator<Consumption$$Parcelable> CREATOR = new Parcelable.Creator<Consumption$$Parcelable>() {
        @Override
        public Consumption$$Parcelable createFromParcel(Parcel parcel) {
            return new Consumption$$Parcelable(Consumption$$Parcelable.readConsumption(parcel, new IdentityCollection()));
        }

        @Override
        public Consumption$$Parcelable[] newArray(int i) {
            return new Consumption$$Parcelable[i];
        }
    };

    public Consumption$$Parcelable(Consumption consumption) {
        this.consumption = consumption;
    }

    public static Consumption readConsumption(Parcel parcel,
                                              IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known key points either to a finished object, which is returned as-is, or to one still
        // being built; the second case is a reference loop and aborts reading.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Consumption) identityCollection.get(identity);
        }
        // Reserves a slot and stores the new object in it before reading any fields, then
        // registers it again under the identity read from the parcel.
        int reservation = identityCollection.reserve();
        Consumption consumption = new Consumption();
        identityCollection.put(reservation, consumption);
        consumption.setReferenceNumber(parcel.readString());
        consumption.setConsumption(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
        consumption.setSource(parcel.readString());
        identityCollection.put(identity, consumption);
        return consumption;
    }

    public static void writeConsumption(Consumption consumption,
                                        Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an object not yet written; otherwise only the key goes out and the
        // fields are skipped.
        int key = identityCollection.getKey(consumption);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        // put assigns the object its key, and that key is the first int the reader sees.
        parcel.writeInt(identityCollection.put(consumption));
        parcel.writeString(consumption.getReferenceNumber());
        // -1 marks a null consumption; otherwise 1 is written and then the value, so 42 appears as
        // 1 followed by 42.
        if (consumption.getConsumption() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(consumption.getConsumption());
        }
        parcel.writeString(consumption.getSource());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Consumption getParcel() {
        return this.consumption;
    }

    @Override
    public void writeToParcel(Parcel parcel,
                              int flags) {
        // A new collection per call means keys are shared only within this one write.
        Consumption$$Parcelable.writeConsumption(this.consumption, parcel, flags, new IdentityCollection());
    }
}
