package billing;

/** The token for the purchase. */
public final class PurchaseToken {

  /** Builder for {@link PurchaseToken}. */
  public static final class Builder {
    private String token;

    private Builder() {}

    /** Returns {@link PurchaseToken} instance. */
    public PurchaseToken build() {
      // A null token is rejected here, so getToken on a built instance never returns null.
      if (token == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }
      PurchaseToken result = new PurchaseToken();
      PurchaseToken.assignToken(result, this.token);
      return result;
    }

    public Builder setToken(String token) {
      this.token = token;
      return this;
    }
  }

  // Always set by builder.
  private String token;

  private PurchaseToken() {}

  /** Returns a new {@link PurchaseToken} builder. */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * This static helper lets the nested Builder fill the private field while the class has no
   * public setter.
   */
  private static void assignToken(PurchaseToken instance, String token) {
    instance.token = token;
  }

  /** Returns the purchase token. */
  public String getToken() {
    return token;
  }
}
