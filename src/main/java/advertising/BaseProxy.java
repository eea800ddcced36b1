/*
 * Base for Binder proxies: holds the remote IBinder, builds request parcels starting with the
 * interface token, and sends transactions whose reply is checked for a remote exception. The
 * request parcel is recycled here; the returned reply belongs to the caller.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BaseProxy(IBinder iBinder, String str) {
        this.binder = iBinder;
        // The token written into every request is this advertising identifier descriptor, which
        // the remote side checks against its own.
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * The caller must recycle the returned reply; the request parcel is always recycled in the
     * finally block, so callers must not touch it afterwards.
     */
    protected final Parcel transactAndReadException(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, reply, 0);
            // readException rethrows any exception the remote method wrote into the reply before
            // the caller reads results.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // The reply is recycled on failure, since no caller will receive it.
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final Parcel obtainParcelWithToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }
}
