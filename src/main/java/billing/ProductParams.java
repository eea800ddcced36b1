package billing;

/** Params holding a product type. */
public final class ProductParams {

  /** Builder for {@link ProductParams}. */
  public static class Builder {
    private String productType;

    private Builder() {}

    /** Returns {@link ProductParams} object. */
    public ProductParams build() {
      // Null is rejected, so an instance made through build() always has a product type.
      if (productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      }
      return new ProductParams(this);
    }

    /**
     * Sets the product type.
     */
    public Builder setProductType(String productType) {
      this.productType = productType;
      return this;
    }
  }

  // The value is always set by the builder.
  private final String productType;

  /** Returns a {@link ProductParams.Builder} object. */
  public static Builder builder() {
    return new Builder();
  }

  ProductParams(Builder builder) {
    // The value is copied at build time, so later setProductType calls on the same builder do not
    // change this instance.
    productType = builder.productType;
  }

  /** Returns the type of the product. */
  public final String getProductType() {
    return productType;
  }
}
