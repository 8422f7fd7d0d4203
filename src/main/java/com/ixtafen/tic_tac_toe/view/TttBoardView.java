/*
 * Lays out a square board from three stacked full-size layers, a background, a main canvas and a
 * temporary animation layer, and turns taps into moves. A tap counts only when press and release
 * land in the same empty cell. playAt animates the piece on the temporary layer and, in machine
 * mode, asks ComputerPlayer for a reply. onPieceDrawn copies each finished piece onto the main
 * canvas and may re-enable input, while ComputerPlayer reports completed lines through
 * onLineComplete. startGame or restartGame has to run before the first tap, because game is null
 * until one of them creates it.
 */
package com.ixtafen.tic_tac_toe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.ixtafen.tic_tac_toe.Piece;
import com.ixtafen.tic_tac_toe.ai.ComputerPlayer;
import com.ixtafen.tic_tac_toe.callback.AdStateCallback;

/**
 * Tic-tac-toe board
 */
public class TttBoardView extends FrameLayout implements ComputerPlayer.MoveListener, BoardTempView.PieceDrawListener {
    /**
     * Colour of the next piece in two-player mode
     */
    private boolean blackTurn;
    /**
     * Touch event responsivity
     */
    private boolean inputEnabled;
    /**
     * Set once a line has been completed
     */
    private boolean animating;
    /**
     * Human-machine mode
     */
    private boolean machineMode = true;

    /**
     * Pixel width of one cell, the view width divided by the board size; touch coordinates are
     * divided by it to find a cell.
     */
    private float cellSize;
    /**
     * Cell under the finger at ACTION_DOWN, compared at ACTION_UP so that a drag from one cell to
     * another places nothing.
     */
    private int touchRow, touchCol;

    private ComputerPlayer game;
    /**
     * Background chessboard
     */
    private BoardBackgroundView backgroundView;
    /**
     * Main chessboard
     */
    private BoardMainView mainView;
    /**
     * Temporary chessboard
     */
    private BoardTempView tempView;
    /**
     * Piece that completed a line
     */
    private Piece pendingPiece = null;

    public TttBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputEnabled = true;
        animating = false;
        initChildren();
    }

    public TttBoardView(Context context) {
        this(context, null);
    }

    public TttBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initChildren() {
        mainView = new BoardMainView(getContext());
        tempView = new BoardTempView(getContext());
        backgroundView = new BoardBackgroundView(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(params);
        mainView.setLayoutParams(params);
        tempView.setLayoutParams(params);
        tempView.setListener(this);
        // The order of addView sets the stacking: the temporary layer is drawn over the main
        // canvas, which is drawn over the background.
        addView(backgroundView);
        addView(mainView);
        addView(tempView);
        cellSize = getWidth() / 3F;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller offered size is used for both sides so the board stays square; for example,
        // 1080 by 1920 gives 1080 by 1080.
        final int size = width <= height ? width : height;
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The cell index is the coordinate divided by the cell size, truncated; with 360
                // px cells, x = 500 gives column 1.
                touchCol = (int) (event.getX() / cellSize);
                touchRow = (int) (event.getY() / cellSize);
                break;

            case MotionEvent.ACTION_UP:
                int col = (int) (event.getX() / cellSize);
                int row = (int) (event.getY() / cellSize);

                if (row == touchRow && col == touchCol &&   // Make sure they're in the same cell
                        game.isCellEmpty(row, col)) {     // And there is no piece in the cell
                    playAt(row, col);
                }
                break;
        }
        return true;
    }

    private void playAt(int row, int col) {
        // This refuses the move while an earlier piece is still waiting for onPieceDrawn, or once
        // a completed line has locked the board.
        if (!inputEnabled || animating) return;
        inputEnabled = false;
        if (machineMode) {
            // In machine mode the human plays black here, and a cell returned by computerTurn is
            // animated at once as the white reply.
            tempView.animatePiece(true, row, col);
            int[] point = game.computerTurn(row, col);
            if (point != null)
                tempView.animatePiece(false, point[0], point[1]);
        } else {
            tempView.animatePiece(blackTurn, row, col);
            // The piece is recorded under the current colour, and only then is the turn flipped.
            game.updateGrade(row, col, blackTurn);
            blackTurn = !blackTurn;
        }

        // Once onLineComplete has stored a piece, every later call stops at the guard above;
        // restartGame clears both values.
        if (pendingPiece != null) {
            animating = true;
        }
    }

    @Override
    public void onLineComplete(Piece state, int row1, int col1, int row2, int col2) {
        this.pendingPiece = state;
        tempView.drawLine(state, row1, col1, row2, col2);
    }

    public void startGame(int size, int winSize, int computerLevel, boolean firstIsBlack) {
        backgroundView.setBoardSize(size);
        tempView.setBoardSize(size);
        // The cell size depends on the current width; for example, 900 px with a board size of 3
        // gives 300 px cells.
        cellSize = (float) getWidth() / size;
        game = new ComputerPlayer(size, winSize);
        game.setListener(this);
        game.setDifficulty(computerLevel);
        blackTurn = firstIsBlack;

        animating = false;
        inputEnabled = true;
        // If the human is not first in machine mode, the computer opens as white, and input stays
        // off until onPieceDrawn sees that white piece.
        if (machineMode && !firstIsBlack) {
            int[] point = game.openingMove();
            inputEnabled = false;
            tempView.animatePiece(false, point[0], point[1]);
        }
    }

    public void restartGame(int size, int winSize, int computerLevel, boolean firstIsBlack) {
        backgroundView.setBoardSize(size);
        tempView.setBoardSize(size);
        // Unlike startGame, this also wipes both drawing layers and forgets any completed line, so
        // a finished game can be replayed in place.
        tempView.reset();
        mainView.clearCanvas();
        cellSize = (float) getWidth() / size;
        game = new ComputerPlayer(size, winSize);
        game.setListener(this);
        game.setDifficulty(computerLevel);
        inputEnabled = true;
        animating = false;
        blackTurn = firstIsBlack;
        pendingPiece = null;

        Log.i("T", "playChess: first");
        if (machineMode && !firstIsBlack) {
            int[] point = game.openingMove();
            inputEnabled = false;
            tempView.animatePiece(false, point[0], point[1]);
        }
    }

    @Override
    public void onPieceDrawn(boolean black, Bitmap pieceBitmap, RectF animatedRect) {
        // Input comes back after any piece in two-player mode, but in machine mode only after the
        // computer's white piece, so no tap fits between a move and its reply.
        if (!machineMode || !black) {
            inputEnabled = true;
        }
        // The piece is copied onto the main canvas before the temporary layer is cleared, so it
        // stays visible.
        mainView.drawBitmapToCanvas(pieceBitmap, animatedRect);
        tempView.clearPieceLayer();
    }

    public void setGameOverListener(BoardTempView.GameOverListener listener) {
        tempView.setGameOverListener(listener);
    }

    public void setSoundEffectListener(AdStateCallback callback) {
        tempView.setSoundEffectListener(callback);
    }

    public void setMachineMode(boolean machineMode) {
        this.machineMode = machineMode;
    }
}
