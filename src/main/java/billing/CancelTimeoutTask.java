/*
 * Timeout watchdog for an asynchronous billing task: when run, it cancels the future if it is
 * still pending, hands a message to the billing logger and then runs an optional fallback action.
 */
package billing;

import java.util.concurrent.Future;

public final class CancelTimeoutTask implements Runnable {
    public final Future future;
    public final Runnable timeoutAction;

    public CancelTimeoutTask(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        // A finished or already cancelled task needs no timeout handling, and the fallback is
        // skipped too.
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        // true interrupts the worker thread if the task has already started.
        future.cancel(true);
        com.google.android.gms.internal.play_billing.A_2.i("BillingClient", "Async task is taking too long, cancel it!");
        // The timeout action is optional; null means only cancellation and logging happen.
        if (timeoutAction != null) {
            timeoutAction.run();
        }
    }
}
