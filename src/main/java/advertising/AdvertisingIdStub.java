/*
 * Converts a raw IBinder into the AdvertisingIdService interface. A binder from the same process
 * yields its local object directly; any other binder is wrapped in an AdvertisingIdProxy.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends StubBase implements AdvertisingIdService {
    public static AdvertisingIdService asInterface(IBinder binder) {
        // A null binder, such as from a service that is not connected, maps to null instead of a
        // proxy.
        if (binder == null) {
            return null;
        }
        // queryLocalInterface returns an object only when the service lives in this process, which
        // avoids parceling for local calls.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (local instanceof AdvertisingIdService) {
            return (AdvertisingIdService) local;
        }
        return new AdvertisingIdProxy(binder);
    }
}
