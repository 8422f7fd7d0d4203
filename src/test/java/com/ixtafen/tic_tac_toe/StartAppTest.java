/*
 * Starts MainActivity as a new user would, on a 360x640 dp xhdpi screen with native graphics. It
 * checks that the splash animation has gone, that the home buttons are visible and that the
 * privacy dialog shows over them, and then writes a screenshot to target/screen.png. A second test
 * creates and destroys the activity before any layout, and the activity must end up destroyed
 * without throwing.
 */
package com.ixtafen.tic_tac_toe;

import android.view.View;

import com.ixtafen.tic_tac_toe.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The README's start: a new user's first start, leaving target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startShowsHomePageAfterSplash() throws Exception {
        MainActivity activity = AppDriver.start().get();
        // GONE rather than INVISIBLE: once the home page shows, the splash takes no space in the
        // layout.
        assertEquals(View.GONE, activity.findViewById(R.id.start_anim).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertNotNull("the privacy dialog of a first start", AppDriver.latestDialog());
        // Native graphics mode renders real pixels for the screenshot. The path is relative to the
        // working directory of the test run.
        AppDriver.screenshot(activity, new File("target/screen.png"));
    }

    @Test
    public void aScreenDestroyedBeforeItsFirstLayoutClosesCleanly() {
        // As when the forced portrait turn recreates it at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().destroy().get();
        // create() followed straight by destroy() never resumes the activity, so any teardown that
        // assumes a laid-out screen would throw before this check.
        assertTrue(activity.isDestroyed());
    }
}
