/*
 * Single-button dialog that either offers a purchase or, with buy turned off, shows a custom
 * message with a confirm button. It reports which mode it was in to the result listener.
 */
package com.ixtafen.tic_tac_toe.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;

public class NoAdDialog extends FullScreenDialog{
    public NoAdDialog(Context context) {
        super(context);
    }

    public static class NoAdDialogContent extends DialogBase{
        private boolean buy = true;
        private int messageResId;

        public NoAdDialogContent(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            view.findViewById(R.id.buy).setOnClickListener(this);
            // messageResId is read only when buy is false, so it needs setting only in that mode.
            if (!buy) {
                ((TextView)view.findViewById(R.id.buy)).setText(R.string.sure);
                ((TextView)view.findViewById(R.id.message)).setText(messageResId);
            }
        }

        @Override
        protected FullScreenDialog createDialog() {
            return new NoAdDialog(context);
        }

        public void setBuy(boolean buy) {
            this.buy = buy;
        }

        public void setMessageResId(int messageResId) {
            this.messageResId = messageResId;
        }

        @Override
        public void onClick(View view) {
            soundPlayer.playSound(MainActivity.soundIdTap);
            Bundle bundle = new Bundle();
            // "dialog" is 1 here and 0 in CustomGameDialog, which lets one shared result listener
            // tell the two apart.
            bundle.putInt("dialog", 1);
            bundle.putBoolean("buy", buy);
            // The dialog is dismissed before the listener runs.
            dialog.dismiss();
            resultListener.onResult(bundle);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.no_ad_dialog;
        }
    }
}
