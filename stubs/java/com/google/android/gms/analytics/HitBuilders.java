// Stand-in for Google Analytics' HitBuilders: each builder's build() returns a map of what was
// set on it.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mParams);
        }
    }

    public static class TransactionBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public TransactionBuilder setTransactionId(String transactionId) {
            mParams.put("transactionId", transactionId);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            mParams.put("affiliation", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            mParams.put("revenue", String.valueOf(revenue));
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            mParams.put("tax", String.valueOf(tax));
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            mParams.put("shipping", String.valueOf(shipping));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            mParams.put("currencyCode", currencyCode);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mParams);
        }
    }

    public static class ItemBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public ItemBuilder setTransactionId(String transactionId) {
            mParams.put("transactionId", transactionId);
            return this;
        }

        public ItemBuilder setName(String name) {
            mParams.put("name", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            mParams.put("sku", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            mParams.put("price", String.valueOf(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            mParams.put("quantity", String.valueOf(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            mParams.put("currencyCode", currencyCode);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mParams);
        }
    }

    // Nothing is set on a screen view: the tracker's screen name goes with it.
    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new LinkedHashMap<String, String>();
        }
    }
}
