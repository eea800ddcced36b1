/*
 * Wraps an IntentSenderRequest in an Intent with a fixed action and extra key to start an activity
 * for a result, and turns the activity's result code and data back into an ActivityResult. It
 * keeps the base class's null synchronous result, so every call goes through a launch.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

public final class IntentSenderContract extends ActivityResultContract {
    /**
     * Shared single instance; the private constructor of Marker means no other instance can be
     * made.
     */
    public static final Marker marker = new Marker();

    @Override
    public Intent createIntent(Context context, Object input) {
        // The cast throws ClassCastException when the input is anything other than an
        // IntentSenderRequest.
        return buildIntent(context, (IntentSenderRequest) input);
    }

    public Intent buildIntent(Context context, IntentSenderRequest input) {
        // The request is put whole under one extra key, alongside the matching action string, for
        // whatever handles that action to read back.
        return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // No parsing is done: the result code and the returned intent, possibly null, are just
        // paired.
        return new ActivityResult(resultCode, intent);
    }

    public static final class Marker {
        private Marker() {
        }
    }
}
