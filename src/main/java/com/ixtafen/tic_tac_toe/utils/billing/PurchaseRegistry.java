/*
 * Keeps products and purchases in two maps keyed by SKU, filled through the package-private add
 * methods. Adding a second entry with the same SKU replaces the first. Lookups by SKU or by item
 * type read only the purchases map; products appear only in toString.
 */
package com.ixtafen.tic_tac_toe.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseRegistry {
  Map<String, Product> products = new HashMap<>();
  Map<String, Purchase> purchases = new HashMap<>();

  PurchaseRegistry() {
  }

  public Purchase getPurchase(String sku) {
    // Returns null when no purchase with this SKU was added.
    return purchases.get(sku);
  }

  /**
   * Scans every stored purchase, so the result follows HashMap iteration order rather than
   * insertion order. An empty list means no purchase matched.
   */
  List<String> getSkusByType(String type) {
    List<String> skus = new ArrayList<>();
    for (Purchase purchase : purchases.values()) {
      if (purchase.getItemType().equals(type)) {
        skus.add(purchase.getSku());
      }
    }
    return skus;
  }

  void addProduct(Product product) {
    products.put(product.getSku(), product);
  }

  void addPurchase(Purchase purchased) {
    purchases.put(purchased.getSku(), purchased);
  }

  @Override
  public String toString() {
    return products.size() + " " + products.toString() + "\n" + purchases.size() + " " + purchases.toString();
  }
}
