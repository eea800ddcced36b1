package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Listener to a request to query SkuDetails asynchronously. */
 public interface SkuDetailsListener {

  /**
   * Called with the result of a SkuDetails query.
   *
   * @param billingResult {@link BillingResult} object returned by the
   *     library.
   * @param skuDetailsList A list of SkuDetails objects.
   */
  public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList);
}
