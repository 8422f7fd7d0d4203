/*
 * An ImageView that reserves a fixed-height strip for an ad. While ads are neither removed nor
 * disabled, it takes the full offered width and the configured ad height. Otherwise it keeps the
 * ImageView's own measurement.
 */
package com.ixtafen.tic_tac_toe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.tic_tac_toe.AppConfig;

public class AdvView extends ImageView{
  public AdvView(Context context) {
    super(context);
    init();
  }

  public AdvView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AdvView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Both flags are read on every measure pass, so a change takes effect only after the next
    // layout. The cast truncates adHeight to whole pixels.
    if (!AppConfig.adRemoved && !AppConfig.adsDisabled) {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      setMeasuredDimension(width, (int) AppConfig.adHeight);
    }
  }

  private void init() {
  }
}
