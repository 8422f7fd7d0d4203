/*
 * Draws the grid lines of a square board with boardSize cells per side. It sizes itself to a
 * square and spaces the lines by cellSize.
 */
package com.ixtafen.tic_tac_toe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixtafen.tic_tac_toe.R;

public class BoardBackgroundView extends View {

  private int boardSize = 3;  // 棋盘默认大小

  private Paint gridPaint;

  private float cellSize;

  public BoardBackgroundView(Context context) {
    super(context);
    initGrid();
  }

  private void initGrid() {
    // getWidth() is still 0 in the constructor, so cellSize is 0 here. The lines only land in the
    // right place once setBoardSize runs after the view has been laid out.
    cellSize = (float) getWidth() / boardSize;
    gridPaint = new Paint();
    gridPaint.setStrokeWidth(3);
    gridPaint.setColor(getResources().getColor(R.color.board_color));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // Takes the smaller offered side so the grid stays square. For example, 1080 by 1500 gives
    // 1080 by 1080.
    int size = Math.min(width, height);
    setMeasuredDimension(size, size);
  }

  public void setBoardSize(int boardSize) {
    this.boardSize = boardSize;
    cellSize = (float) getWidth() / boardSize;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draws boardSize - 1 lines each way. For example, boardSize 3 at width 300 gives cellSize
    // 100, with lines at 100 and 200.
    for (int i = 1; i < boardSize; i++) {
      canvas.drawLine(0, i * cellSize, canvas.getWidth(), i * cellSize, gridPaint);  // 绘制横线
      canvas.drawLine(i * cellSize, 0, i * cellSize, canvas.getHeight(), gridPaint);  // 绘制竖线
    }
  }
}
