package com.ixtafen.tic_tac_toe;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.ai.ComputerPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does and runs its main looper on Robolectric's clock.
 */
public class AppDriver {

    /** Runs the main looper for ms of the app's time, letting worker threads finish too. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts MainActivity and waits until the splash has given way to the pages. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().findViewById(R.id.root);
        for (int i = 0; i < 200 && root.getVisibility() != View.VISIBLE; i++) {
            run(50);
        }
        assertTrue("the splash ends", root.getVisibility() == View.VISIBLE);
        return controller;
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Writes the activity's window with the dialogs that show over it, centred, as a PNG. */
    public static void screenshot(MainActivity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Touches the board's cell (row, col) of a size x size grid, as a finger does, then runs 1 s. */
    public static void tapCell(View board, int size, int row, int col) {
        float cell = board.getWidth() / (float) size;
        float x = (col + 0.5f) * cell, y = (row + 0.5f) * cell;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        run(1000);
    }

    /** The drawable resource an ImageView shows. */
    public static int imageRes(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** How many cells of the board's game hold a piece. */
    public static int occupiedCells(View board, int size) {
        ComputerPlayer game = ReflectionHelpers.getField(board, "game");
        int n = 0;
        for (int i = 0; i < size * size; i++) {
            n += game.isCellEmpty(i / size, i % size) ? 0 : 1;
        }
        return n;
    }
}
