/*
 * Draws a 15 by 15 five-in-a-row board onto an off-screen bitmap and plays a human, as black,
 * against the computer, as white. After the first layout the bitmap is created and the computer
 * opens at (7, 8). Each later tap runs humanMove and then computerMove on a worker thread under
 * the view's lock. computerMove scores empty cells with a shallow minimax that edits and restores
 * the shared board array, and leaves are scored by evaluateBoard through evaluateCell's line
 * patterns. placePiece is the only method that draws, and it posts the redraw to the UI thread.
 */
package com.ixtafen.tic_tac_toe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixtafen.tic_tac_toe.Piece;
import com.ixtafen.tic_tac_toe.R;

public class TttBoardView2 extends View {
    /**
     * Indexed [x cell][y cell]: the first index comes from the horizontal touch coordinate and is
     * drawn as the x position.
     */
    private Piece[][] board;
    private int[] pendingMoves;
    private int[][][] searchCache, scoreCache;
    /**
     * Picks the colour for placePiece, true for black and false for white; placePiece flips it
     * after each placement.
     */
    private boolean humanTurn;
    /**
     * Holds every drawn piece; placePiece draws into it through canvas, and onDraw only copies it
     * onto the screen.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private float cellSize;
    private Paint paint;
    private String logTag;
    private int touchRow, touchCol;

    public TttBoardView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        board = new Piece[15][15];
        searchCache = new int[15][15][4];
        scoreCache = new int[15][15][4];
        pendingMoves = new int[5];
        humanTurn = true;
        logTag = "TttBoardView";
        depthVisited = new boolean[]{false, false};
        initView();
    }

    public TttBoardView2(Context context) {
        this(context, null);
    }

    public TttBoardView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        cellSize = getWidth() / (float) 15;

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Runs once the view has a size: it builds a bitmap of that size, places the computer's
        // white opening piece, and removes itself so later layouts keep the board.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                humanTurn = false;
                placePiece(7, 8);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A new Piece[15][15] holds nulls, so each cell is set to EMPTY before any isEmpty call;
        // this runs before the layout callback places the opening piece.
        for (int c = 0; c < 15; c++) {
            for (int r = 0; r < 15; r++) {
                board[c][r] = Piece.EMPTY;
            }
        }
        for (int i = 0; i < 5; i++) {
            pendingMoves[i] = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The board is square at the offered width; for example, 1080 px gives 72 px cells.
        setMeasuredDimension(width, width);
        cellSize = width / (float) 15;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The cell index is the coordinate divided by the cell size, truncated; with 72 px
                // cells, x = 150 gives touchRow 2.
                touchRow = (int) (event.getX() / cellSize);
                touchCol = (int) (event.getY() / cellSize);
                break;

            case MotionEvent.ACTION_UP:
                int row = (int) (event.getX() / cellSize);
                int col = (int) (event.getY() / cellSize);

                if (row == touchRow && col == touchCol) {   // 确认为同一格子
                    // The human move and the computer search run off the UI thread so the search
                    // does not freeze input; placePiece posts its redraw back to the UI thread.
                    // One tap's turn ends before the next one's starts, and a tap on a taken
                    // cell leaves the computer's turn out too.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (TttBoardView2.this) {
                                if (!board[touchRow][touchCol].isEmpty()) return;
                                humanMove();
                                computerMove();
                            }
                        }
                    }).start();
                }
                break;
        }

        return true;
    }

    /**
     * 人类落子
     */
    private void humanMove() {
        // After each successful computer placement humanTurn is true, so this piece is black;
        // placePiece flips the flag, and the next line sets it back.
        placePiece(touchRow, touchCol);
        humanTurn = true;
    }

    /**
     * 在空格子落子并重绘棋盘
     */
    private void placePiece(int row, int col) {
        // A taken cell changes nothing and is only logged.
        if (board[row][col].isEmpty()) {
            if (humanTurn) {
                paint.setColor(Color.BLACK);
                board[row][col] = Piece.BLACK;
            } else {
                paint.setColor(Color.WHITE);
                board[row][col] = Piece.WHITE;
            }

            // The radius is 0.4 of the cell size, so pieces in neighbouring cells do not touch.
            canvas.drawCircle((row + 0.5f) * cellSize, (col + 0.5f) * cellSize, cellSize * 0.4f, paint);

            humanTurn = !humanTurn;

            canvas.drawCircle((row + 0.5f) * cellSize, (col + 0.5f) * cellSize, cellSize * 0.4f, paint);
            // During moves this runs on the worker thread, so invalidate is posted to the UI
            // thread, which then redraws from the bitmap.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        } else {
            Log.i("MainActivity", "PlayChess:" + row + " " + col);
        }
    }

    boolean[] depthVisited;

    private void computerMove() {
        // If the board has no empty cell these stay at 0, and placePiece then only logs.
        int maxRow = 0;
        int maxCol = 0;

        int alpha = Integer.MIN_VALUE;
        int maxAlpha = Integer.MIN_VALUE;

        // Depth 2 covers a black reply and a white follow-up after the white candidate, because
        // minimax places one piece per level until depth 0 evaluates.
        int maxDepth = 2;

        // Every empty cell is tried as white and scored by minimax. A score above maxAlpha, which
        // starts below every score, replaces the best cell so far, so an empty cell is chosen.
        for (int c = 0; c < 15; c++) {
            for (int r = 0; r < 15; r++) {
                if (board[c][r].isEmpty()) {
                    board[c][r] = Piece.WHITE;

                    Log.i(logTag, "computerPlayChess: " + c + " " + r);
                    // 上一次搜索的结果作为下一次的 alpha
                    alpha = minimax(maxDepth, alpha, true);
                    Log.i(logTag, "computerPlayChess: " + c + " " + r + " " + alpha);

                    board[c][r] = Piece.EMPTY;

                    // Because the test is strictly greater, the first cell reached in scan order
                    // wins among equal scores.
                    if (alpha > maxAlpha) {
                        maxRow = c;
                        maxCol = r;
                        maxAlpha = alpha;
                    }
                }
            }
        }

        // This makes the computer's piece white whatever the flag held; placePiece then flips it
        // to true for the human.
        humanTurn = false;
        placePiece(maxRow, maxCol);
    }

    /**
     * With max true the node places black on each empty cell and keeps the lowest child score;
     * with max false it places white and keeps the highest. The passed alpha is the parent's
     * running bound: a child at or below it on a black node, or at or above it on a white node,
     * returns at once, since the parent would not choose this branch. For example, with a parent
     * bound of 50, a black reply scoring 30 ends the node with 30. Each child receives this node's
     * running bound, and a node with no empty cell returns its starting infinite value.
     */
    private int minimax(int depth, int alpha, boolean max) {
        if (depth <= 0) return evaluateBoard(max);

        int beta;
        // Each node's own bound starts from an infinite value; the passed alpha only cuts off.
        if (depthVisited[depth - 1]) {
            beta = max ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        } else {
            beta = max ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            depthVisited[depth - 1] = true;
        }

        int score = 0;

        for (int col = 0; col < 15; col++) {
            for (int row = 0; row < 15; row++) {
                if (board[col][row].isEmpty()) {
                    if (max) {
                        board[col][row] = Piece.BLACK;
                    } else {
                        board[col][row] = Piece.WHITE;
                    }

                    score = minimax(depth - 1, beta, !max);

                    // Undoing the trial piece keeps the shared board equal to the real position
                    // plus the pieces on the current search path.
                    board[col][row] = Piece.EMPTY;

                    if (max) {
                        if (col <= 1 && row <= 1) {
                            Log.i(logTag, "val: " + score);
                        }
                        if (score <= alpha) {
                            Log.i(logTag, "return alpha: " + alpha);
                            return score;
                        }
                        // Otherwise, a score below the running minimum becomes the new bound.
                        if (score >= beta) continue;
                        beta = score;
                    } else {
                        if (score >= alpha) {
                            Log.i(logTag, "return beta: " + alpha);
                            return score;
                        }
                        // On a white node the bound is the running maximum, so lower scores are
                        // skipped.
                        if (score <= beta) continue;
                        beta = score;
                    }

                }
            }
        }


        Log.i(logTag, "return evaluation: " + alpha);
        return beta;
    }

    /**
     * mScore 为白子格子的最高评分，hScore 为黑子格子的最高评分
     */
    private int evaluateBoard(boolean max) {
        // Both start at 0, so a cell whose evaluateCell value is negative (−1 to −3) never raises
        // them, and a side that has only such cells scores 0.
        int mScore = 0;
        int hScore = 0;

        for (int col = 0; col < 15; col++) {
            for (int row = 0; row < 15; row++) {
                int val;

                if (board[col][row].isWhite()) {
                    val = evaluateCell(col, row);
                    if (val > mScore) {
                        mScore = val;
                    }
                } else if (board[col][row].isBlack()) {
                    val = evaluateCell(col, row);
                    if (val > hScore) {
                        hScore = val;
                    }
                }
            }
        }

        // 100 and 99 come from the early returns in evaluateCell. The values 7, 9 and 11 come
        // from its sums above 32768, and 6, 8, 10, 12, 13 and 14 come from its sums above 4096.
        if (max) {
            // For max, black's value is checked first: a top-tier black value gives −100 unless
            // white already holds a 100.
            if (hScore == 99 || hScore == 7 || hScore == 9 || hScore == 11) {
                if (mScore == 100) {
                    return 100;
                }
                return -100;
            }
            // A black value in the 4096 tier gives −14 against a white value in the 32768 tier,
            // passes a white 99 or 100 through, and otherwise gives −99.
            if (hScore == 6 || hScore == 8 || hScore == 10 || hScore == 12 || hScore == 13 || hScore == 14) {
                if (mScore == 7 || mScore == 9 || mScore == 11) {
                    return -14;
                }
                if (mScore == 100 || mScore == 99) {
                    return mScore;
                }
                return -99;
            }

            return mScore;
        } else {
            // For the other side the checks are mirrored, with white's value checked first and
            // strong white values giving positive results.
            if (mScore == 99 || mScore == 7 || mScore == 9 || mScore == 11) {
                if (hScore == 100) return -100;
                return 100;
            }
            if (mScore == 6 || mScore == 8 || mScore == 10 || mScore == 12 || mScore == 13 || mScore == 14) {
                if (hScore == 7 || hScore == 9 || hScore == 11) {
                    return mScore;
                }
                if (hScore == 100 || hScore == 99) {
                    return -hScore;
                }
                return 99;
            }

            // Any black value above 6 outweighs white's value here and is returned negated.
            if (hScore > 6) {
                return -hScore;
            }

            return mScore;
        }
    }

    /**
     * 评估一个格子在四个方向上的连子情况
     */
    private int evaluateCell(int c, int r) {
        boolean h = board[c][r].isBlack();
        int[] score = new int[4];

        // data[4] 为当前格子，左右各 4 格；各方向共用
        boolean[] data = new boolean[9];

        // The evaluated cell itself always counts as own.
        data[4] = true;

        for (int d = 0; d < 4; d++) {// 四个方向
            int m = 0;
            int n = 0;

            // A step is taken only if the previous step was (m == l − 1), so scanning stops for
            // good at the edge or at the first cell isOpposite reports, at most 4 cells each way;
            // m and n record how far each side reached.
            for (int l = 1; l <= 4; l++) {// 分别向左右两方向搜寻
                // Direction 0 moves along the second index and 1 along the first; 2 moves along
                // the diagonal where both indices change together, and 3 along the one where they
                // change oppositely.
                switch (d) {
                    case 0:
                        if (m == l - 1 && r - l >= 0 && !board[c][r - l].isOpposite(h)) {
                            data[4 - l] = board[c][r - l].isOwn(h);
                            m = l;
                        }
                        if (n == l - 1 && r + l < 15 && !board[c][r + l].isOpposite(h)) {
                            data[l + 4] = board[c][r + l].isOwn(h);
                            n = l;
                        }
                        break;

                    case 1:
                        if (m == l - 1 && c - l >= 0 && !board[c - l][r].isOpposite(h)) {
                            data[4 - l] = board[c - l][r].isOwn(h);
                            m = l;
                        }
                        if (n == l - 1 && c + l < 15 && !board[c + l][r].isOpposite(h)) {
                            data[l + 4] = board[c + l][r].isOwn(h);
                            n = l;
                        }
                        break;

                    case 2:
                        if (m == l - 1 && r - l >= 0 && c - l >= 0 && !board[c - l][r - l].isOpposite(h)) {
                            data[4 - l] = board[c - l][r - l].isOwn(h);
                            m = l;
                        }
                        if (n == l - 1 && r + l < 15 && c + l < 15 && !board[c + l][r + l].isOpposite(h)) {
                            data[l + 4] = board[c + l][r + l].isOwn(h);
                            n = l;
                        }
                        break;

                    case 3:
                        if (m == l - 1 && r - l >= 0 && c + l < 15 && !board[c + l][r - l].isOpposite(h)) {
                            data[4 - l] = board[c + l][r - l].isOwn(h);
                            m = l;
                        }
                        if (n == l - 1 && r + l < 15 && c - l >= 0 && !board[c - l][r + l].isOpposite(h)) {
                            data[l + 4] = board[c - l][r + l].isOwn(h);
                            n = l;
                        }
                        break;
                }
            }

            // Fewer than five reachable cells, this one included, cannot hold five in a row, so
            // the direction scores 1; for example, a blocker right beside the cell and the edge
            // two cells away give m = 0 and n = 2.
            if (m + n < 4) {
                score[d] = 1;
                continue;
            }

            // 第一个 5 格窗口内己方棋子数
            int ownCount = 0;
            for (int g = 0; g < 5; g++) {
                if (data[4 - m + g]) {
                    ownCount++;
                }
            }

            // The segment has m + n + 1 cells, so a 5-cell window fits m + n − 3 times; with m = n
            // = 4 the nine cells give five windows, a = 0 to 4.
            for (int a = 0; a < m + n - 3; a++) {// 多少次搜索循环
                int windowStart = 4 - m + a;
                int cellsLeft = m + n + 1 - a;

                // cellsLeft counts the cells from the window start to the far end; e is 1 while at
                // least 6 remain, so the window can still slide one cell further.
                int e = cellsLeft >= 6 ? 1 : 0;

                // Five own cells in the window returns 100 before any other pattern is checked.
                if (ownCount == 5) {
                    return 100;
                }
                // This branch needs a first window cell that is not own and at least one cell
                // after the window; each score here is one power of 8 above the other branch's
                // score for the same count.
                if (!data[windowStart] && e == 1) {

                    switch (ownCount) {
                        case 1:
                            score[d] = 64 > score[d] ? 64 : score[d];
                            break;

                        case 2:
                            score[d] = 512 > score[d] ? 512 : score[d];
                            break;

                        case 3:
                            // Three at this point returns 99 at once if an earlier direction
                            // already reached 32768.
                            for (int f = 0; f < d; f++) {
                                if (score[f] >= 32768) return 99;
                            }
                            score[d] = 4096 > score[d] ? 4096 : score[d];
                            break;

                        case 4:
                            // Four here ends the scan: the result is 100 if the cell after the
                            // window is own, otherwise 99.
                            return data[windowStart + 5] ? 100 : 99;
                    }
                    // The cell leaving the window is not own on this branch, so sliding only adds
                    // the entering cell data[windowStart + 5].
                    ownCount += data[windowStart + 5] ? 1 : 0;

                } else {
                    switch (ownCount) {
                        case 1:
                            score[d] = 8 > score[d] ? 8 : score[d];
                            break;

                        case 2:
                            score[d] = 64 > score[d] ? 64 : score[d];
                            break;

                        case 3:
                            score[d] = 512 > score[d] ? 512 : score[d];
                            break;

                        case 4:
                            // Four on this branch returns 99 if an earlier direction reached 4096;
                            // otherwise the direction is set to 32768.
                            for (int f = 0; f < d; f++) {
                                if (score[f] >= 4096) return 99;
                            }
                            score[d] = 32768;
                            break;
                    }
                    // With e at 1 the leaving cell is own on this branch, so the count drops by
                    // one unless the entering cell is own too; with e at 0 this is the last
                    // window, so the value is not read again.
                    ownCount += e == 1 ? data[windowStart + 5] ? 0 : -1 : -1;
                }
            }
        }

        // The four direction scores are summed and mapped to small values by tier: above 32768,
        // 4096, 512, 64 and 8. Each score is a power of 8, so how many directions scored 512 is
        // the sum's base-8 digit all / 512 % 8, and likewise for 4096 and 64.
        int all = score[0] + score[1] + score[2] + score[3];
        // For example, 32768 + 4096 + 512 + 1 = 37377, and 37377 / 512 = 73, with 73 % 8 = 1, so
        // the result is 9; the 4096 adds 8 to the quotient and leaves that digit unchanged.
        if (all > 32768) {
            if ((all / 512 % 8) > 1) return 11;
            else if ((all / 512 % 8) == 1) return 9;
            return 7;

        }
        // For example, 4096 + 4096 + 512 + 1 = 8705, where 8705 / 4096 % 8 = 2 and 8705 / 512 % 8
        // = 1, so the result is 13.
        if (all > 4096) {
            if ((all / 4096 % 8) > 2) return 14;
            else if ((all / 4096 % 8) == 2) {
                return (all / 512 % 8) > 0 ? 13 : 12;
            } else if ((all / 512 % 8) > 1) return 10;
            else if ((all / 512 % 8) == 1) return 8;
            else return 6;
        }
        // For example, two directions at 512 and two at 1 give 1026, whose 512 digit is 2, so the
        // result is 4.
        if (all > 512) {
            if ((all / 512 % 8) > 2) return 5;
            else if ((all / 512 % 8) == 2) return 4;
            else return 3;
        }
        // The number of directions scoring 64 picks the value: four give 2, three give 1, two give
        // 0, and one gives −1.
        if (all > 64) {
            if ((all / 64 % 8) == 4) return 2;
            else if ((all / 64 % 8) == 3) return 1;
            else if ((all / 64 % 8) == 2) return 0;
            else return -1;
        }
        // Only scores of 8 and 1 remain here, so for example four directions at 1 sum to 4 and
        // give −3.
        if (all > 8) {
            return -2;
        }
        return -3;
    }
}
