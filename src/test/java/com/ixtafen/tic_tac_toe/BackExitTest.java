/*
 * Starts MainActivity through AppDriver and checks where back leads. From the game page and from
 * the missions page it returns to the home page. From the home page it either shows an exit
 * AlertDialog or only warns with a toast, depending on AppConfig's ad flags and the saved "noAD"
 * preference. Each test first stores "acceptPolicy" as true, and afterwards puts AppConfig's
 * static flags back to false so one test's values don't reach the next.
 */
package com.ixtafen.tic_tac_toe;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.fragment.MainFragment;
import com.ixtafen.tic_tac_toe.fragment.WarFragment;
import com.ixtafen.tic_tac_toe.fragment.WarListFragment;
import com.ixtafen.tic_tac_toe.utils.FragmentFactory;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;
import com.ixtafen.tic_tac_toe.utils.SdkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Back from the pages, and leaving the app from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class BackExitTest {

    /**
     * Robolectric's application context; preferences are written through it before any activity is
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Written before AppDriver.start, so the value is already stored when the activity is
        // created.
        PreferenceUtils.putBoolean(app, "acceptPolicy", true);
    }

    @After
    public void resetConfig() {
        AppConfig.adRemoved = false;
        AppConfig.exitConfirmAllowed = false;
    }

    /** The fragment of page index in FragmentFactory.tags, asserting it is the one on screen. */
    private static Fragment shown(MainActivity activity, int index) {
        // Index 0 is the home page (MainFragment), 1 the game page (WarFragment) and 2 the
        // missions page (WarListFragment), as the assertions below check.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(FragmentFactory.tags[index]);
        assertNotNull(page);
        assertTrue("page " + index + " shows", page.isVisible());
        return page;
    }

    /**
     * Back from the game is pressed on the activity, while back from the missions uses the
     * on-screen back view; both paths must land on the home page without opening an exit dialog.
     */
    @Test
    public void backFromAGameAndFromTheMissionsReturnsHome() {
        MainActivity activity = AppDriver.start().get();
        activity.findViewById(R.id.single).performClick();
        // latestDialog returns null when no dialog is showing, so a missing new-game dialog fails
        // here with a NullPointerException.
        AppDriver.latestDialog().findViewById(R.id.start_play).performClick();
        // 500 ms of looper time lets the fragment transaction and the header update run before the
        // page is checked.
        AppDriver.run(500);
        assertTrue(shown(activity, 1) instanceof WarFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.score_view).getVisibility());

        activity.onBackPressed();
        AppDriver.run(100);
        assertTrue(shown(activity, 0) instanceof MainFragment);
        // The game page is hidden, not removed, so it can still be found by its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(FragmentFactory.tags[1]).isHidden());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.score_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());

        activity.findViewById(R.id.mission).performClick();
        AppDriver.run(100);
        assertTrue(shown(activity, 2) instanceof WarListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_text).getVisibility());

        activity.findViewById(R.id.back).performClick();
        AppDriver.run(100);
        shown(activity, 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
        // ShadowAlertDialog has recorded no AlertDialog at all, so the back presses on the way
        // home never built one.
        assertNull("no exit dialog on the way home", ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theExitDialogsNoStays() {
        MainActivity activity = AppDriver.start().get();
        // With ads active, and with ads removed but exitConfirmAllowed set, the SDK's dialog asks.
        for (boolean adRemoved : new boolean[]{false, true}) {
            // First pass: ads active and exitConfirmAllowed false; second pass: ads removed and
            // exitConfirmAllowed true.
            AppConfig.adRemoved = adRemoved;
            AppConfig.exitConfirmAllowed = adRemoved;
            activity.onBackPressed();
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(exit);
            assertTrue(exit.isShowing());
            // The negative button is the "No" answer, which must close the dialog and leave the
            // activity running.
            exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.run(100);
            assertFalse(exit.isShowing());
            assertFalse("no stays", activity.isFinishing());
            shown(activity, 0);
            // Clears the recorded dialog, so the second pass's assertNotNull only passes if a new
            // exit dialog was shown.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void withAdsRemovedTheFirstBackOnlyWarns() {
        // As a buyer's next start: MyApplication's init reads the saved "noAD".
        PreferenceUtils.putBoolean(app, "noAD", true);
        // Init runs again after "noAD" is written, so the saved value is read before the activity
        // starts.
        SdkHelper.init(app, MyApplication.class.getPackage().getName());
        MainActivity activity = AppDriver.start().get();
        // The hidden no_ad view confirms that the ads-removed state took effect.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_ad).getVisibility());

        activity.onBackPressed();
        // The first back press only shows the exit_confirm toast; no AlertDialog is recorded and
        // the activity keeps running.
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertNull("no exit dialog", ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }
}
