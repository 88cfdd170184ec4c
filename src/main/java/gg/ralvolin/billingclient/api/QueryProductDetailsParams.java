/*
 * Instances are made only through a builder whose build() returns the instance it has been
 * filling. setProductList copies the caller's list, so later changes to that list do not reach
 * these params. getProductList, however, returns the stored list itself, not a copy.
 */
package gg.ralvolin.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The products whose details are asked for, in the order the answer keeps.
 */
public class QueryProductDetailsParams {
    /**
     * Empty, never null, until setProductList is called. Passing null to setProductList throws
     * NullPointerException from the ArrayList copy.
     */
    private List<Product> mProductList = new ArrayList<>();

    private QueryProductDetailsParams() {
    }

    public List<Product> getProductList() {
        return mProductList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            mParams.mProductList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return mParams;
        }
    }

    /**
     * One requested product, identified by its id alone. Its builder also returns a single shared
     * instance on every build().
     */
    public static class Product {
        private String mProductId;

        private Product() {
        }

        public String getProductId() {
            return mProductId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product mProduct = new Product();

            private Builder() {
            }

            public Builder setProductId(String productId) {
                mProduct.mProductId = productId;
                return this;
            }

            public Product build() {
                return mProduct;
            }
        }
    }
}
