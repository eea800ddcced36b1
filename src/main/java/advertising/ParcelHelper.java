package advertising;

import android.os.Parcel;

/**
 * Booleans travel over the binder as an int: 0 is false, anything else true.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        // Writes 1 for true, which readBoolean's nonzero test turns back into true.
        parcel.writeInt(value ? 1 : 0);
    }
}
