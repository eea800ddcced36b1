package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

public final class IntentSenderContract extends ActivityResultContract {
    public static final Marker marker = new Marker();

    @Override
    public Intent createIntent(Context context, Object obj) {
        // The input must be an IntentSenderRequest; any other type fails with ClassCastException.
        return buildIntent(context, (IntentSenderRequest) obj);
    }

    public Intent buildIntent(Context context, IntentSenderRequest input) {
        Intent putExtra = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        return putExtra;
    }

    @Override
    public ActivityResult parseResult(int i, Intent intent) {
        // The result code and data are wrapped unchanged; interpreting them is left to the caller.
        return new ActivityResult(i, intent);
    }

    public static final class Marker {
        private Marker() {
        }
    }
}
