/*
 * Wraps the store's billing service for one-time items. startSetup binds to the service and checks
 * for v3 support. After that, queryInventoryAsync fills a PurchaseRegistry on a worker thread and
 * hands it over on the main thread, while launchPurchaseFlow starts the store's purchase screen,
 * whose result the activity must pass to handleActivityResult. Only one of these two operations
 * may run at a time: startAsync claims asyncOperation, endAsync frees it, and a second start
 * throws IabAsyncInProgressException. dispose unbinds the service, and later inventory results and
 * purchase results are not delivered.
 */
package com.ixtafen.tic_tac_toe.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds to it, asks what is owned,
 * asks for a buy intent and reads the purchase screen's result. Only "inapp" items are handled.
 * Purchase signatures are not verified.
 */
public class IabHelper {

    /**
     * Non-negative codes are the store's own RESPONSE_CODE values. Negative codes are made here
     * for failures on this side, such as a RemoteException or a malformed bundle.
     */
    static final int OK = 0;
    static final int SERVICE_UNAVAILABLE = 2;
    static final int BILLING_UNAVAILABLE = 3;
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int SEND_INTENT_FAILED = -1004;
    static final int USER_CANCELLED = -1005;
    static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION =
            "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, PurchaseRegistry inv);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Inventory results are posted through this handler, so their listener runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    /**
     * Set by dispose and never cleared again. A late service connection and a posted inventory
     * result both check it and then do nothing.
     */
    private boolean disposed;

    /**
     * Null until the connection is made, and null again after a disconnect or dispose.
     * launchPurchaseFlow and queryInventoryAsync treat null as service unavailable.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;

    /**
     * Holds the name of the running operation, or null. It is only changed through the
     * synchronized startAsync and endAsync.
     */
    private String asyncOperation;
    /**
     * Set when a buy intent is launched, so handleActivityResult can tell its own result apart
     * from other activity results. A non-null purchaseListener marks a purchase that is still
     * waiting for its result.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /** The key would verify purchase signatures; an empty one (as the app passes) skips that. */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeping the application context means the helper holds on to no activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Binds to the store; the listener hears 3 (billing unavailable) where there is no store. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting setup.");
        if (publicKey == null || publicKey.isEmpty()) {
            logDebug("No public key: purchase signatures are not verified.");
        }
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        // When no service answers the bind action, the listener hears 3 at once instead of after a
        // bind attempt.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so the listener is not
                // called for a helper that has already been given up.
                if (disposed) {
                    return;
                }
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as 3, so a null binder counts as billing unavailable.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(3, context.getPackageName(),
                                ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = REMOTE_EXCEPTION;
                }
                // Any failure unbinds at once and leaves service null, so later purchase attempts
                // report 2.
                if (response != OK) {
                    dispose();
                }
                listener.onIabSetupFinished(new IabResult(response, response == OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }
        };
        // A false return means nothing was bound. The connection is dropped, and the listener
        // hears 3 here instead of from onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds from the store; the helper is not to be used after this. */
    public void dispose() {
        logDebug("Disposing.");
        // The flag is set first, so callbacks that are already queued see it and stay silent.
        disposed = true;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        // With the listener cleared, handleActivityResult returns false for a purchase that was
        // still pending.
        purchaseListener = null;
    }

    /**
     * Asks the store, on a worker thread, what is owned and, when querySkuDetails is set, the
     * details of the owned items and of moreItemSkus. Subscriptions are not queried. The listener
     * hears the result on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before any thread starts if another operation holds the slot. The slot is freed
        // only in the posted runnable, so it stays taken until the main thread runs that runnable.
        startAsync("refresh inventory");
        // The field is read once, so the worker thread keeps the same reference even if a
        // disconnect clears the field in the meantime.
        final IInAppBillingService store = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PurchaseRegistry inv = new PurchaseRegistry();
                // Starts as 2, so a missing service reports unavailable without calling the store.
                int response = SERVICE_UNAVAILABLE;
                try {
                    if (store != null) {
                        response = queryPurchases(store, inv);
                    }
                    // Details are asked for only after the owned list succeeded, because that list
                    // supplies the SKUs to ask about.
                    if (response == OK && querySkuDetails) {
                        response = querySkuDetails(store, inv, moreItemSkus);
                    }
                } catch (RemoteException e) {
                    response = REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, response == OK
                        ? "Inventory refresh successful." : "Error refreshing inventory.");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // endAsync runs even after dispose, so the slot is freed in every case.
                        endAsync();
                        if (!disposed) {
                            logDebug("Inventory: " + inv);
                            listener.onQueryInventoryFinished(result, inv);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store for a buy intent and starts it for a result; handleActivityResult reads that
     * result. A refusal (e.g. 7, already owned) reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        // This check runs before startAsync, so a missing service neither claims the slot nor
        // throws because of a running operation.
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(SERVICE_UNAVAILABLE,
                    "Billing service not connected."), null);
            return;
        }
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP,
                    payload);
            int response = responseCode(buy);
            PendingIntent pending = buy.getParcelable("BUY_INTENT");
            // The store's own non-zero code is reported before a missing intent is treated as
            // BAD_RESPONSE.
            if (response != OK) {
                failure = new IabResult(response, "Unable to buy item.");
            } else if (pending == null) {
                failure = new IabResult(BAD_RESPONSE, "No buy intent.");
            } else {
                // On this path the slot stays claimed, and only handleActivityResult frees it once
                // the purchase screen returns.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
                activity.startIntentSenderForResult(pending.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            failure = new IabResult(REMOTE_EXCEPTION, "Remote exception while starting purchase.");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(SEND_INTENT_FAILED, "Failed to send intent.");
        }
        // Every failure comes here, which clears the listener and frees the slot before reporting,
        // so a new purchase can start straight away.
        purchaseListener = null;
        endAsync();
        logDebug("Purchase failed: " + failure);
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Reads the purchase screen's result; false when the request code is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no purchase is waiting, are
        // left to the caller's own handling.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared first, so each purchase result is delivered at most
        // once, even if the listener starts another operation.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        IabResult result;
        Purchase purchase = null;
        // The checks run in order: a cancelled screen comes first, then missing data, a non-zero
        // store code, a result code other than RESULT_OK, and missing JSON. For example, RESULT_OK
        // with RESPONSE_CODE 7 in the extras gives IabResult(7, ...) and no purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(BAD_RESPONSE, "Null data in purchase result.");
        } else {
            // Null extras reach responseCode, which treats them like a missing code, as OK.
            int response = responseCode(data.getExtras());
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (response != OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode != Activity.RESULT_OK) {
                result = new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            } else if (json == null) {
                result = new IabResult(BAD_RESPONSE, "No purchase data in purchase result.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, json,
                            data.getStringExtra("INAPP_DATA_SIGNATURE"));
                    result = new IabResult(OK, "Success.");
                } catch (JSONException e) {
                    result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Adds every owned item, page by page; answers the store's response code. */
    private int queryPurchases(IInAppBillingService store, PurchaseRegistry inv)
            throws RemoteException, JSONException {
        // A null token asks for the first page, and each response's continuation token asks for
        // the next. A null or empty token ends the loop.
        String token = null;
        do {
            Bundle owned = store.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, token);
            int response = responseCode(owned);
            if (response != OK) {
                // Returning early keeps the items already added from earlier pages in inv.
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Signatures are paired with data by index, so having fewer signatures than items is
            // refused as BAD_RESPONSE rather than read past the end of the list.
            if (data == null || signatures == null || signatures.size() < data.size()) {
                return BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null && !token.isEmpty());
        return OK;
    }

    /** Adds the details of the owned items and of moreSkus; answers the store's response code. */
    private int querySkuDetails(IInAppBillingService store, PurchaseRegistry inv,
            List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs come first, then each extra SKU that is not already present, so every SKU is
        // asked for once. For example, owned [a] with extras [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<>(inv.getSkusByType(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to ask about, the method succeeds without calling the store.
        if (skus.isEmpty()) {
            return OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = store.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // A missing list with an OK or absent code still counts as an error, so an answer without
        // a list never passes as success.
        if (list == null) {
            int response = responseCode(details);
            return response != OK ? response : BAD_RESPONSE;
        }
        for (String json : list) {
            inv.addProduct(new Product(json));
        }
        return OK;
    }

    /** RESPONSE_CODE of a bundle, an int or a long; a missing one means OK. */
    private int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return OK;
        }
        // A value that is not a number, such as a string, counts as BAD_RESPONSE, and a long is
        // narrowed with intValue.
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    /**
     * synchronized so that the check and the set cannot interleave with another thread's.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because "
                    + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears whatever operation is running without checking its name, so each caller must end only
     * the operation it started.
     */
    private synchronized void endAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
