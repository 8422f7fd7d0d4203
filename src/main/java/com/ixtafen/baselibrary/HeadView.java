package com.ixtafen.baselibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The game header: a view group whose children (shadow, score view, players and buttons) come
 * from the layout. Subclasses draw the turn and the war-mode switch.
 */
public abstract class HeadView extends RelativeLayout {

    public HeadView(Context context) {
        super(context);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks whose turn it is, O or X, with or without an animation.
     */
    public void updateState(boolean isO, boolean animate) {
        onUpdateState(isO, animate);
    }

    /**
     * Shows the score and turn marks for a game.
     */
    public void enterWarMode() {
        onEnterWarMode();
    }

    /**
     * Hides the score and turn marks when leaving a game.
     */
    public void exitWarMode() {
        onExitWarMode();
    }

    public abstract void onUpdateState(boolean isO, boolean animate);

    public abstract void onEnterWarMode();

    public abstract void onExitWarMode();
}
