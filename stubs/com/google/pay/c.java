// Billing stand-in for the Play billing wrapper (com.google.pay): the answer to a product query.
package com.google.pay;

public interface c {
    /** The product is known, with its price in micros, currency and title. */
    void a(long priceAmountMicros, String priceCurrencyCode, String title, String sku);

    /** The query failed. */
    void a(int status, String message);

    /** No such product. */
    void a();
}
