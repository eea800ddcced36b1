package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BaseProxy implements AdvertisingIdService {
    /**
     * Package-private; instances come from AdvertisingIdStub.asInterface when the binder is not
     * local.
     */
    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // advertising.AdvertisingIdService
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        // Every call follows the same order: token, arguments, transact, read the reply, recycle
        // the reply. The numeric codes must match the remote service's transaction numbering.
        Parcel obtainParcelWithToken = obtainParcelWithToken();
        Parcel transactAndReadException = transactAndReadException(6, obtainParcelWithToken);
        boolean result = ParcelHelper.readBoolean(transactAndReadException);
        // The result is read before recycling, because a recycled parcel may be reused.
        transactAndReadException.recycle();
        return result;
    }

    @Override // advertising.AdvertisingIdService
    public final boolean setOptOutEnabled(boolean z) throws RemoteException {
        Parcel obtainParcelWithToken = obtainParcelWithToken();
        ParcelHelper.writeBoolean(obtainParcelWithToken, z);
        Parcel transactAndReadException = transactAndReadException(2, obtainParcelWithToken);
        boolean result = ParcelHelper.readBoolean(transactAndReadException);
        transactAndReadException.recycle();
        return result;
    }

    @Override // advertising.AdvertisingIdService
    public final String getId() throws RemoteException {
        Parcel obtainParcelWithToken = obtainParcelWithToken();
        Parcel transactAndReadException = transactAndReadException(1, obtainParcelWithToken);
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }
}
