/*
 * Holds one owned item: the item type and signature exactly as passed in, the SKU read from the
 * purchase JSON's "productId", and the raw JSON, which is kept for toString. The constructor
 * throws JSONException when the JSON can't be parsed or has no "productId", so no Purchase exists
 * without a SKU.
 */
package com.ixtafen.tic_tac_toe.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data JSON the store returns.
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final String json;
    private final String signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.sku = new JSONObject(json).getString("productId");
        this.json = json;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + json + " signature: " + signature;
    }
}
