package advertising;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The Binder side of the advertising id service: it registers itself under the interface
 * descriptor, so queryLocalInterface in this process hands back the implementation itself.
 */
public abstract class StubBase extends Binder implements IInterface {
    protected StubBase() {
        // queryLocalInterface returns this object only for this exact descriptor and null for any
        // other, so clients must query with the same string.
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
