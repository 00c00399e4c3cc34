// Stand-in for the ONE store in-app purchase library: what a purchase flow buys, and the
// developer payload it carries back.
package com.gaa.sdk.iap;

/**
 * Builder setters write into the one instance build() returns, so setter calls after build()
 * change params already built.
 */
public class PurchaseFlowParams {

    private String productId;
    private String productType;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {

        private final PurchaseFlowParams params = new PurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }
}
