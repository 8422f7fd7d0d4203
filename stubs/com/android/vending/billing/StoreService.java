// A stand-in for the Play Store's in-app billing service that answers unpaid: it knows every sku
// it is asked about, owns nothing, and never takes a payment. Only a test's own call can mark an
// item owned or let a buy be paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The store's billing service. It is not declared in the manifest: a plain run has no store, and
 * IabHelper then reports billing unavailable. A Robolectric test installs it under the store's
 * package, so that the BIND intent resolves and binds to it:
 *
 * <pre>
 * ComponentName store = new ComponentName(StoreService.PACKAGE, StoreService.class.getName());
 * ShadowPackageManager pm = shadowOf(application.getPackageManager());
 * pm.addServiceIfNotPresent(store);
 * pm.addIntentFilterForService(store, new IntentFilter(StoreService.BIND_ACTION));
 * shadowOf(application).setComponentNameAndServiceForBindService(store,
 *         Robolectric.setupService(StoreService.class).onBind(null));
 * </pre>
 *
 * The purchase screen is never shown: the test answers the buy intent itself with
 * {@link #buyResult(String)}, given to the activity with RESULT_OK.
 */
public class StoreService extends Service {

    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /** The action of the buy intent; its extra "sku" names the item. */
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private static final String INAPP = "inapp";

    /** Owned sku to the time it was bought. Empty unless a test fills it. */
    private static final Map<String, Long> owned = new HashMap<>();
    /** Package and payload of the last buy asked for, by sku. */
    private static final Map<String, String[]> buyers = new HashMap<>();
    private static boolean paymentAllowed;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && INAPP.equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle result = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
            if (ids == null) {
                ids = new ArrayList<>();
            }
            try {
                for (String sku : ids) {
                    boolean removeAd = "removead".equals(sku);
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("type", INAPP)
                            .put("price", "$0.99")
                            .put("title", removeAd ? "Remove ads" : sku)
                            .put("description", removeAd ? "Removes the ads" : "An item")
                            .toString());
                }
            } catch (JSONException e) {
                result.putInt("RESPONSE_CODE", 6);
                return result;
            }
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle result = new Bundle();
            synchronized (StoreService.class) {
                if (owned.containsKey(sku)) {
                    result.putInt("RESPONSE_CODE", 7);
                    return result;
                }
                buyers.put(sku, new String[] {packageName, developerPayload});
            }
            Intent buy = new Intent(PURCHASE_ACTION).setPackage(PACKAGE)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreService.this, 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            Bundle result = new Bundle();
            synchronized (StoreService.class) {
                for (Map.Entry<String, Long> item : owned.entrySet()) {
                    skus.add(item.getKey());
                    data.add(purchaseJson(packageName, item.getKey(), "", item.getValue()));
                    signatures.add("");
                }
            }
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The result data the store's purchase screen returns for a buy of this sku: not paid
     * (RESPONSE_CODE 1) unless a test allowed payment, then the item is owned from now on.
     */
    public static synchronized Intent buyResult(String sku) {
        Intent data = new Intent();
        if (!paymentAllowed) {
            data.putExtra("RESPONSE_CODE", 1);
            return data;
        }
        long time = System.currentTimeMillis();
        owned.put(sku, time);
        String[] buyer = buyers.containsKey(sku) ? buyers.get(sku) : new String[] {"", ""};
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchaseJson(buyer[0], sku, buyer[1], time));
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return data;
    }

    /** Test only: the store owns this sku for the app. */
    public static synchronized void setOwned(String sku) {
        owned.put(sku, System.currentTimeMillis());
    }

    /** Test only: whether buyResult pays. */
    public static synchronized void allowPayment(boolean allowed) {
        paymentAllowed = allowed;
    }

    /** Test only: back to nothing owned and no payment. */
    public static synchronized void reset() {
        owned.clear();
        buyers.clear();
        paymentAllowed = false;
    }

    private static String purchaseJson(String packageName, String sku, String payload,
            long time) {
        try {
            return new JSONObject()
                    .put("orderId", "STAND-IN." + sku + "." + time)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", "token." + sku + "." + time)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
