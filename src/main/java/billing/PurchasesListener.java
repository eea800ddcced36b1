package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Listener to a request to query purchases. */
public interface PurchasesListener {

  /**
   * Called with the result of a purchases query.
   *
   * @param billingResult {@link BillingResult} object returned by the
   *     library.
   * @param purchases A list of purchases made by the client.
   */
  public void onPurchasesResponse(BillingResult billingResult, List purchases);
}
