/*
 * Plays whole games on a MainActivity laid out at 360x640 dp with native graphics, tapping board
 * cells as real touches. It checks the score text, the game-over dialog's images, the "counter"
 * preference and the rate dialog. The helpers share two fields: openDialog starts the activity on
 * its first call, and start finds the board, so start must run before tap, tapCell or game. Whose
 * turn it is comes from where the header's shadow rests. Cells are tapped on the main looper,
 * which AppDriver advances by fixed amounts of Robolectric time.
 */
package com.ixtafen.tic_tac_toe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.ai.ComputerPlayer;
import com.ixtafen.tic_tac_toe.dialog.GameOverDialog;
import com.ixtafen.tic_tac_toe.dialog.MessageDialog;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;
import com.ixtafen.tic_tac_toe.view.BoardMainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Games against the computer and between two players, the new-game dialog's choices,
 * and the rate dialog that comes after the 3rd, 6th, 12th ... counted game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {

    /**
     * Created by the first openDialog call in a test and reused by every later dialog in the same
     * test.
     */
    private MainActivity activity;
    /**
     * Null until start runs; it is then reused for every rematch and next game in the test.
     */
    private View board;

    @Before
    public void setUp() {
        // AppConfig's flags are static, so they are reset here so that each test begins with the
        // same values.
        AppConfig.adRemoved = false;
        AppConfig.adsDisabled = false;
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "acceptPolicy", true);
    }

    @Test
    public void gameAgainstTheComputerToItsEnd() {
        // With the counter at 2, a win here becomes the 3rd counted game, which brings the rate
        // dialog checked below.
        setCounter(2);
        Dialog dialog = openDialog(R.id.single);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.level_layout).getVisibility());
        // Position 2 is "Hard", as the third test's items check shows.
        choose(dialog, R.id.level_spinner, 2);
        start(dialog);
        assertEquals("0 : 0", text(activity, R.id.score));
        assertTrue("O moves first", shadowOnO());
        // On Hard with O first the computer never plays at random: this wins down column 2.
        tap(0, 0);
        // AppDriver.tapCell runs 1 s after the touch, which gives the computer time to place its X
        // before the turn is read.
        assertTrue("the computer has answered: O's turn again", shadowOnO());
        tap(1, 2);
        tap(0, 2);
        tap(2, 2);
        // The extra run lets the game-over dialog, and the rate dialog shown over it, appear.
        AppDriver.run(1500);
        Dialog over = gameOver();
        assertEquals(R.drawable.ic_win, imageOf(over, R.id.win_logo));
        assertEquals("1 : 0", text(over, R.id.score));
        assertEquals("1 : 0", text(activity, R.id.score));
        // The rate dialog is the latest one shown, sitting on top of the game-over dialog.
        assertTrue("a win over the computer is the 3rd counted game", AppDriver.latestDialog() instanceof MessageDialog);
        AppDriver.latestDialog().findViewById(R.id.close).performClick();

        over.findViewById(R.id.play_again).performClick();
        AppDriver.run(1500);
        // In the rematch the computer places the first piece, so the board holds exactly one piece
        // when O's turn comes.
        assertTrue("the computer opened: O's turn", shadowOnO());
        assertEquals(1, AppDriver.occupiedCells(board, 3));
        // Whatever the computer answers, the result, the score and the count agree.
        for (int cell = 0; cell < 9 && !(AppDriver.latestDialog() instanceof GameOverDialog); cell++) {
            tap(cell / 3, cell % 3);
        }
        AppDriver.run(2500);
        over = gameOver();
        int logo = imageOf(over, R.id.win_logo);
        // Starting from 1 : 0, a win makes it 2 : 0, a loss 1 : 1, and a draw leaves it at 1 : 0.
        String score = logo == R.drawable.ic_win ? "2 : 0" : logo == R.drawable.ic_lose ? "1 : 1" : "1 : 0";
        assertEquals(score, text(over, R.id.score));
        assertEquals(score, text(activity, R.id.score));
        // The first win left the counter at 3; only a second win raises it to 4.
        int counted = logo == R.drawable.ic_win ? 4 : 3;
        assertEquals("only a win over the computer counts", counted, counter());

        over.findViewById(R.id.back_to_menu).performClick();
        AppDriver.run(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.score_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());

        // A new game from home: O first again, the score from zero, and this time a loss.
        dialog = openDialog(R.id.single);
        choose(dialog, R.id.level_spinner, 2);
        start(dialog);
        assertEquals("0 : 0", text(activity, R.id.score));
        // A game started from home clears the board and resets the score, even though the last
        // game ended with the computer opening.
        assertEquals(0, AppDriver.occupiedCells(board, 3));
        tap(0, 0);
        tap(0, 1);
        tap(2, 2);
        AppDriver.run(1500);
        over = gameOver();
        assertEquals(R.drawable.ic_lose, imageOf(over, R.id.win_logo));
        assertEquals("0 : 1", text(over, R.id.score));
        // The loss leaves the counter where the rematch left it.
        assertEquals(counted, counter());
    }

    @Test
    public void twoPlayersLineThenDraw() {
        // With the counter at 8 this game becomes the 9th, which is not in the 3, 6, 12 sequence,
        // so no rate dialog should appear.
        setCounter(8);
        Dialog dialog = openDialog(R.id.multi);
        // In a two-player game the level choice is hidden completely (GONE), not just made
        // invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.level_layout).getVisibility());
        start(dialog);
        // O plays (0,0), (0,1) and (0,2) and wins along row 0, while X takes (1,0) and (1,1).
        tap(0, 0);
        assertFalse("X's turn", shadowOnO());
        tap(1, 0);
        assertTrue("O's turn", shadowOnO());
        tap(0, 1);
        tap(1, 1);
        tap(0, 2);
        AppDriver.run(2500);
        Dialog over = gameOver();
        assertEquals(R.drawable.ic_win_o, imageOf(over, R.id.win_logo));
        // The win count is shown only for games against the computer.
        assertEquals(View.GONE, over.findViewById(R.id.win_times).getVisibility());
        assertEquals("1 : 0", text(over, R.id.score));
        assertEquals("1 : 0", text(activity, R.id.score));
        // The game-over dialog is still the latest one shown, which proves that no rate dialog was
        // opened after it.
        assertSame("the 9th game brings no rate dialog", over, AppDriver.latestDialog());

        // At 23, the next game becomes the 24th, which follows 12 in the doubling sequence; the
        // draw below is counted too, as the rate dialog shows.
        setCounter(23);
        over.findViewById(R.id.play_again).performClick();
        AppDriver.run(1000);
        assertFalse("X moves first now", shadowOnO());
        // X starts, so the moves alternate X, O, X, O and so on. X ends on (1,1), (0,1), (1,0),
        // (0,2) and (2,2), and O on (0,0), (2,1), (1,2) and (2,0); no row, column or diagonal is
        // held by one side alone, so the game is a draw.
        for (int[] cell : new int[][]{{1, 1}, {0, 0}, {0, 1}, {2, 1}, {1, 0}, {1, 2}, {0, 2}, {2, 0}, {2, 2}}) {
            tap(cell[0], cell[1]);
        }
        AppDriver.run(2500);
        assertEquals(R.drawable.ic_draw, imageOf(gameOver(), R.id.win_logo));
        // A draw leaves the two-player score at 1 : 0.
        assertEquals("1 : 0", text(activity, R.id.score));
        // The 24th counted game brings the rate dialog; feedback without a mail app only says so.
        assertTrue(AppDriver.latestDialog() instanceof MessageDialog);
        AppDriver.latestDialog().findViewById(R.id.negative).performClick();
        AppDriver.run(500);
        assertEquals(activity.getString(R.string.not_installed_mailbox), ShadowToast.getTextOfLatestToast());
        // No mail app is registered in this test, so no activity was started; the only result is
        // the toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dialogChoicesFollowEachOtherAnd15x15PlaysOn15x15() {
        Dialog dialog = openDialog(R.id.single);
        // The level spinner offers the three difficulties in this order.
        assertEquals(Arrays.asList("Easy", "Medium", "Hard"), items(dialog, R.id.level_spinner));
        dialog.findViewById(R.id.close).performClick();
        AppDriver.run(500);

        dialog = openDialog(R.id.multi);
        // The board-size choices, from 3x3 to 15x15, in spinner order.
        List<String> allBoards = Arrays.asList("3x3", "4x4", "5x5", "6x6", "7x7", "8x8", "9x9", "15x15");
        assertEquals(allBoards, items(dialog, R.id.board_size_spinner));
        // The piece-size choices depend on the board: 3x3 allows only 3, 4x4 allows 3 and 4, and
        // 15x15 allows 3, 4 and 5.
        assertEquals(Arrays.asList("3"), items(dialog, R.id.piece_size_spinner));
        choose(dialog, R.id.board_size_spinner, 1);
        assertEquals(Arrays.asList("3", "4"), items(dialog, R.id.piece_size_spinner));
        choose(dialog, R.id.board_size_spinner, 7);
        assertEquals(Arrays.asList("3", "4", "5"), items(dialog, R.id.piece_size_spinner));
        choose(dialog, R.id.piece_size_spinner, 1);
        // Choosing 4 pieces limits the boards to 4x4 through 15x15, which is subList(1, 8) of
        // allBoards.
        assertEquals(allBoards.subList(1, 8), items(dialog, R.id.board_size_spinner));
        choose(dialog, R.id.piece_size_spinner, 0);
        assertEquals(allBoards, items(dialog, R.id.board_size_spinner));
        choose(dialog, R.id.board_size_spinner, 0);
        assertEquals(Arrays.asList("3"), items(dialog, R.id.piece_size_spinner));
        choose(dialog, R.id.board_size_spinner, 7);
        choose(dialog, R.id.piece_size_spinner, 2);
        // Choosing 5 pieces limits the boards to 7x7 through 15x15 (subList(4, 8)), and the chosen
        // 15x15 stays selected.
        assertEquals(allBoards.subList(4, 8), items(dialog, R.id.board_size_spinner));
        assertEquals("15x15", ((Spinner) dialog.findViewById(R.id.board_size_spinner)).getSelectedItem());

        start(dialog);
        assertEquals(R.drawable.ic_5, AppDriver.imageRes(activity.findViewById(R.id.piece_size)));
        // With size 15 each cell is a fifteenth of the board's width, so this touch lands on the
        // centre of the bottom-right cell.
        tapCell(15, 14, 14);
        assertFalse("the corner of a 15x15 board", game().isCellEmpty(14, 14));
    }

    @Test
    public void rateAndFeedback() {
        setCounter(2);
        // O takes (0,0), (0,1) and (0,2) and wins row 0; with the counter at 2 this is the 3rd
        // counted game, so the rate dialog follows.
        start(openDialog(R.id.multi));
        for (int[] cell : new int[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}}) {
            tap(cell[0], cell[1]);
        }
        AppDriver.run(2500);
        assertTrue("the rate dialog after the 3rd game", AppDriver.latestDialog() instanceof MessageDialog);
        AppDriver.latestDialog().findViewById(R.id.positive).performClick();
        // The positive button starts the store activity, and Robolectric records it on the
        // application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Uri.parse(AppConfig.storeLink), store.getData());
        assertEquals("market://details?id=com.ixtafen.ttt_glow", AppConfig.storeLink);

        // Registers a placeholder activity that handles ACTION_SENDTO with the mailto scheme, so
        // the feedback intent now finds a mail app.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // At 11, this next game becomes the 12th counted game, which brings the rate dialog again.
        setCounter(11);
        gameOver().findViewById(R.id.play_again).performClick();
        AppDriver.run(1000);
        // X opens this game, the 12th: X wins on the left column.
        for (int[] cell : new int[][]{{0, 0}, {0, 1}, {1, 0}, {1, 1}, {2, 0}}) {
            tap(cell[0], cell[1]);
        }
        AppDriver.run(2500);
        assertEquals(R.drawable.ic_win_x, imageOf(gameOver(), R.id.win_logo));
        // With a mail app present, the negative button starts the email intent, and it is recorded
        // on the activity's shadow.
        AppDriver.latestDialog().findViewById(R.id.negative).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Feedback(Tic Tac Toe Glow 1.0): ", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("1.0", AppConfig.versionName);
    }

    @Test
    public void theBoardsPieceLayerWaitsForASize() {
        // Places BoardMainView alone in a plain Activity. At 0x0 it has no bitmap, and drawing it
        // then must not throw. Once it is given a 300x300 layout, it creates a bitmap 300 pixels
        // wide.
        Activity host = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        BoardMainView layer = new BoardMainView(host);
        frame.addView(layer, new FrameLayout.LayoutParams(0, 0));
        AppDriver.run(500);
        assertNull(layer.getBitmap());
        // Passes only if draw runs without an exception while the bitmap is still null.
        layer.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));

        layer.setLayoutParams(new FrameLayout.LayoutParams(300, 300));
        AppDriver.run(500);
        assertEquals(300, layer.getBitmap().getWidth());
    }

    /**
     * Runs 500 ms after the click so the dialog is showing before it is read; if no dialog is
     * showing, latestDialog returns null and the assertNotNull below fails.
     */
    private Dialog openDialog(int button) {
        if (activity == null) {
            activity = AppDriver.start().get();
        }
        activity.findViewById(button).performClick();
        AppDriver.run(500);
        Dialog dialog = AppDriver.latestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Waits 1.5 s for the dialog to close and for the game page to appear, then finds the board
     * that tap and game use afterwards.
     */
    private void start(Dialog dialog) {
        dialog.findViewById(R.id.start_play).performClick();
        AppDriver.run(1500);
        assertFalse(dialog.isShowing());
        assertTrue("the game page", activity.getSupportFragmentManager().findFragmentByTag("war").isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.score_view).getVisibility());
        board = activity.findViewById(R.id.board_view);
    }

    /** Sets a spinner as a finger does: the touch arms its listener, then an item is picked. */
    private static void choose(Dialog dialog, int spinnerId, int position) {
        Spinner spinner = dialog.findViewById(spinnerId);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // ACTION_CANCEL ends the gesture without a click, so the spinner's dropdown never opens.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        spinner.setSelection(position);
        // Lets the selection listener, and any change it makes to the other spinner's items, run
        // on the looper.
        AppDriver.run(300);
    }

    /**
     * Reads every adapter item as a String; an item of any other type would throw a
     * ClassCastException.
     */
    private static List<String> items(Dialog dialog, int spinnerId) {
        Spinner spinner = dialog.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    private void tap(int row, int col) {
        tapCell(3, row, col);
    }

    private void tapCell(int size, int row, int col) {
        AppDriver.tapCell(board, size, row, col);
    }

    /**
     * Reads the board view's private "game" field by reflection.
     */
    private ComputerPlayer game() {
        return ReflectionHelpers.getField(board, "game");
    }

    /** Whether the header's shadow sits under O rather than X. */
    private boolean shadowOnO() {
        View shadow = activity.findViewById(R.id.shadow);
        View scores = activity.findViewById(R.id.score_view);
        View o = activity.findViewById(R.id.o_player);
        View x = activity.findViewById(R.id.x_player);
        assertEquals(View.VISIBLE, shadow.getVisibility());
        float at = shadow.getLeft() + shadow.getWidth() / 2f + shadow.getTranslationX() - scores.getLeft();
        float toO = Math.abs(at - o.getLeft() - o.getWidth() / 2f);
        float toX = Math.abs(at - x.getLeft() - x.getWidth() / 2f);
        // The shadow must sit within 1 pixel of a player's centre, so a read taken in the middle
        // of an animation fails here.
        assertTrue("the shadow rests under a player", Math.min(toO, toX) < 1);
        return toO < toX;
    }

    /**
     * Searches all the dialogs that have been shown, not just the latest, because the rate dialog
     * may be on top of the game-over dialog.
     */
    private Dialog gameOver() {
        for (Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GameOverDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no game-over dialog");
    }

    private static int imageOf(Dialog dialog, int id) {
        return AppDriver.imageRes(dialog.findViewById(id));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The "counter" preference holds how many games have been counted so far.
     */
    private static void setCounter(int games) {
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "counter", games);
    }

    private static int counter() {
        return PreferenceUtils.getInt(RuntimeEnvironment.getApplication(), "counter", 0);
    }
}
