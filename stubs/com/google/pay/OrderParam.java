// Billing stand-in for the Play billing wrapper (com.google.pay): a paid purchase as it goes to
// the server for verification.
package com.google.pay;

public class OrderParam {
    public String purchaseData;
    public String dataSignature;
    public int responseCode;
    public int resultCode;
    public String currBuyType;

    public boolean isInapp() {
        return "inapp".equals(currBuyType);
    }

    @Override
    public String toString() {
        return "OrderParam{purchaseData=" + purchaseData + ", dataSignature=" + dataSignature
                + ", responseCode=" + responseCode + ", resultCode=" + resultCode
                + ", currBuyType=" + currBuyType + "}";
    }
}
