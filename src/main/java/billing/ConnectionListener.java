package billing;

import com.android.billingclient.api.BillingResult;

/** Listener to the billing connection callbacks. */
public interface ConnectionListener {

  /**
   * Called to notify that setup is complete.
   *
   * @param billingResult The billing result of the response.
   */
  public void onSetupFinished(BillingResult billingResult);

  /**
   * Called to notify that connection to Billing service was lost
   */
  public void onServiceDisconnected();
}
