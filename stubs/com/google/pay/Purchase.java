// Billing stand-in for the Play billing wrapper (com.google.pay): a purchase, read from its
// purchase data.
package com.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        try {
            this.data = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    boolean isInapp() {
        return "inapp".equals(itemType);
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
