/*
 * Two-button message dialog. Both the positive and the negative button report their view ID to the
 * result listener and close the dialog at once.
 */
package com.ixtafen.tic_tac_toe.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;

public class MessageDialog extends FullScreenDialog{
    public MessageDialog(Context context) {
        super(context);
    }

    public static class MessageDialogContent extends DialogBase{

        public MessageDialogContent(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            view.findViewById(R.id.positive).setOnClickListener(this);
            view.findViewById(R.id.negative).setOnClickListener(this);
        }

        @Override
        protected FullScreenDialog createDialog() {
            return new MessageDialog(context);
        }

        @Override
        public void onClick(View view) {
            // resultListener is called without a null check, so it must be set before the dialog
            // is shown. The caller compares view_id with R.id.positive or R.id.negative.
            soundPlayer.playSound(MainActivity.soundIdTap);
            Bundle bundle = new Bundle();
            bundle.putInt("view_id", view.getId());
            resultListener.onResult(bundle);
            dialog.dismiss();
        }

        @Override
        protected int getLayoutId() {
            return R.layout.message_dialog;
        }
    }

}
