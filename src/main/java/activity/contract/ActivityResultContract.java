package activity.contract;

import android.content.Context;
import android.content.Intent;

/**
 * A contract specifying that an activity can be called with an input and return an output.
 */
public abstract class ActivityResultContract {
    /**
     * A wrapper for the synchronous result of an {@link ActivityResultContract}.
     */
    public abstract static class SynchronousResult {

        /**
         * The synchronous result of an {@link ActivityResultContract}.
         */
        public abstract Object getValue();
    }

    /**
     * Create an intent that can be used to start an Activity for result with the given input.
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Optional method that can be overridden to provide a synchronous result where starting an
     * Activity for a result is not required.
     *
     * @param context Application context
     * @param input The input supplied to the call
     *
     * @return The synchronous result or {@code null} if the default launch flow should be used.
     */
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        // The default null means there is no shortcut, so the caller goes through createIntent and
        // an activity launch. Override this to return a result directly when the input alone
        // decides it.
        return null;
    }

    /**
     * Convert result obtained from an activity to an output type.
     *
     * @param resultCode an integer result code returned by the child activity through its
     * setResult().
     * @param intent an intent, which can return result data to the caller.
     *
     * @return parsed output
     */
    public abstract Object parseResult(int resultCode, Intent intent);
}
