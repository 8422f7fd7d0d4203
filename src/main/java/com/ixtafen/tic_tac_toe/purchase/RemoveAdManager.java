/*
 * Handles the single in-app purchase that removes ads, through an IabHelper created in the
 * constructor. Setup runs asynchronously. On success it marks setup as done and queries the
 * inventory for the one product id, and each outcome reaches the StateListener as removed or not
 * removed. purchaseRemoveAd starts the purchase flow only after setup has succeeded. The host must
 * forward activity results to handleActivityResult and call dispose when done. The listener is
 * called directly, so it must be set before any callback arrives.
 */
package com.ixtafen.tic_tac_toe.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.utils.billing.IabHelper;
import com.ixtafen.tic_tac_toe.utils.billing.IabResult;
import com.ixtafen.tic_tac_toe.utils.billing.PurchaseRegistry;
import com.ixtafen.tic_tac_toe.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener {

    public interface StateListener {

        void onAdRemovedChanged(boolean removed);

        void onPurchaseError(int errorStringId);
    }

    private Activity activity;
    private IabHelper helper;
    /**
     * Only a successful setup sets this to true; it starts false.
     */
    private boolean setupDone;

    private StateListener listener;

    private final String productId = "removead";
    private final int requestCode = 10001;

    private String logTag = "tic_tac_toe";

    public RemoveAdManager(Activity activity) {
        this.activity = activity;
        setupHelper();
    }

    private void setupHelper() {
        helper = new IabHelper(activity, "");
        helper.enableDebugLogging(true);
        helper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.i(logTag, "onIabSetupFinished: " + result.getResponse() + " " + result);
        if (result.isFailure()) {
            // Since the flag already starts false, this assignment changes nothing unless setup
            // had earlier succeeded.
            if (result.getResponse() == 2) {
                setupDone = false;
            }
        } else {
            setupDone = true;
            // helper is null after dispose, so a late callback stops here.
            if (helper == null) {
                return;
            }
            try {
                List<String> skus = new ArrayList<>(1);
                skus.add(productId);
                // Asynchronous query limited to this one product id; the result arrives in
                // onQueryInventoryFinished.
                helper.queryInventoryAsync(true, skus, null, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // If another async operation is running, the query is skipped and the exception is
                // only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Log.i(logTag, "onIabPurchaseFinished: " + result.getResponse() + " " + result);
        if (helper == null) {
            return;
        }
        if (result.isFailure()) {
            switch (result.getResponse()) {
                // responses that need no message
                case -1005:
                case 1:
                    break;
                // Shows the already_owned message and also marks ads as removed.
                case 7:
                    listener.onPurchaseError(R.string.already_owned);
                    listener.onAdRemovedChanged(true);
                    break;
                default:
                    listener.onPurchaseError(R.string.buy_fail);
                    break;
            }
        } else {
            // Success counts as removal only when the purchased SKU equals productId.
            listener.onAdRemovedChanged(productId.equals(info.getSku()));
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, PurchaseRegistry inv) {
        Log.i(logTag, "onQueryInventoryFinished: " + result.getResponse() + " " + result);
        if (null == helper) {
            return;
        }
        if (result.isFailure()) {
            // Code 7 marks ads removed and code 8 marks them not removed. Other failures report
            // nothing, leaving the listener's previous state.
            switch (result.getResponse()) {
                case 7:
                    listener.onAdRemovedChanged(true);
                    break;
                case 8:
                    listener.onAdRemovedChanged(false);
                    break;
                default:
                    break;
            }
        } else {
            if (null == inv) {
                return;
            }
            Purchase purchase = inv.getPurchase(productId);
            // Removed exactly when the inventory holds a purchase for productId.
            listener.onAdRemovedChanged(purchase != null);
        }
    }

    public void purchaseRemoveAd() {
        // Without finished setup no flow starts, and the listener gets the
        // play_store_not_installed message.
        if (setupDone) {
            try {
                // requestCode 10001 tags the result that handleActivityResult later passes to the
                // helper.
                helper.launchPurchaseFlow(activity, productId, requestCode, this, "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                // Thrown when another helper operation is still running; it is reported as
                // fail_init_buy.
                listener.onPurchaseError(R.string.fail_init_buy);
            }
        } else {
            listener.onPurchaseError(R.string.play_store_not_installed);
        }
    }

    /**
     * Returns false after dispose; otherwise it returns whatever the helper reports for this
     * result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null) {
            return false;
        }
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        // Disposes only after a successful setup. Nulling helper makes later callbacks and
        // handleActivityResult return early.
        if (setupDone && helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

}
