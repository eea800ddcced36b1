// Stand-in for the advertising id service of Google Play services, which can't be had here.
// It looks like a binder of another process (no local interface) and answers the transactions
// that AdvertisingIdProxy sends: 1 getId, 2 setOptOutEnabled, 6 isLimitAdTrackingEnabled.
package advertising;

import android.os.Binder;
import android.os.Parcel;

public class RemoteAdvertisingIdService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String id;
    private final boolean limitAdTracking;
    private boolean optOut = false;

    public RemoteAdvertisingIdService(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    public boolean isOptOut() {
        return optOut;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                reply.writeNoException();
                reply.writeString(id);
                return true;
            case 2:
                optOut = ParcelHelper.readBoolean(data);
                reply.writeNoException();
                ParcelHelper.writeBoolean(reply, optOut);
                return true;
            case 6:
                reply.writeNoException();
                ParcelHelper.writeBoolean(reply, limitAdTracking);
                return true;
            default:
                reply.writeException(new UnsupportedOperationException("Unknown transaction " + code));
                return true;
        }
    }
}
