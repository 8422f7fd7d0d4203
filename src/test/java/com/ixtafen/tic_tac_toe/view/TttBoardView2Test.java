/*
 * Tests TttBoardView2, a 15x15 board on which the computer plays WHITE and a tap plays BLACK.
 * setUp hosts the view at 450x450 px, which makes each cell 30 px, and takes a reference to the
 * view's private board array. The tests read that array and overwrite it directly. A tap starts
 * the computer's answer on a new thread, so a test finds that thread and joins it before checking.
 * The private computerMove and evaluateCell are called by reflection to check the search and the
 * scoring on prepared positions.
 */
package com.ixtafen.tic_tac_toe.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtafen.tic_tac_toe.AppDriver;
import com.ixtafen.tic_tac_toe.Piece;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The 15x15 board against the computer: its turns and its search.
 */
@RunWith(RobolectricTestRunner.class)
public class TttBoardView2Test {

    private TttBoardView2 view;
    private Piece[][] board;

    @Before
    public void setUp() {
        Activity host = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        view = new TttBoardView2(host);
        frame.addView(view, new FrameLayout.LayoutParams(450, 450));
        AppDriver.run(200);
        // getField returns the view's own array, so writes in place() and reads in count() act on
        // the live game.
        board = ReflectionHelpers.getField(view, "board");
    }

    /** Taps cell (row, col) as a finger does; returns the thread of the turn it starts, if running. */
    private Thread tap(int row, int col) {
        // The threads alive before the tap are recorded. The turn's thread is then the first new
        // one whose name starts with "Thread-", the default name of an unnamed Thread. Null means
        // no turn started, as for a tap on a taken cell.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        // Row maps to x and col to y at 30 px per cell, aimed at the cell's centre. For example,
        // (7, 8) is tapped at (225, 255).
        float x = (row + 0.5f) * 30, y = (col + 0.5f) * 30;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                return thread;
            }
        }
        return null;
    }

    private static void await(Thread turn) throws InterruptedException {
        if (turn != null) {
            // The join is bounded to one minute, so a stuck search lets the test go on to its
            // checks instead of hanging.
            turn.join(60000);
        }
    }

    private int count(Piece piece) {
        int n = 0;
        for (Piece[] column : board) {
            for (Piece cell : column) {
                n += cell == piece ? 1 : 0;
            }
        }
        return n;
    }

    /** Empties the board, then places the pieces at the cells given as row, col pairs. */
    private void place(Piece piece, int... cells) {
        // Every cell is emptied first, so each call describes a whole position.
        for (Piece[] column : board) {
            Arrays.fill(column, Piece.EMPTY);
        }
        for (int i = 0; i < cells.length; i += 2) {
            board[cells[i]][cells[i + 1]] = piece;
        }
    }

    @Test
    public void aTapOnATakenCellIsNoMove() throws Exception {
        // Tapping the cell of the computer's opening must start no move: there is still one WHITE
        // piece and no BLACK one.
        assertSame("the computer opens", Piece.WHITE, board[7][8]);
        await(tap(7, 8));
        assertEquals(1, count(Piece.WHITE));
        assertEquals(0, count(Piece.BLACK));

        await(tap(0, 0));
        assertSame(Piece.BLACK, board[0][0]);
        assertEquals(2, count(Piece.WHITE));
    }

    @Test
    public void aSecondTapWaitsForTheComputersAnswer() throws Exception {
        Thread first = tap(6, 6);
        // Polls until the first turn has placed the user's piece, while the computer's answer may
        // still be searching.
        while (board[6][6] != Piece.BLACK) {
            Thread.sleep(1);
        }
        Thread waiting = tap(9, 9);
        // The first answer is still being searched, on a board that the search fills and empties:
        // the second turn waits on the board until it is done.
        boolean waits = false;
        while (first.isAlive() && !waits) {
            // getLockInfo names the class of the monitor the thread is blocked on. A match with
            // TttBoardView2 counts as the second turn waiting.
            LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(waiting.getId()).getLockInfo();
            waits = lock != null && lock.getClassName().equals(TttBoardView2.class.getName());
        }
        assertTrue("the second turn waits for the first", waits);
        await(waiting);
        assertSame(Piece.BLACK, board[9][9]);
        // After both turns there are the user's two pieces, and the computer's opening plus its
        // two answers.
        assertEquals(2, count(Piece.BLACK));
        assertEquals(3, count(Piece.WHITE));
    }

    @Test
    public void theComputerBlocksAFourAndAlwaysPlaysAnEmptyCell() {
        // BLACK holds (3, 7) to (6, 7), and (2, 7) is already WHITE. The four's only open end is
        // therefore (7, 7), which the computer must take.
        place(Piece.BLACK, 3, 7, 4, 7, 5, 7, 6, 7);
        board[2][7] = board[9][9] = Piece.WHITE;
        ReflectionHelpers.callInstanceMethod(view, "computerMove");
        assertSame(Piece.WHITE, board[7][7]);

        // Two open threes: every answer loses, and (0, 0) is taken.
        place(Piece.BLACK, 0, 0, 3, 7, 4, 7, 5, 7, 7, 3, 7, 4, 7, 5);
        board[9][9] = Piece.WHITE;
        ReflectionHelpers.callInstanceMethod(view, "computerMove");
        // Whatever the answer, exactly one WHITE piece must be added, taking the count from 1 to
        // 2.
        assertEquals(2, count(Piece.WHITE));
    }

    @Test
    public void lineCountsReachTheirTiers() {
        // Two directions of two own pieces each, then of three each.
        place(Piece.BLACK, 7, 7, 6, 7, 7, 6);
        // The scored cell (7, 7) itself holds BLACK, with one neighbour at (6, 7) and one at (7,
        // 6).
        assertEquals(4, evaluate(7, 7));
        board[5][7] = board[7][5] = Piece.BLACK;
        assertEquals(12, evaluate(7, 7));
    }

    /**
     * evaluateCell is called with the column first and the row second, matched by the two int
     * parameter types.
     */
    private int evaluate(int c, int r) {
        return ReflectionHelpers.callInstanceMethod(view, "evaluateCell",
                ClassParameter.from(int.class, c), ClassParameter.from(int.class, r));
    }
}
