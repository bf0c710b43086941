/*
 * Parses one product listing's JSON into final fields when the object is built. It also keeps the
 * raw JSON, which toString prints. Missing keys give "" or 0 instead of an error, and only
 * malformed JSON throws.
 */
package com.daltetia.aware.utils.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product as the billing service reports it.
 */
public class SkuDetails {
    private final String mItemType;
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        // When the JSON has no "type" key, the item type passed in is used. For example, a listing
        // made for "subs" with no type field reports "subs".
        mType = o.optString("type", itemType);
        mPrice = o.optString("price");
        // Price in millionths of the currency unit: 990000 means 0.99 of the unit named by
        // price_currency_code. A missing key gives 0.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
