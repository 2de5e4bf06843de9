// Stand-in for com.google.android.gms.analytics.HitBuilders (Play services analytics), which no
// reachable registry serves. build() gives the fields that were set (null values are left out).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {
        /**
         * Keys here are plain names such as "category". The real builders use measurement protocol
         * parameters such as "&ec" and also set a hit type, which these builders never do.
         */
        private final Map<String, String> fields = new HashMap<>();

        void set(String key, Object value) {
            if (value != null) {
                fields.put(key, String.valueOf(value));
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder setCategory(String v) { set("category", v); return this; }
        public EventBuilder setAction(String v) { set("action", v); return this; }
        public EventBuilder setLabel(String v) { set("label", v); return this; }
        public EventBuilder setValue(long v) { set("value", v); return this; }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder setTransactionId(String v) { set("transactionId", v); return this; }
        public ItemBuilder setName(String v) { set("name", v); return this; }
        public ItemBuilder setSku(String v) { set("sku", v); return this; }
        public ItemBuilder setCategory(String v) { set("category", v); return this; }
        public ItemBuilder setPrice(double v) { set("price", v); return this; }
        public ItemBuilder setQuantity(long v) { set("quantity", v); return this; }
        public ItemBuilder setCurrencyCode(String v) { set("currencyCode", v); return this; }
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder setTransactionId(String v) { set("transactionId", v); return this; }
        public TransactionBuilder setAffiliation(String v) { set("affiliation", v); return this; }
        public TransactionBuilder setRevenue(double v) { set("revenue", v); return this; }
        public TransactionBuilder setTax(double v) { set("tax", v); return this; }
        public TransactionBuilder setShipping(double v) { set("shipping", v); return this; }
        public TransactionBuilder setCurrencyCode(String v) { set("currencyCode", v); return this; }
    }
}
