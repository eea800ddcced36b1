/*
 * Methods the advertising identifier Binder service exposes, each of which may fail with
 * RemoteException.
 */
package advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setOptOutEnabled(boolean enabled) throws RemoteException;

    String getId() throws RemoteException;
}
