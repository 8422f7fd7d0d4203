package com.ixtafen.tic_tac_toe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public class BoardMainView extends View {
  private Canvas canvas;
  private Rect bounds;
  private Bitmap bitmap;

  public BoardMainView(Context context) {
    super(context);
    initLayout();
  }

  //初始化布局完成的监听器
  private void initLayout() {
    bounds = new Rect();
    // The backing bitmap needs the laid-out size. createBitmap rejects a zero width or height, so
    // a failure is retried every 200 ms until the view has a size. The listener removes itself, so
    // the bitmap keeps its first size.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        try {
          bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
          canvas = new Canvas(bitmap);
        } catch (Exception e){
          postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
              } catch (Exception e) {
                postDelayed(this, 200);
              }
            }
          }, 200);
        }
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int size = Math.min(width, height);
    setMeasuredDimension(size, size);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // bitmap is null until the view has had a size, and then there is nothing to draw yet.
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, 0, 0, null);
    }
  }

  /**
   * The whole source bitmap is scaled into rect.
   */
  public void drawBitmapToCanvas(Bitmap bitmap, RectF rect) {
    bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    canvas.drawBitmap(bitmap, bounds, rect, null);
    invalidate();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public Canvas getCanvas() {
    return canvas;
  }

  // Function to clear the canvas
  public void clearCanvas() {
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
  }
}
