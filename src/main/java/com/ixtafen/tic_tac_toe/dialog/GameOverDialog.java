/*
 * End-of-game screen that shows the score and a result icon. When won is set, it also shows the
 * win count and, optionally, a next-stage button. Callers set the winner, scores and flags before
 * showing it. The first tap on any button returns that button's view ID to the result listener,
 * then the dialog closes after 300 ms.
 */
package com.ixtafen.tic_tac_toe.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.Piece;
import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;

public class GameOverDialog extends FullScreenDialog{
    public GameOverDialog(Context context) {
        super(context);
    }

    public static class GameOverDialogContent extends DialogBase {
        private boolean won, hasNextStage;
        private int winTimes;
        private int blackScore, whiteScore;
        private Piece winner;
        /**
         * Latched by the first button tap and never cleared, so each instance reports at most one
         * result.
         */
        private boolean clickHandled;

        public GameOverDialogContent(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            view.findViewById(R.id.play_again).setOnClickListener(this);
            view.findViewById(R.id.back_to_menu).setOnClickListener(this);
            ImageView logo = view.findViewById(R.id.win_logo);
            if (won) {
                // The next-stage button stays hidden unless both won and hasNextStage are set.
                if (hasNextStage) {
                    View btnNext = view.findViewById(R.id.next_stage);
                    btnNext.setOnClickListener(this);
                    btnNext.setVisibility(View.VISIBLE);
                }
                TextView winTimesView = view.findViewById(R.id.win_times);
                winTimesView.setVisibility(View.VISIBLE);
                winTimesView.setText(winTimes + " wins");
                // winner must be non-null here. An empty piece shows the draw icon, black shows
                // ic_win, and any other piece shows ic_lose.
                logo.setImageResource(winner.isEmpty() ? R.drawable.ic_draw : (winner.isBlack() ? R.drawable.ic_win : R.drawable.ic_lose));
            } else {
                // Otherwise the icon follows the piece instead: black gives ic_win_o and any other
                // non-empty piece gives ic_win_x.
                logo.setImageResource(winner.isEmpty() ? R.drawable.ic_draw : (winner.isBlack() ? R.drawable.ic_win_o : R.drawable.ic_win_x));
            }
            ((TextView) view.findViewById(R.id.score)).setText(blackScore + " : " + whiteScore);
        }

        @Override
        protected FullScreenDialog createDialog() {
            return new GameOverDialog(context);
        }

        @Override
        public void onClick(View view) {
            if (clickHandled) return;
            clickHandled = true;
            soundPlayer.playSound(MainActivity.soundIdTap);
            if (resultListener != null) {
                Bundle bundle = new Bundle();
                // The caller tells play again, back to menu and next stage apart by this ID.
                bundle.putInt("view_id", view.getId());
                resultListener.onResult(bundle);
            }
            // dismiss runs 300 ms later on the current thread's Looper, after the result has been
            // delivered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 300);
        }

        public void setBlackScore(int blackScore) {
            this.blackScore = blackScore;
        }

        public void setWhiteScore(int whiteScore) {
            this.whiteScore = whiteScore;
        }

        public void setWinTimes(int winTimes) {
            this.winTimes = winTimes;
        }

        public void setWon(boolean won) {
            this.won = won;
        }

        public void setHasNextStage(boolean hasNextStage) {
            this.hasNextStage = hasNextStage;
        }

        public void setWinner(Piece winner) {
            this.winner = winner;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.game_over_dialog;
        }
    }
}
