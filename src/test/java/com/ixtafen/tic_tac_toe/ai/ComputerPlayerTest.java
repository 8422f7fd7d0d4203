package com.ixtafen.tic_tac_toe.ai;

import com.ixtafen.tic_tac_toe.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the board rests on: which line completes, where it is drawn, when a game is a draw,
 * and what the computer answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ComputerPlayerTest {

    private final List<String> reports = new ArrayList<>();

    private ComputerPlayer newGame(int size, int winLength) {
        reports.clear();
        ComputerPlayer game = new ComputerPlayer(size, winLength);
        game.setListener((winner, x1, y1, x2, y2) -> reports.add(winner + " " + x1 + "," + y1 + "-" + x2 + "," + y2));
        return game;
    }

    /** Plays the stones of one colour; only the last may complete the line. */
    private String line(boolean black, int... cells) {
        ComputerPlayer game = newGame(4, 3);
        for (int i = 0; i < cells.length; i += 2) {
            assertEquals(i == cells.length - 2, game.updateGrade(cells[i], cells[i + 1], black));
        }
        assertEquals(1, reports.size());
        return reports.get(0);
    }

    @Test
    public void linesReportTheirEndsAndADrawComesWhenNoLineIsOpen() {
        assertEquals("BLACK 3,1-3,3", line(true, 3, 3, 3, 1, 3, 2));
        assertEquals("WHITE 1,0-3,0", line(false, 1, 0, 3, 0, 2, 0));
        assertEquals("BLACK 0,1-2,3", line(true, 2, 3, 0, 1, 1, 2));
        // The anti-diagonal runs from its top-right end to its bottom-left one.
        assertEquals("WHITE 1,3-3,1", line(false, 3, 1, 1, 3, 2, 2));

        // Ends O X X / X X O / O O X: O's bottom row stays open until the last stone.
        ComputerPlayer game = newGame(3, 3);
        int[][] moves = {{1, 1}, {0, 0}, {0, 1}, {2, 1}, {1, 0}, {1, 2}, {0, 2}, {2, 0}, {2, 2}};
        for (int i = 0; i < moves.length; i++) {
            assertEquals(i == moves.length - 1, game.updateGrade(moves[i][0], moves[i][1], i % 2 == 1));
        }
        assertEquals("[EMPTY 0,0-0,0]", reports.toString());
    }

    @Test
    public void everyLevelTakesItsWinAndHardBlocks() {
        for (int level = 0; level <= 2; level++) {
            ComputerPlayer game = newGame(3, 3);
            game.setDifficulty(level);
            game.updateGrade(0, 0, true);
            game.updateGrade(1, 0, false);
            game.updateGrade(0, 1, true);
            game.updateGrade(1, 1, false);
            // O could win at (0,2), but X wins first at (1,2).
            assertArrayEquals(new int[]{1, 2}, game.computerTurn(2, 2));
            assertEquals("[WHITE 1,0-1,2]", reports.toString());
        }

        ComputerPlayer game = newGame(3, 3);
        game.setDifficulty(2);
        assertArrayEquals(new int[]{1, 1}, game.computerTurn(0, 0));
        assertArrayEquals("blocks O's row", new int[]{0, 2}, game.computerTurn(0, 1));
        assertFalse(game.isCellEmpty(0, 2));
        assertTrue(reports.isEmpty());
    }
}
