/*
 * Base for the game's full-screen dialogs. FullScreenDialog sizes its window to the display and
 * sets the fullscreen flag. DialogBase builds a dialog's content over a blurred bitmap. A
 * DialogBase subclass supplies the dialog, the layout and the view wiring; callers set its
 * listeners and options first, then call showWithBlur, which runs createDialog, inflation,
 * initViews and show in that order.
 */
package com.ixtafen.tic_tac_toe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.callback.AdStateCallback;
import com.ixtafen.tic_tac_toe.utils.StackBlur;
import com.umeng.analytics.MobclickAgent;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void setFullScreen() {
        // Below KitKat the window keeps its default flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The attribute object is sized to the display's full pixel width and height, for example
        // 1080x1920, before the base show.
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        super.show();
    }

    public abstract static class DialogBase implements DialogInterface.OnKeyListener, View.OnClickListener {

        protected Context context;
        protected FullScreenDialog dialog;
        protected View view;
        protected OnDialogKeyListener keyListener;
        protected OnDialogResultListener resultListener;
        protected AdStateCallback soundPlayer;
        public DialogBase(Context context) {
            this.context = context;
        }

        /**
         * Final, so every dialog keeps this order. Subclass fields read in initViews must be set
         * beforehand, and soundPlayer must be set because the close button uses it without a
         * check.
         */
        public final void showWithBlur(Bitmap bitmap) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = createDialog();
            view = inflater.inflate(getLayoutId(), null);
            // Downscale before blurring to keep the blur cheap
            final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
            try {
                Bitmap blurBitmap = StackBlur.blur(newBitmap, 2, true);
                ((ImageView) view.findViewById(R.id.dialog_bg)).setImageBitmap(blurBitmap);
            } catch (Exception e) {
                // A failed blur is only logged; the dialog still shows, without the blurred
                // background.
                e.printStackTrace();
            }

            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    soundPlayer.playSound(MainActivity.soundIdTap);
                    MobclickAgent.onEvent(context, "dialog_cancle");
                    dialog.dismiss();
                }
            });

            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setOnKeyListener(this);
            // initViews runs after the view is inflated and the dialog created, so subclasses can
            // look up views and reference dialog.
            initViews();
            dialog.show();
        }

        protected abstract FullScreenDialog createDialog();

        protected abstract void initViews();

        public void setKeyListener(OnDialogKeyListener keyListener) {
            this.keyListener = keyListener;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // With no key listener this returns false, which leaves the key to the dialog's own
            // handling, such as back cancelling it.
            return keyListener != null && keyListener.handleKey(keyCode, event);
        }

        public boolean isShowing() {
            // dialog is null until showWithBlur runs, so call this only afterwards.
            return dialog.isShowing();
        }

        protected abstract int getLayoutId();

        public void setResultListener(OnDialogResultListener listener) {
            this.resultListener = listener;
        }

        public void setSoundPlayer(AdStateCallback player) {
            this.soundPlayer = player;
        }

        public interface OnDialogKeyListener {
            boolean handleKey(int keyCode, KeyEvent event);
        }

        public interface OnDialogResultListener {
            void onResult(Bundle result);
        }
    }
}
