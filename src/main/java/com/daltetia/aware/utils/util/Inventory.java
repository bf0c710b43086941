/*
 * Holds the product details and owned purchases found by one inventory query, each in its own map
 * keyed by SKU. Only same-package code can create it or add to it; other code reads it through the
 * lookups.
 */
package com.daltetia.aware.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: product details and owned purchases, each keyed by SKU.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * Scans every owned purchase and keeps the SKUs whose item type equals the argument. HashMap
     * gives no fixed order, so the list order can vary, and an empty store gives an empty list.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    /**
     * A second purchase with the same SKU replaces the first, so each SKU has at most one
     * purchase.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
