/*
 * Robolectric tests that use the library packages from outside, as a caller would, each building
 * its own objects and checking return values, thrown exceptions and log lines. The advertising
 * tests go through real android.os.Binder transactions: a RemoteAdvertisingIdService answers the
 * proxy, a local stub object is handed back as it is, and a bare Binder that writes an exception
 * shows how a failure travels back to the caller. The billing tests cover the builders' required
 * values and the timeout task's cancel path, and the event test covers Event's factory, value
 * equality and null checks.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import activity.contract.IntentSenderContract;
import advertising.AdvertisingIdProxy;
import advertising.AdvertisingIdService;
import advertising.AdvertisingIdStub;
import advertising.RemoteAdvertisingIdService;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import billing.CancelTimeoutTask;
import billing.ProductParams;
import billing.PurchaseToken;
import event.Event;
import event.Priority;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library pieces as a caller uses them: activity/contract, advertising, billing and event.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void intentSenderContractBuildsTheLaunchIntentAndWrapsTheResult() {
        Context context = RuntimeEnvironment.getApplication();
        // FLAG_IMMUTABLE is required when creating a PendingIntent on recent Android levels.
        PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        IntentSenderRequest request = new IntentSenderRequest.Builder(pending.getIntentSender()).build();
        IntentSenderContract contract = new IntentSenderContract();

        Intent intent = contract.createIntent(context, request);
        // The action and extra key are those of androidx's StartIntentSenderForResult contract.
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", intent.getAction());
        // assertSame holds because extras added within one process are kept as objects and not
        // parceled.
        assertSame(request, intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST"));
        // null means there is no synchronous result, so the caller must launch the intent.
        assertNull(contract.getSynchronousResult(context, request));
        // createIntent takes any input type, so a wrong one fails at run time with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> contract.createIntent(context, "not a request"));

        Intent data = new Intent().putExtra("receipt", 42);
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // parseResult passes the code and the Intent through unchanged.
        assertSame(data, result.getData());
    }

    @Test
    public void advertisingIdServiceIsCalledOverTheBinderOrLocally() throws Exception {
        RemoteAdvertisingIdService remote = new RemoteAdvertisingIdService("ad-id-1", true);
        // asInterface finds no local interface on this binder and so wraps it in a proxy that
        // sends transactions.
        AdvertisingIdService service = AdvertisingIdStub.asInterface(remote);
        assertTrue(service instanceof AdvertisingIdProxy);
        assertSame(remote, service.asBinder());
        assertEquals("ad-id-1", service.getId());
        assertTrue(service.isLimitAdTrackingEnabled());
        // The return value is what the remote side stored, and isOptOut confirms the value crossed
        // the binder in each direction.
        assertTrue(service.setOptOutEnabled(true));
        assertTrue(remote.isOptOut());
        assertFalse(service.setOptOutEnabled(false));
        assertFalse(remote.isOptOut());

        AdvertisingIdStub local = new AdvertisingIdStub() {
            @Override
            public boolean isLimitAdTrackingEnabled() {
                return false;
            }

            @Override
            public boolean setOptOutEnabled(boolean z) {
                return z;
            }

            @Override
            public String getId() {
                return "local";
            }
        };
        // An object that is itself the stub comes back unwrapped, so a caller in the same process
        // makes no transactions.
        assertSame(local, AdvertisingIdStub.asInterface(local));
        assertNull(AdvertisingIdStub.asInterface(null));
    }

    @Test
    public void anExceptionFromTheRemoteServiceReachesTheCaller() {
        // This binder answers every transaction with an exception in the reply, as a failing
        // service would.
        Binder failing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new IllegalStateException("service gone"));
                return true;
            }
        };
        AdvertisingIdService service = AdvertisingIdStub.asInterface(failing);
        // The proxy rethrows the exception it reads from the reply on the caller's side, keeping
        // its type and message.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, service::getId);
        assertEquals("service gone", thrown.getMessage());
    }

    @Test
    public void billingBuildersRejectAMissingValue() {
        // Each builder needs its one value, and build without it throws IllegalArgumentException.
        assertEquals("inapp", ProductParams.builder().setProductType("inapp").build().getProductType());
        assertThrows(IllegalArgumentException.class, () -> ProductParams.builder().build());
        assertEquals("token", PurchaseToken.builder().setToken("token").build().getToken());
        assertThrows(IllegalArgumentException.class, () -> PurchaseToken.builder().build());
    }

    @Test
    public void cancelTimeoutTaskCancelsOnlyAnUnfinishedTask() {
        int[] timeouts = new int[1];
        // The callable is never run, so the task is still unfinished when the timeout task runs.
        FutureTask<String> slow = new FutureTask<>(() -> "late");
        // The callback counts timeouts in the array, so the later assert can show whether it
        // fired.
        new CancelTimeoutTask(slow, () -> timeouts[0]++).run();
        assertTrue(slow.isCancelled());
        assertEquals(1, timeouts[0]);
        // The cancel is logged under the BillingClient tag, and this is its first entry.
        assertEquals("Async task is taking too long, cancel it!", ShadowLog.getLogsForTag("BillingClient").get(0).msg);

        FutureTask<String> done = new FutureTask<>(() -> "on time");
        // Running the task first completes it, so the timeout task must leave it alone and skip
        // the callback, and the count stays at 1.
        done.run();
        new CancelTimeoutTask(done, () -> timeouts[0]++).run();
        assertFalse(done.isCancelled());
        assertEquals(1, timeouts[0]);
    }

    @Test
    public void eventsComeFromTheFactoryAndCompareByValue() {
        Event event = Event.of(7, "payload", Priority.HIGH);
        assertEquals(Integer.valueOf(7), event.getCode());
        assertEquals("payload", event.getPayload());
        assertEquals(Priority.HIGH, event.getPriority());
        // Equality and hashCode follow the three values, so an Event built again with the same
        // values matches.
        assertEquals(Event.of(7, "payload", Priority.HIGH), event);
        assertEquals(Event.of(7, "payload", Priority.HIGH).hashCode(), event.hashCode());
        assertNotEquals(Event.of(7, "payload", Priority.LOW), event);
        // A null code is allowed and compares equal. The two asserts that follow show that payload
        // and priority are checked for null, with messages naming the field.
        assertEquals(Event.of(null, "payload", Priority.LOW), Event.of(null, "payload", Priority.LOW));
        assertEquals("Null payload", assertThrows(NullPointerException.class, () -> Event.of(1, null, Priority.LOW)).getMessage());
        assertEquals("Null priority", assertThrows(NullPointerException.class, () -> Event.of(1, "x", null)).getMessage());
    }
}
