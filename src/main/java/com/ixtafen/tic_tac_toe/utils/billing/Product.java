package com.ixtafen.tic_tac_toe.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item on sale, read from the SKU details JSON the store returns.
 */
public class Product {

    private final String sku;
    private final String json;

    public Product(String json) throws JSONException {
        this.sku = new JSONObject(json).getString("productId");
        this.json = json;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Product: " + json;
    }
}
