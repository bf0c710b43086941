// Stand-in for the Google Play billing service: answers as for an unpaid user (nothing owned, no purchase completes).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Product kind and price come from the words in a product id: an id with "lifetime" in it is a
 * one-time product ("inapp"), any other id a subscription ("subs"); "month", "year"/"annual" and
 * "lifetime" pick the price from the table below. getBuyIntent never hands out a buy intent, so no
 * purchase can be made, and getPurchases always reports no purchases.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String CURRENCY = "USD";

    // word in the product id -> price in micros
    private static final String[][] PRICE_TABLE = {
            {"lifetime", "99990000"},
            {"annual", "39990000"},
            {"year", "39990000"},
            {"month", "4990000"},
    };
    private static final long DEFAULT_PRICE_MICROS = 9990000L;

    private static UnpaidBillingService instance;

    public static synchronized UnpaidBillingService getInstance() {
        if (instance == null) {
            instance = new UnpaidBillingService();
        }
        return instance;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion >= 3 && (ITEM_TYPE_INAPP.equals(type) || ITEM_TYPE_SUBS.equals(type))) {
            return RESULT_OK;
        }
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (sku == null || !typeOf(sku).equals(type)) {
                continue;
            }
            long micros = priceMicrosOf(sku);
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", type);
                json.put("price", formatPrice(micros));
                json.put("price_amount_micros", micros);
                json.put("price_currency_code", CURRENCY);
                json.put("title", titleOf(sku));
                json.put("description", titleOf(sku));
                details.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (sku == null || !typeOf(sku).equals(type)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            // No purchase screen and no payment here: the purchase cannot be made.
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    static String typeOf(String sku) {
        return sku.toLowerCase(Locale.US).contains("lifetime") ? ITEM_TYPE_INAPP : ITEM_TYPE_SUBS;
    }

    static long priceMicrosOf(String sku) {
        String id = sku.toLowerCase(Locale.US);
        for (String[] row : PRICE_TABLE) {
            if (id.contains(row[0])) {
                return Long.parseLong(row[1]);
            }
        }
        return DEFAULT_PRICE_MICROS;
    }

    private static String formatPrice(long micros) {
        return Currency.getInstance(CURRENCY).getSymbol(Locale.US)
                + String.format(Locale.US, "%.2f", micros / 1000000.0);
    }

    private static String titleOf(String sku) {
        return sku.replace('_', ' ').replace('.', ' ').trim();
    }
}
