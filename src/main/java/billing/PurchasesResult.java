package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchasesResult {

  /** A list of purchases. */
  private final List purchases;

  /** The BillingResult of the request. */
  private final BillingResult billingResult;

  /**
   * Both references are stored as given, without null checks or copying, so callers see any later
   * changes to the list.
   */
  public PurchasesResult(BillingResult billingResult, List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  /**
   * Returns the billing result of the request.
   */
  public final BillingResult getBillingResult() {
    return billingResult;
  }

  /**
   * Returns the list of purchases.
   */
  public final List getPurchases() {
    return purchases;
  }
}
