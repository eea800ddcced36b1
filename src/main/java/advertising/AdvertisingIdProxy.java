/*
 * Client side of a Binder interface that queries an advertising identifier service in another
 * process. Each method builds a request parcel headed by the interface token, sends it with a
 * fixed transaction code through BaseProxy, reads one value from the reply and recycles the reply.
 * BaseProxy recycles the request parcel itself.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BaseProxy implements AdvertisingIdService {
    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        // The request carries only the interface token, since this call takes no arguments.
        Parcel data = obtainParcelWithToken();
        // Transaction code 6 selects this query on the remote side; the codes must match the
        // service's numbering.
        Parcel reply = transactAndReadException(6, data);
        boolean result = ParcelHelper.readBoolean(reply);
        // The reply comes back owned by the caller, so it is recycled after the value has been
        // read.
        reply.recycle();
        return result;
    }

    @Override
    public final boolean setOptOutEnabled(boolean enabled) throws RemoteException {
        Parcel data = obtainParcelWithToken();
        ParcelHelper.writeBoolean(data, enabled);
        // Code 2, with the boolean written after the token as the single argument.
        Parcel reply = transactAndReadException(2, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel data = obtainParcelWithToken();
        // Code 1; the reply's string is read before the parcel is recycled, because reading after
        // recycling would see reused data.
        Parcel reply = transactAndReadException(1, data);
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}
