/*
 * Animates a piece being placed into one board cell, then shows or fades in the winning line.
 * animatePiece builds the reveal frame by frame in a piece-sized buffer through a mask paint, and
 * onDraw scales that buffer into the cell. When the animation ends, the finished piece goes to
 * PieceDrawListener and any queued move plays with the other colour. If drawLine has recorded a
 * result by then, the line is shown or faded in and GameOverListener is called. maskPaint's
 * transfer mode is shared: animateLineFade switches it and reset restores it.
 */
package com.ixtafen.tic_tac_toe.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.ixtafen.tic_tac_toe.Piece;
import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.callback.AdStateCallback;

public class BoardTempView extends View {
  private int boardSize = 3;  // 棋盘默认大小
  /**
   * Set once the cross reveal passes its halfway point. While it is set, onDraw paints line1Bitmap
   * faded by alpha underneath the buffer.
   */
  boolean isSecondHalf = false;
  private Bitmap tempBitmap;
  private Bitmap piece1Bitmap, piece2Bitmap;
  private Bitmap line1Bitmap, line2Bitmap;
  private Canvas tempCanvas;
  private int alpha;
  private float cellSize;
  private RectF arcRect;
  private Paint fillPaint;
  private Paint maskPaint;
  /**
   * Width of the piece image. The cross reveal computes its circle positions from it.
   */
  private int pieceWidth;
  private RectF destRect;
  private Rect pieceRect;
  private ValueAnimator animator;
  private PieceDrawListener listener;
  /**
   * finalBitmap is cleared and redrawn for every finished move, so each listener call receives the
   * same Bitmap object.
   */
  private Canvas finalCanvas;
  private Bitmap finalBitmap;
  private AdStateCallback soundPlayer;
  private Bitmap lineBitmap;
  private float centerX,centerY;
  private Canvas lineCanvas;
  /**
   * Radius of the fade circle at the start, equal to half the line's length.
   */
  private float lineLength;

  private Piece piece;
  private GameOverListener gameOverListener;
  private boolean showLine;
  /**
   * -1 means no move is queued. pendingRow is only meaningful when pendingCol is not -1.
   */
  private int pendingCol = -1;
  private int pendingRow;

  public BoardTempView(Context context) {
    super(context);
    init();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int size = Math.min(width, height);
    setMeasuredDimension(size, size);
  }

  private void init() {
    // getWidth() is 0 during construction, so cellSize stays 0 until setBoardSize runs after
    // layout.
    cellSize = (float) getWidth()/boardSize;

    piece1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_player1_l);
    piece2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_player2_l);
    line1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line1);
    line2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line2);

    pieceWidth = piece1Bitmap.getWidth();
    // Every buffer and rectangle is sized from piece1Bitmap. pieceRect is also the source
    // rectangle for tempBitmap and line1Bitmap in onDraw.
    pieceRect = new Rect(0, 0, piece1Bitmap.getWidth(), piece1Bitmap.getHeight());
    destRect = new RectF();
    arcRect = new RectF(0, 0, piece1Bitmap.getWidth(), piece1Bitmap.getHeight());
    tempBitmap = Bitmap.createBitmap(piece1Bitmap.getWidth(), piece1Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    tempCanvas = new Canvas(tempBitmap);
    finalBitmap = Bitmap.createBitmap(piece1Bitmap.getWidth(), piece1Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    finalCanvas = new Canvas(finalBitmap);
    maskPaint = new Paint();
    // With SRC_IN, a bitmap drawn through maskPaint keeps only the pixels where the white fill
    // already lies, so the fill shape acts as the reveal mask.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    fillPaint = new Paint();
    fillPaint.setColor(Color.WHITE);
    fillPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Paints in layers: the faded stroke underneath, the reveal buffer over it, and the view-sized
    // line layer on top.
    if (isSecondHalf) {
      fillPaint.setAlpha(alpha);
      canvas.drawBitmap(line1Bitmap, pieceRect, destRect, fillPaint);
    }
    canvas.drawBitmap(tempBitmap, pieceRect, destRect, null);
    if (showLine) {
      canvas.drawBitmap(lineBitmap, 0, 0, null);
    }
  }

  public void setBoardSize(int boardSize) {
    this.boardSize = boardSize;
    // Does not redraw; the new cellSize only affects later animatePiece and drawLine calls.
    cellSize = (float) getWidth() / boardSize;
  }

  public void clearPieceLayer() {
    if (tempCanvas == null) {
      tempBitmap = Bitmap.createBitmap(piece1Bitmap.getWidth(), piece1Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      tempCanvas = new Canvas(tempBitmap);
    } else {
      tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      invalidate();
    }
  }

  /* Draw Piece Method */
  public void animatePiece(final boolean black,final int row, final int col) {
    // There is only one queue slot, so a later call overwrites an earlier queued cell. The queued
    // move's colour is not stored; it is taken as the opposite of the move that just finished.
    if ((animator != null && animator.isRunning()) || (pendingCol != -1)) {
      pendingCol = col;
      pendingRow = row;
      return;
    }
    pendingCol = -1;
    // With cellSize 100, row 1 and column 2 give the rectangle (200, 100, 300, 200).
    destRect.set(col * cellSize, row * cellSize, (col + 1) * cellSize, (row + 1) * cellSize);
    animator = ValueAnimator.ofFloat(0, 1);
    isSecondHalf=false;
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Maps progress 0..1 to 0..255; for example, 0.5 gives 127.
        alpha = (int) (value*255);
        maskPaint.setAlpha(alpha);
        if (black) {
          // The wedge grows from a quarter turn at value 0 to a full 360 degrees at value 1. The
          // piece image then shows only inside the wedge.
          tempCanvas.drawArc(arcRect, 0, 90 + value * 270, true, fillPaint);
          tempCanvas.drawBitmap(piece1Bitmap, 0, 0, maskPaint);
        } else if (value < 0.5f) {
          // The circle centre moves from (-w, -w) to (0, 0). Its radius of about w times the
          // square root of 2 just reaches the top-left corner at the start, so the fill sweeps in
          // diagonally.
          tempCanvas.drawCircle(pieceWidth * (2 * value - 1), pieceWidth * (2 * value - 1), 1.414f * pieceWidth, fillPaint);
          tempCanvas.drawBitmap(line1Bitmap, 0, 0, maskPaint);
        } else {
          // Drawing line2 with SRC_IN clears every buffer pixel outside line2, including the first
          // stroke. That is why onDraw repaints line1Bitmap itself from here on.
          isSecondHalf = true;
          tempCanvas.drawCircle(pieceWidth * (3 - 2 * value), pieceWidth * (2 * value - 2), 1.414f * pieceWidth, fillPaint);
          tempCanvas.drawBitmap(line2Bitmap, 0, 0, maskPaint);
        }
        invalidate();
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        isSecondHalf=false;
        if (listener != null) {
          // destRect is reused by the next animatePiece call, so the listener gets its own copy.
          RectF copyDestRect = new RectF(destRect);
          finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
          if(black){
            finalCanvas.drawBitmap(piece1Bitmap, 0, 0, null);
          }else if(piece2Bitmap!=null){
            finalCanvas.drawBitmap(piece2Bitmap, 0, 0, null);
          }else {
            finalCanvas.drawBitmap(line1Bitmap, 0, 0, null);
            finalCanvas.drawBitmap(line2Bitmap, 0, 0, null);
          }
          listener.onPieceDrawn(black, finalBitmap, copyDestRect);
        }
        // The queued move plays 200 ms later with the opposite colour, so turns alternate.
        if(pendingCol != -1) {
          postDelayed(new Runnable() {
            @Override
            public void run() {
              // pendingCol is cleared before the call because animatePiece would otherwise just
              // requeue the move.
              int temp = pendingCol;
              pendingCol = -1;
              animatePiece(!black, pendingRow, temp);
            }
          },200);
        }else if(piece!=null){
          // An empty result skips the fade. It shows the already-cleared line layer and reports
          // game over straight away.
          if(piece.isEmpty()) {
            showLine = true;
            invalidate();
            gameOverListener.onGameOver(piece);
          }else {
            animateLineFade();
          }
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    if (soundPlayer != null) {
      soundPlayer.playSound(MainActivity.soundIdTap);
      // Passes the opposite of the colour being drawn.
      soundPlayer.onStateChanged(!black,true);
    }
    animator.start();
  }


  public void reset() {
    clearPieceLayer();
    // Restores SRC_IN, which animateLineFade swaps for SRC_OUT. Without this, the next piece
    // reveal would use the wrong mask.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    piece=null;
    showLine = false;
  }

  public void animateLineFade() {
    // lineCanvas is cleared on every frame, so the line is redrawn each time from this copy.
    final Bitmap copyLine = Bitmap.createBitmap(lineBitmap, 0, 0, lineBitmap.getWidth(), lineBitmap.getHeight());
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    // SRC_OUT keeps the line only outside the circle. As the circle shrinks from lineLength to 0,
    // the line appears from its ends toward the centre. For example, 3 cells at cellSize 100 give
    // lineLength 150, and at value 0.5 the middle 150 pixels are still hidden.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // 动画逻辑：确保逐步擦除圆
        maskPaint.setAlpha((int) (255*value));
        lineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        lineCanvas.drawCircle(centerX,centerY,  lineLength*(1-value), fillPaint);
        lineCanvas.drawBitmap(copyLine, 0, 0, maskPaint);

        invalidate();
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // soundPlayer must be set before the fade starts.
        soundPlayer.playSound(MainActivity.soundIdLink);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // gameOverListener must be set; this call does not check for null.
        gameOverListener.onGameOver(piece);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.setDuration(400);
    // Set before start so the line layer is painted from the first frame.
    showLine = true;
    animator.start();
  }

  //region Link Method
  public void drawLine(Piece piece, int startRow, int startCol, int endRow, int endCol) {
    // The piece is recorded even when empty, so the end of the next move knows whether to skip the
    // fade.
    this.piece = piece;
    if (lineBitmap == null) {
      // Created lazily at the view's current size, so the view must be laid out before the first
      // call.
      lineBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      lineCanvas = new Canvas(lineBitmap);
    } else {
      lineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
    if(this.piece.isEmpty()){
      return;
    }
    // 计算中心位置
    centerX = (startCol + endCol + 1) * cellSize / 2.0f;
    // The midpoint of the start and end cell centres. For example, row 0 from column 0 to column 2
    // at cellSize 100 gives (150, 50).
    centerY = (startRow + endRow + 1) * cellSize / 2.0f;

    // 绘制连接线
    Bitmap bitmap;
    int touched;

    int deltaY = endRow - startRow;
    int deltaX = endCol - startCol;
    lineCanvas.save();  // 保存当前画布状态
    // A product of 0 means a row or a column, including a single cell; anything else is a
    // diagonal.
    if(deltaY*deltaX==0) {
      if(this.piece.isBlack()) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_1); // 横线或竖线
      }else {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_2); // 横线或竖线
      }
      // A column is drawn as a row on a canvas rotated -90 degrees about the centre; getWidth()
      // serves for both axes because the view is square. For example, column 1 over rows 0..2 on a
      // size-3 board is remapped to row 1 over columns 0..2.
      if(deltaY!=0){
        int tempEndRow = endRow;
        endRow = boardSize - 1 - startRow;
        startRow = boardSize - 1 - tempEndRow;
        lineCanvas.rotate(-90, getWidth() / 2.0f, getWidth() / 2.0f);  // 沿中心旋转
        touched = Math.abs(deltaY) + 1;
        int tempStartCol = startCol;
        //noinspection SuspiciousNameCombination
        startCol = startRow;
        startRow = tempStartCol;
        int tempEndCol = endCol;
        //noinspection SuspiciousNameCombination
        endCol = endRow;
        endRow = tempEndCol;
      }else{
        touched = Math.abs(deltaX) + 1;
      }
      lineLength = touched*cellSize/2f;
    } else {
      if(this.piece.isBlack()){
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_12);
      }else{
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_22);
      }
      // A negative product means the columns decrease as the rows increase. Swapping the columns
      // keeps the rectangle's left edge below its right edge, and the image is drawn unrotated.
      if (deltaY*deltaX<0) {
        int tempStartCol = startCol;
        startCol = endCol;
        endCol = tempStartCol;
      } else{
        // The other slope is drawn with the same diagonal image on a canvas rotated 90 degrees.
        // The cell coordinates are remapped into that rotated frame.
        int rotatedStartRow = boardSize - 1 - endCol;
        int rotatedEndRow = boardSize - 1 - startCol;
        lineCanvas.rotate(90, getWidth() / 2.0f, getWidth() / 2.0f);  // 沿中心旋转
        //noinspection SuspiciousNameCombination
        startCol = startRow;
        startRow = rotatedStartRow;
        //noinspection SuspiciousNameCombination
        endCol = endRow;
        endRow = rotatedEndRow;
      }
      touched = Math.abs(deltaY)+1;
      // A diagonal is the square root of 2 times longer. For example, 3 cells at cellSize 100 give
      // lineLength of about 212.
      lineLength = touched*cellSize*1.414f/2f;
    }
    // Shorter runs are inset on both ends. For example, touched 2 gives offset 0.25, so columns
    // 0..1 at cellSize 100 span from 25 to 175.
    float offset = (3-touched)/4f;
    RectF dst = new RectF(startCol * cellSize+offset*cellSize, startRow * cellSize + offset*cellSize, (endCol+1) * cellSize-offset*cellSize, (endRow+1) * cellSize-offset*cellSize);
    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    lineCanvas.drawBitmap(bitmap, src, dst, null);
    // The image is decoded on every call and freed once it has been drawn.
    bitmap.recycle();
    // Undoes any rotation so the next drawLine starts from an unrotated canvas.
    lineCanvas.restore();
  }
  //endregion

  public void setGameOverListener(GameOverListener gameOverListener) {
    this.gameOverListener = gameOverListener;
  }

  public void setListener(PieceDrawListener listener) {
    this.listener = listener;
  }

  public void setSoundEffectListener(AdStateCallback soundPlayer) {this.soundPlayer = soundPlayer;

  }

  // 定义一个监听器接口
  public interface PieceDrawListener {
    /**
     * bitmap is the shared finalBitmap, which is overwritten when the next move finishes.
     */
    void onPieceDrawn(boolean black, Bitmap bitmap, RectF copyDestRect);
  }

  public interface GameOverListener {
    /**
     * winner is the piece last passed to drawLine.
     */
    void onGameOver(Piece winner);
  }
}
