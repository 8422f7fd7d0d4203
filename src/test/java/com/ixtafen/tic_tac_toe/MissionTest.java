/*
 * Writes a win count for each GameLevel into preferences under the level's name, then opens the
 * missions page from a freshly started MainActivity. It checks each row's board size, pieces,
 * difficulty, wins and lock cover, that a locked row doesn't open, and that the third win on a
 * level unlocks the next level, which next_stage then starts. openMissions sets the shared
 * activity and list fields, so it must run before row or assertRow.
 */
package com.ixtafen.tic_tac_toe;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.bean.GameLevel;
import com.ixtafen.tic_tac_toe.dialog.GameOverDialog;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The missions list, its locks from saved wins, and the third win that opens the next stage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MissionTest {

    /**
     * Set by openMissions.
     */
    private MainActivity activity;
    /**
     * The missions RecyclerView; row and assertRow read their rows from it.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // AppConfig's flags are static, so they are reset here, and the second test sets adRemoved
        // again itself.
        AppConfig.adRemoved = false;
        AppConfig.adsDisabled = false;
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "acceptPolicy", true);
    }

    @Test
    public void levelsLockUntilThePreviousHasThreeWins() {
        // Three wins on 3x3 Easy unlock 4x4 Easy, while two wins on 4x4 leave 5x5 locked.
        saveWins(GameLevel.Board3_Piece3_E, 3);
        saveWins(GameLevel.Board4_Piece4_E, 2);
        openMissions();
        // Twelve level rows and one ad row.
        assertEquals("twelve levels and the ad row", 13, list.getAdapter().getItemCount());
        assertRow(0, "3x3", "(3)", "Easy", "3 wins", false);
        assertRow(1, "4x4", "(4)", "Easy", "2 wins", false);
        assertRow(2, "5x5", "(4)", "Easy", "0 wins", true);
        assertRow(6, "9x9", "(5)", "Hard", "0 wins", true);

        // Clicking a locked row leaves the missions page showing.
        row(2).performClick();
        AppDriver.run(1000);
        assertEquals("a locked level stays shut", View.VISIBLE, activity.findViewById(R.id.mission_text).getVisibility());

        row(1).performClick();
        AppDriver.run(1500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("war").isVisible());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
        assertEquals(R.drawable.ic_4, AppDriver.imageRes(gamePage().findViewById(R.id.piece_size)));
        View board = activity.findViewById(R.id.board_view);
        // O's one touch on the bottom-right corner of the 4x4 board, followed by the computer's
        // answer, leaves two pieces on the board.
        AppDriver.tapCell(board, 4, 3, 3);
        AppDriver.run(1000);
        assertEquals("O and the computer's X", 2, AppDriver.occupiedCells(board, 4));
    }

    @Test
    public void thirdWinUnlocksAndNextStageStartsIt() {
        // With ads removed the ad row is gone, and the Hard levels sit at positions 10 and 11.
        AppConfig.adRemoved = true;
        // Every level starts at 3 wins, then 3x3 Hard is set to 2 and 4x4 Hard to 0, so only 4x4
        // Hard stays locked.
        for (GameLevel level : GameLevel.values()) {
            saveWins(level, 3);
        }
        saveWins(GameLevel.Board3_Piece3_H, 2);
        saveWins(GameLevel.Board4_Piece4_H, 0);
        openMissions();
        assertEquals("no ad row once ads are removed", 12, list.getAdapter().getItemCount());
        assertRow(10, "3x3", "(3)", "Hard", "2 wins", false);
        assertRow(11, "4x4", "(4)", "Hard", "0 wins", true);

        row(10).performClick();
        AppDriver.run(1500);
        View board = activity.findViewById(R.id.board_view);
        // O moves first and Hard never plays at random: this wins down column 2.
        for (int[] cell : new int[][]{{0, 0}, {1, 2}, {0, 2}, {2, 2}}) {
            AppDriver.tapCell(board, 3, cell[0], cell[1]);
        }
        AppDriver.run(1500);
        Dialog over = AppDriver.latestDialog();
        assertTrue(over instanceof GameOverDialog);
        assertEquals(R.drawable.ic_win, AppDriver.imageRes(over.findViewById(R.id.win_logo)));
        // The third win is shown in the dialog and saved under the level's name.
        assertEquals("3 wins", text(over.findViewById(R.id.win_times)));
        assertEquals(3, PreferenceUtils.getInt(activity, GameLevel.Board3_Piece3_H.getName(), 0));
        assertFalse("the third win opens the next level", GameLevel.Board4_Piece4_H.isLock());

        // next_stage starts 4x4 Hard with the score back to 0 : 0 and the computer opening.
        over.findViewById(R.id.next_stage).performClick();
        AppDriver.run(1500);
        assertEquals("0 : 0", text(activity.findViewById(R.id.score)));
        assertEquals(R.drawable.ic_4, AppDriver.imageRes(gamePage().findViewById(R.id.piece_size)));
        // This uses the board view found before next_stage, so it also relies on the game page
        // keeping the same board view.
        assertEquals("the computer opens the 4x4 board", 1, AppDriver.occupiedCells(board, 4));

        // Going back to missions shows the new count, 3 wins, and 4x4 Hard no longer locked.
        activity.findViewById(R.id.back).performClick();
        AppDriver.run(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
        assertRow(10, "3x3", "(3)", "Hard", "3 wins", false);
        assertRow(11, "4x4", "(4)", "Hard", "0 wins", false);

        // A second back from the missions page returns to the home page.
        activity.findViewById(R.id.back).performClick();
        AppDriver.run(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
    }

    private void openMissions() {
        activity = AppDriver.start().get();
        activity.findViewById(R.id.mission).performClick();
        AppDriver.run(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
        list = activity.findViewById(R.id.recyclerView);
    }

    /** The list's row at position, scrolled into view. */
    private View row(int position) {
        // Rows are bound only once they are scrolled into view; an unbound row has no view holder,
        // and the line below then throws a NullPointerException.
        list.scrollToPosition(position);
        AppDriver.run(200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertRow(int position, String board, String pieces, String level, String wins, boolean locked) {
        View row = row(position);
        assertEquals(board, text(row.findViewById(R.id.board_size)));
        assertEquals(pieces, text(row.findViewById(R.id.piece_size)));
        assertEquals(level, text(row.findViewById(R.id.level_evaluation)));
        assertEquals(wins, text(row.findViewById(R.id.win_times)));
        // A locked row shows its cover (VISIBLE); an open row has it INVISIBLE.
        assertEquals(locked ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.level_cover).getVisibility());
    }

    private View gamePage() {
        return activity.getSupportFragmentManager().findFragmentByTag("war").getView();
    }

    /**
     * Each level's win count is stored under that level's name.
     */
    private static void saveWins(GameLevel level, int wins) {
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), level.getName(), wins);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
