/*
 * Plays the computer side of an n-in-a-row game on a square board, with the human's stones as
 * black and the computer's as white. Every possible winning line is indexed by its start cell and
 * one of four directions; updateGrade records each move, counts stones per line and colour,
 * regrades the lines and reports a win or a draw through MoveListener. computerTurn records the
 * human move, then sums line grades around each empty cell to choose an attacking or blocking
 * cell, or a random one on lower difficulty. Board and tables are shared state, so every stone
 * must go through updateGrade to keep them in step; openingMove places a stone without consulting
 * the grades.
 */
package com.ixtafen.tic_tac_toe.ai;

import android.util.Log;

import com.ixtafen.tic_tac_toe.Piece;

import java.util.Random;

public class ComputerPlayer {
    /**
     * Colour indices into the first dimension of grades, counts and lineFlags; WHITE also
     * multiplies WHITE_OFFSET to reach white's part of scores.
     */
    private static final int BLACK = 0;
    private static final int WHITE = 1;
    /**
     * Direction indices: HORIZONTAL varies the second index, VERTICAL the first, LEFT_UP raises
     * both, and RIGHT_DOWN raises the second while lowering the first.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;
    private static final int LEFT_UP = 2;
    private static final int RIGHT_DOWN = 3;
    // Offset of white's scores in the score table
    private static final int WHITE_OFFSET = 5;
    // Index of the score for a line that can no longer be completed
    private static final int COMMON = 10;

    /**
     * Line scores by number of stones in the line: black in 0-4, white in 5-9,
     * index 10 for a line that can no longer be completed.
     */
    private static int[] scores = {7, 15, 400, 18000, 100000, 7, 35, 800, 150000, 800000, 0};

    /**
     * Grade of each line per colour, indexed by direction and start cell; start cells with no full
     * line keep the default 0, which equals scores[COMMON], so they act as closed.
     */
    private int[][][][] grades;
    /**
     * For each colour and cell, entry winLength*direction+m is true when the cell is the m-th cell
     * of a line in that direction.
     */
    private boolean[][][][] lineFlags;
    /**
     * Stones of each colour in each line, indexed like grades.
     */
    private int[][][][] counts;
    /**
     * Number of line and colour pairs that can still be completed; zero means a draw.
     */
    private int openLines;
    private MoveListener listener;
    private int size;
    private int winLength;
    private Piece[][] board;
    /**
     * Expected to be 0, 1 or 2, since openingMove divides by 4, 2 or 1 from it; 2 turns off random
     * moves, and the default is 0.
     */
    private int difficulty;

    public ComputerPlayer(int size, int winLength) {
        this.size = size;
        this.winLength = winLength;
        // Fills the tables allocated just before and sets every board cell to EMPTY, so it must
        // follow allocateArrays.
        allocateArrays();
        initLines();
    }

    private void allocateArrays() {
        lineFlags = new boolean[2][size][size][winLength * 4];
        grades = new int[2][4][size][size];
        counts = new int[2][4][size][size];
        board = new Piece[size][size];
    }

    /**
     * Visits every start cell and direction, and for each line that fits on the board flags its
     * cells, gives both colours the empty-line grade and counts two open pairs.
     */
    private void initLines() {
        openLines = 0;
        int x = 0, y = 0;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                for (int k = 0; k < 4; k++) {
                    // Rows need room only in j, columns only in i, diagonals in both; e.g. size 3
                    // with winLength 3 allows only start index 0 there, giving 3 rows, 3 columns
                    // and 2 diagonals, so openLines ends at 16.
                    if ((k == 0 || i < size - winLength + 1) &&
                            (k == 1 || j < size - winLength + 1)) {
                        for (int m = 0; m < winLength; m++) {
                            int num = winLength * k + m;
                            switch (k) {
                                case HORIZONTAL:
                                    x = i;
                                    y = j + m;
                                    break;
                                case VERTICAL:
                                    x = i + m;
                                    y = j;
                                    break;
                                case LEFT_UP:
                                    x = i + m;
                                    y = j + m;
                                    lineFlags[BLACK][x][y][winLength * LEFT_UP + m] = true;
                                    lineFlags[WHITE][x][y][winLength * LEFT_UP + m] = true;
                                    break;
                                case RIGHT_DOWN:
                                    // The anti-diagonal starts winLength-1 rows below i and climbs
                                    // one row per step, so it still spans rows i to i+winLength-1.
                                    x = i - m + winLength - 1;
                                    y = j + m;
                                    break;
                            }
                            lineFlags[BLACK][x][y][num] = true;
                            lineFlags[WHITE][x][y][num] = true;
                        }
                        // Both colours start at scores[0], the grade of a line holding no stones.
                        grades[BLACK][k][i][j] = scores[0];
                        grades[WHITE][k][i][j] = scores[0];
                        openLines += 2;
                    }
                }
                board[i][j] = Piece.EMPTY;
            }
        }
    }

    /**
     * Places a stone if the cell is empty, then walks the winLength lines per direction that could
     * hold it, rebuilding each start cell from the cell's offset j in the line. Returns true on a
     * win or when no pair is left open, after telling the listener; an occupied cell changes
     * nothing and only the draw check runs.
     */
    public boolean updateGrade(int x, int y, boolean black) {
        Log.i("T", "updateGrade: " + x + " " + y + " " + black);
        int color = black ? BLACK : WHITE;
        if (board[x][y].isEmpty()) {
            board[x][y] = black ? Piece.BLACK : Piece.WHITE;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < winLength; j++) {
                    int x1 = 0, y1 = 0;
                    switch (i) {
                        case HORIZONTAL:
                            y1 = y - j;
                            x1 = x;
                            break;
                        case VERTICAL:
                            y1 = y;
                            x1 = x - j;
                            break;
                        case LEFT_UP:
                            y1 = y - j;
                            x1 = x - j;
                            break;
                        case RIGHT_DOWN:
                            y1 = y - j;
                            x1 = x + j + 1 - winLength;
                            break;
                    }
                    // Only lower bounds are checked: start cells past the upper edge still lie
                    // inside the arrays, never reach winLength stones and keep grade
                    // scores[COMMON], so only their counts move.
                    if (x1 >= 0 && y1 >= 0) {
                        counts[color][i][x1][y1]++;
                        // A full line wins at once; the method returns before the remaining lines
                        // through this cell are updated.
                        if (counts[color][i][x1][y1] == winLength) {
                            if (listener != null) {
                                // End points of the completed line
                                int startY = y1;
                                int endX = x1;
                                int endY = y1;
                                switch (i) {
                                    case HORIZONTAL:
                                        endY = y1 + winLength - 1;
                                        break;
                                    case VERTICAL:
                                        endX = x1 + winLength - 1;
                                        break;
                                    case LEFT_UP:
                                        endX = x1 + winLength - 1;
                                        endY = y1 + winLength - 1;
                                        break;
                                    case RIGHT_DOWN:
                                        // The anti-diagonal runs from (x1, y1+winLength-1) to
                                        // (x1+winLength-1, y1), so its start keeps the higher
                                        // column.
                                        startY = y1 + winLength - 1;
                                        endX = x1 + winLength - 1;
                                        break;
                                }
                                listener.onLineComplete(black ? Piece.BLACK : Piece.WHITE, x1, startY, endX, endY);
                            }
                            return true;
                        } else {
                            int opposite_color = black ? WHITE : BLACK;
                            // A line already closed to this colour now holds both colours, so the
                            // other colour's grade is closed too if still open, dropping one open
                            // pair.
                            if (grades[color][i][x1][y1] == scores[COMMON]) {
                                if (grades[opposite_color][i][x1][y1] != scores[COMMON]) {
                                    openLines--;
                                    grades[opposite_color][i][x1][y1] = scores[COMMON];
                                }
                            } else {
                                if (counts[opposite_color][i][x1][y1] > 0) {
                                    if (grades[color][i][x1][y1] != scores[COMMON]) {
                                        grades[color][i][x1][y1] = scores[COMMON];
                                        openLines--;
                                    }
                                } else {
                                    // Open line holding only this colour's stones is graded by its
                                    // count, e.g. a second white stone gives scores[1*5+2]=800 and
                                    // a second black one scores[2]=400.
                                    grades[color][i][x1][y1] = scores[color * WHITE_OFFSET + counts[color][i][x1][y1]];
                                }
                                // The other colour can no longer complete a line holding this
                                // stone.
                                if (grades[opposite_color][i][x1][y1] != scores[COMMON]) {
                                    grades[opposite_color][i][x1][y1] = scores[COMMON];
                                    openLines--;
                                }
                                lineFlags[opposite_color][x][y][winLength * i + j] = false;
                            }
                        }
                    }
                }
            }
        }
        // Zero open pairs means neither side can finish any line, reported as a draw with
        // Piece.EMPTY and zero coordinates.
        if (openLines == 0) {
            if (listener != null) {
                listener.onLineComplete(Piece.EMPTY, 0, 0, 0, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    public void setListener(MoveListener listener) {
        this.listener = listener;
    }

    /**
     * Records the human's stone at (x, y) as black and returns null if that ended the game;
     * otherwise chooses, records and returns the computer's white cell.
     */
    public int[] computerTurn(int x, int y) {
        if (updateGrade(x, y, true)) {
            Log.i("T", "computerTurn: gameover");
            return null;
        } else {
            int[] score = new int[2];
            int[] pos_x = new int[2];
            int[] pos_y = new int[2];
            // Tracks the best black sum (blocking value) and best white sum (attacking value) over
            // empty cells; strict comparisons keep the earliest cell in row-major order on ties.
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (board[i][j].isEmpty()) {
                        int[] temp = cellScores(i, j);
                        if (score[0] < temp[0]) {
                            score[0] = temp[0];
                            pos_x[0] = i;
                            pos_y[0] = j;
                        }
                        if (score[1] < temp[1]) {
                            score[1] = temp[1];
                            pos_x[1] = i;
                            pos_y[1] = j;
                        }
                    }
                }
            }

            int rnd = new Random().nextInt(Integer.MAX_VALUE);
            // On 3 and 4 boards, while no white sum reaches the grade of a white line one stone
            // short (scores[7]=800 for winLength 3), difficulty 1 plays randomly unless black's
            // best reaches scores[winLength-1], and difficulty 0 does so on an even draw.
            if (((size == 3) || (size == 4)) &&
                    (score[1] < scores[WHITE_OFFSET + winLength - 1]) &&
                    ((difficulty == 1 && score[0] < scores[winLength - 1]) ||
                            (difficulty == 0 && (rnd % 2 == 0)))) {
                int[] pos = randomEmptyCell();
                if (pos != null) {
                    updateGrade(pos[0], pos[1], false);
                    return pos;
                }
            }

            // On a 5 board below top difficulty, the random move fires when rnd % 3 (difficulty 0)
            // or rnd % 5 (difficulty 1) is zero.
            if (size == 5 && difficulty != 2) {
                if ((score[1] < scores[WHITE_OFFSET + winLength - 1]) && (score[0] < scores[winLength - 1])) {
                    // While neither side is one short, now and then play a random empty cell
                    // instead of the best one
                    if ((rnd % (difficulty * 2 + 3)) == 0) {
                        int[] pos = randomEmptyCell();
                        if (pos != null) {
                            updateGrade(pos[0], pos[1], false);
                            return pos;
                        }
                    }
                }
            }

            // Below top difficulty and off 5 and 6 boards, the computer attacks at white's best
            // cell while black's best stays under scores[winLength-2] (15 for winLength 3);
            // otherwise it blocks at black's best cell only when that sum is strictly higher.
            if (difficulty != 2 &&
                    (score[0] < scores[winLength - 2] && (size != 5 && size != 6))) {
                x = pos_x[1];
                y = pos_y[1];
            } else {
                if (score[0] > score[1]) {
                    x = pos_x[0];
                    y = pos_y[0];
                } else {
                    x = pos_x[1];
                    y = pos_y[1];
                }
            }

            // The computer's stone goes through updateGrade too, so a win or draw it causes
            // reaches the listener; the return value is not used here.
            updateGrade(x, y, false);
            return new int[]{x, y};
        }
    }

    /**
     * Counts empty cells, then returns the num-th one in row-major order, num being a random value
     * modulo the count; at least one empty cell is needed, since a count of zero makes the modulo
     * throw ArithmeticException.
     */
    private int[] randomEmptyCell() {
        int count = 0;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (board[i][j].isEmpty()) {
                    count++;
                }
            }
        }
        int rnd = new Random().nextInt(Integer.MAX_VALUE);
        int num = rnd % count;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (board[i][j].isEmpty()) {
                    if (num == 0) {
                        return new int[]{i, j};
                    }
                    num--;
                }
            }
        }
        return null;
    }

    // Sums the grades of all lines through the cell that are still flagged; [0] for black, [1] for white
    private int[] cellScores(int x, int y) {
        int[] score = {0, 0};
        int p = 0, q = 0;
        for (int k = 0; k < 4; k++) {
            for (int i = 0; i < winLength; i++) {
                // A cell flagged for either colour lies on this line; closed lines add
                // scores[COMMON], which is 0.
                if (lineFlags[BLACK][x][y][winLength * k + i] || lineFlags[WHITE][x][y][winLength * k + i]) {
                    switch (k) {
                        case HORIZONTAL:
                            // Start cells are rebuilt the same way as in updateGrade.
                            q = y - i;
                            p = x;
                            break;
                        case VERTICAL:
                            q = y;
                            p = x - i;
                            break;
                        case LEFT_UP:
                            q = y - i;
                            p = x - i;
                            break;
                        case RIGHT_DOWN:
                            q = y - i;
                            p = x + i + 1 - winLength;
                            break;
                    }
                    score[0] += grades[BLACK][k][p][q];
                    score[1] += grades[WHITE][k][p][q];
                }
            }
        }
        return score;
    }

    // Picks a random opening cell; higher difficulty keeps it nearer the centre
    public int[] openingMove() {
        // rnd supplies base-8 digits, each read by rnd % 8 and dropped by rnd /= 8; m counts the
        // ten digits a value holds and triggers a fresh rnd once they run out.
        int rnd = new Random().nextInt(Integer.MAX_VALUE);
        // n picks one of four quadrants: 2 or 3 mirrors the row, an odd value mirrors the column.
        int n = new Random().nextInt(4);
        int half = (size + 1) / 2;
        int m = 10;
        int p = 0;
        // Tries rows from the centre outward: a digit of at least 4, 2 or 1 (difficulty 0, 1, 2)
        // stops at row half-1-i, so harder levels stop nearer the centre, and if every digit fails
        // row 0 is used; with size 3, half is 2 and one try gives row 1 or 0.
        for (int i = 0; i < half - 1; i++) {
            int currentCost = rnd % 8;
            rnd /= 8;
            m--;
            if (currentCost / (int) Math.pow(2.0, 2 - difficulty) != 0) {
                p = half - 1 - i;
                break;
            }
            if (i == half - 2) {
                p = 0;
                break;
            }
        }

        int q = 0;
        // The column is chosen the same way from the following digits.
        for (int i = 0; i < half - 1; i++) {
            int cost = rnd % 8;
            rnd /= 8;
            if (--m == 0) {
                rnd = new Random().nextInt(Integer.MAX_VALUE);
                m = 10;
            }
            if (cost / (int) Math.pow(2.0, 2 - difficulty) != 0) {
                q = half - 1 - i;
                break;
            }
            if (i == half - 2) {
                q = 0;
                break;
            }
        }
        if (n / 2 != 0) {
            p = size - 1 - p;
        }
        if (n % 2 != 0) {
            q = size - 1 - q;
        }
        // The opening stone is recorded as white like any other computer move.
        updateGrade(p, q, false);
        return new int[]{p, q};
    }

    public boolean isCellEmpty(int x, int y) {
        return board[x][y].isEmpty();
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Receives a completed line as its colour and two end cells, or Piece.EMPTY with zeros for a
     * draw.
     */
    public interface MoveListener {
        void onLineComplete(Piece winner, int x1, int y1, int x2, int y2);
    }
}
