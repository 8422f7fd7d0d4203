/*
 * Positions and tints a shadow under whichever player marker, O or X, is current, and shows or
 * hides the score area with that shadow for war mode. On its first call onUpdateState looks up the
 * views and computes two target translations, then either jumps to O's or X's position and tint or
 * animates between them over 500 ms.
 */
package com.ixtafen.ttt_glow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.baselibrary.HeadView;

public class MyHeadView extends HeadView {

    private final int oColor = 0xffa0f6ff;
    private final int xColor = 0xffffb4f9;
    private ImageView shadowView;
    private float oShadowOffsetX;
    private float xShadowOffsetX;
    /**
     * Scratch arrays reused on every animation frame rather than allocated per frame.
     */
    private float[] xColorHsv = new float[3];
    private float[] oColorHsv = new float[3];
    private float[] blendHsv = new float[3];

    public MyHeadView(Context context) {
        this(context, null);
    }

    public MyHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Moves and tints the shadow under the current player; animate selects an animated transition.
    @Override
    public void onUpdateState(boolean isO, boolean animate) {
        // Views and offsets are resolved once; the getLeft and getWidth values read there reflect
        // layout at that moment.
        if (shadowView == null) {
            computeShadowOffsets();
        }

        if (animate) {
            Color.colorToHSV(oColor, oColorHsv);
            Color.colorToHSV(xColor, xColorHsv);

            // t = 0 means O's offset and tint, t = 1 means X's, so switching to O runs 1 to 0.
            ValueAnimator animator = ValueAnimator.ofFloat(isO ? 1f : 0f, isO ? 0f : 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    // With offsets -100 and 100, t = 0.25 gives -100 + 0.25 * 200 = -50.
                    shadowView.setTranslationX(oShadowOffsetX + t * (xShadowOffsetX - oShadowOffsetX));
                    for (int i = 0; i < 3; i++) {
                        // Hue is blended linearly, so it sweeps through the intermediate hues
                        // between the two colors.
                        blendHsv[i] = oColorHsv[i] + (xColorHsv[i] - oColorHsv[i]) * t;
                    }
                    shadowView.setColorFilter(Color.HSVToColor(0xff, blendHsv));
                }
            });
            animator.setDuration(500);
            animator.start();
        } else {
            shadowView.setTranslationX(isO ? oShadowOffsetX : xShadowOffsetX);
            shadowView.setColorFilter(isO ? oColor : xColor);
        }
    }

    private void computeShadowOffsets() {
        shadowView = findViewById(R.id.shadow);
        ImageView oPlayer = findViewById(R.id.o_player);
        ImageView xPlayer = findViewById(R.id.x_player);
        View scoreView = findViewById(R.id.score_view);

        // Player center in this view's coordinates minus the shadow's resting center, used as a
        // translationX.
        oShadowOffsetX = scoreView.getLeft() + oPlayer.getLeft() + oPlayer.getWidth() / 2f -
                shadowView.getLeft() - shadowView.getWidth() / 2f;
        xShadowOffsetX = scoreView.getLeft() + xPlayer.getLeft() + xPlayer.getWidth() / 2f -
                shadowView.getLeft() - shadowView.getWidth() / 2f;
    }

    @Override
    public void onEnterWarMode() {
        findViewById(R.id.score_view).setVisibility(VISIBLE);
        // shadowView is assigned only by onUpdateState, so that must have run first.
        shadowView.setVisibility(VISIBLE);
    }

    @Override
    public void onExitWarMode() {
        // INVISIBLE keeps the views' layout space, so the computed offsets remain valid.
        findViewById(R.id.score_view).setVisibility(INVISIBLE);
        shadowView.setVisibility(INVISIBLE);
    }
}
