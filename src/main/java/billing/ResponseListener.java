package billing;

import com.android.billingclient.api.BillingResult;

/** Listener for a billing response. */
public interface ResponseListener {
  /**
   * Called when the request has completed.
   *
   * @param billingResult result of the request.
   */
  void onResult(BillingResult billingResult);
}
