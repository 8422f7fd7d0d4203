/*
 * Exercises removing the ads through the store. The header's no_ad button opens a NoAdDialog, its
 * buy button asks the billing service for a purchase, and the activity result from the store's
 * purchase screen decides whether the ads go away. StoreService plays the store's side: it is
 * installed under the store's package, it can mark items owned and allow payment, and it builds
 * the data a purchase screen returns. Ads count as removed only when the header button is
 * invisible, AppConfig.adRemoved is set and "noAD" is saved. The helpers check all of these
 * together.
 */
package com.ixtafen.tic_tac_toe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreService;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.dialog.NoAdDialog;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Removing the ads through the store, from the header's button to the saved "noAD".
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * The Robolectric application, whose package manager and preferences the tests set up and
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * StoreService's state and AppConfig.adRemoved are static and outlive a test, so they are
     * reset first. Saving "acceptPolicy" keeps the privacy dialog from showing, so the latest
     * dialog is always one that the buy flow opened.
     */
    @Before
    public void setUp() {
        StoreService.reset();
        AppConfig.adRemoved = false;
        PreferenceUtils.putBoolean(app, "acceptPolicy", true);
    }

    @Test
    public void withoutStoreBuyShowsPlayStoreNotInstalled() {
        MainActivity activity = AppDriver.start().get();
        tapBuy(activity);
        assertErrorDialog(activity, R.string.play_store_not_installed);
        assertAdsShown(activity);
    }

    @Test
    public void nothingOwnedKeepsAdsUntilABuyIsPaid() {
        installStore();
        MainActivity activity = AppDriver.start().get();
        assertAdsShown(activity);

        // The same activity gets three answers in turn: an OK result built while payment is not
        // allowed, a cancelled screen with no data, and finally a paid result. Only the last
        // removes the ads, and neither of the first two may show a message.
        answerBuy(activity, tapBuy(activity), Activity.RESULT_OK);      // unpaid: response 1
        assertNull("no message for an unpaid buy", AppDriver.latestDialog());
        assertAdsShown(activity);

        answerBuy(activity, tapBuy(activity), Activity.RESULT_CANCELED); // backed out of the store
        assertNull("no message for a cancelled buy", AppDriver.latestDialog());
        assertAdsShown(activity);

        StoreService.allowPayment(true);
        answerBuy(activity, tapBuy(activity), Activity.RESULT_OK);
        assertNull(AppDriver.latestDialog());
        assertAdsRemoved(activity);
    }

    @Test
    public void ownedAtStartUpRemovesAdsAndTheNextStartKeepsThemOff() {
        installStore();
        // Owning "removead" before the start means the start-up query alone must remove the ads,
        // with no tap at all.
        StoreService.setOwned("removead");
        ActivityController<MainActivity> controller = AppDriver.start();
        assertAdsRemoved(controller.get());
        controller.pause().stop().destroy();

        // The next start: the app's init reads "noAD", and a store that owns nothing (here,
        // reset) does not bring the ads back.
        StoreService.reset();
        // The static flag is cleared so that only app.onCreate() can set it again. No activity is
        // running at that point, so the saved preference is the only source.
        AppConfig.adRemoved = false;
        app.onCreate();
        assertTrue(AppConfig.adRemoved);
        MainActivity next = AppDriver.start().get();
        assertEquals(View.INVISIBLE, next.findViewById(R.id.no_ad).getVisibility());
        // The flag is still set after a start whose store owns nothing, so that start's query must
        // not clear it.
        assertTrue(AppConfig.adRemoved);
    }

    @Test
    public void buyOfAnOwnedItemShowsAlreadyOwnedAndRemovesAds() {
        installStore();
        MainActivity activity = AppDriver.start().get();
        assertAdsShown(activity);
        StoreService.setOwned("removead");   // bought elsewhere since the start-up query
        tapBuy(activity);
        // The already-owned answer is treated as a purchase. The message shows and the ads are
        // removed as well.
        assertErrorDialog(activity, R.string.already_owned);
        assertAdsRemoved(activity);
    }

    @Test
    public void secondBuyWhileOneIsUnderWayAndStoreErrorsShowMessages() {
        installStore();
        MainActivity activity = AppDriver.start().get();
        // The first tap leaves a purchase under way. The second therefore gets no new request,
        // tapBuy returns -1, and only the fail_init_buy message shows.
        int request = tapBuy(activity);
        tapBuy(activity);
        assertErrorDialog(activity, R.string.fail_init_buy);

        // The first request is answered with RESULT_OK but with RESPONSE_CODE 6 in its data. This
        // must be reported as buy_fail and must keep the ads.
        Intent error = new Intent().putExtra("RESPONSE_CODE", 6);
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, error);
        AppDriver.run(100);
        assertErrorDialog(activity, R.string.buy_fail);
        assertAdsShown(activity);
    }

    /** Installs the store stand-in under the store's package, so that IabHelper binds to it. */
    private void installStore() {
        // Three registrations let a bind reach the service. The package manager must know the
        // component and resolve BIND_ACTION to it, and the shadow application must hand back the
        // binder of a set-up StoreService for that component name.
        ComponentName store = new ComponentName(StoreService.PACKAGE, StoreService.class.getName());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(store);
        pm.addIntentFilterForService(store, new IntentFilter(StoreService.BIND_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(store,
                Robolectric.setupService(StoreService.class).onBind(null));
    }

    /** Header button, then the dialog's buy button; answers the store's request code, or -1. */
    private static int tapBuy(MainActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The last request is captured before the taps. A request counts as new only if a
        // different object is recorded afterwards, so a refused or failed buy leaves it unchanged
        // and yields -1.
        ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
        activity.findViewById(R.id.no_ad).performClick();
        Dialog dialog = AppDriver.latestDialog();
        assertTrue("the remove-ads dialog", dialog instanceof NoAdDialog);
        assertEquals(activity.getString(R.string.buy),
                ((TextView) dialog.findViewById(R.id.buy)).getText().toString());
        dialog.findViewById(R.id.buy).performClick();
        // The remove-ads dialog must close on the buy tap whatever the store answers.
        assertFalse(dialog.isShowing());
        AppDriver.run(100);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        return request != null && request != before ? request.requestCode : -1;
    }

    /** The store's purchase screen answers the buy it was opened for. */
    private static void answerBuy(MainActivity activity, int request, int resultCode) {
        // Every buy is expected to use request code 10001. A -1 from tapBuy fails here with the
        // message that the purchase screen didn't open.
        assertEquals("the store's purchase screen opens", 10001, request);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreService.PURCHASE_ACTION, screen.getAction());
        // Only an OK answer carries data, which StoreService builds for the "sku" extra of the
        // purchase screen's intent. A cancelled screen answers with null data.
        Intent data = resultCode == Activity.RESULT_OK
                ? StoreService.buyResult(screen.getStringExtra("sku")) : null;
        shadowOf(activity).callOnActivityResult(request, resultCode, data);
        AppDriver.run(100);
    }

    /** The dialog shows the message with a sure button, which closes it. */
    private static void assertErrorDialog(MainActivity activity, int messageId) {
        Dialog dialog = AppDriver.latestDialog();
        assertNotNull("a message dialog", dialog);
        assertEquals(activity.getString(messageId),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The message dialog reuses the buy id for its sure button, whose tap must leave no dialog
        // reported as latest.
        TextView sure = dialog.findViewById(R.id.buy);
        assertEquals(activity.getString(R.string.sure), sure.getText().toString());
        sure.performClick();
        assertNull(AppDriver.latestDialog());
    }

    private void assertAdsShown(MainActivity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertFalse(AppConfig.adRemoved);
        // Reading "noAD" with a default of false means a key that was never written counts as ads
        // shown.
        assertFalse(PreferenceUtils.getBoolean(app, "noAD", false));
    }

    private void assertAdsRemoved(MainActivity activity) {
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertTrue(AppConfig.adRemoved);
        assertTrue(PreferenceUtils.getBoolean(app, "noAD", false));
        // A hideBanner line logged under the SDKAgent tag is the fourth sign of removed ads, next
        // to the button, the flag and the saved preference.
        assertTrue("the banner hides", ShadowLog.getLogsForTag("SDKAgent").stream()
                .anyMatch(log -> log.msg.equals("hideBanner")));
    }
}
