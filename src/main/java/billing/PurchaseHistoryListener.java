package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Listener to a request to query purchase history. */
 public interface PurchaseHistoryListener {

  /**
   * Called with the purchase history records.
   *
   * @param billingResult {@link BillingResult} object returned by the
   *     library.
   * @param purchaseHistoryRecordList A list of purchase history records.
   */
  public void onPurchaseHistoryResponse(
      BillingResult billingResult, List purchaseHistoryRecordList);
}
