/*
 * Runs a board game session. Board size, piece size, AI level and mode come from the arguments.
 * The board starts once laid out, and the first mover alternates each game. When the board reports
 * a game over, win tallies update. In level mode (machine opponent, not custom), the level's saved
 * win count also updates, and three wins unlock the next level. A handler then shows the game-over
 * dialog 500 ms later and, 1500 ms after the end, either a message dialog or an interstitial
 * attempt. Dialog results restart, advance a level, open a feedback mail, open store rating, or
 * leave.
 */
package com.ixtafen.tic_tac_toe.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.ew.sdk.SDKAgent;
import com.ixtafen.tic_tac_toe.Piece;
import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.AppConfig;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.bean.GameLevel;
import com.ixtafen.tic_tac_toe.dialog.FullScreenDialog;
import com.ixtafen.tic_tac_toe.dialog.GameOverDialog;
import com.ixtafen.tic_tac_toe.dialog.MessageDialog;
import com.ixtafen.tic_tac_toe.ad.AdStateTracker;
import com.ixtafen.tic_tac_toe.utils.ShareUtils;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;
import com.ixtafen.tic_tac_toe.utils.ScreenUtils;
import com.ixtafen.tic_tac_toe.view.BoardTempView;
import com.ixtafen.tic_tac_toe.view.TttBoardView;
import com.umeng.analytics.MobclickAgent;

/**
 * Board View Fragment
 */

public class WarFragment extends BaseFragment implements FullScreenDialog.DialogBase.OnDialogResultListener, BoardTempView.GameOverListener {

    /**
     * Both default to 3. pieceSize must lie between 3 and 5, because it indexes pieceDrawables at
     * pieceSize - 3.
     */
    int boardSize, pieceSize;
    private TttBoardView boardView;
    private boolean machineMode;
    private boolean customMode;
    private int level;
    private ImageView pieceSizeView;
    /**
     * Indexed by pieceSize - 3: size 3 maps to ic_3 and size 5 to ic_5. Any other size throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] pieceDrawables = new int[]{
            R.drawable.ic_3,
            R.drawable.ic_4,
            R.drawable.ic_5};

    /**
     * Session tallies. restoreState and next_stage reset them; play_again keeps them.
     */
    private int blackWins = 0, whiteWins = 0;
    /**
     * Win count for currentLevel. It is loaded from the level and saved in preferences under the
     * level's name.
     */
    private int winTimes;
    private GameLevel currentLevel;
    private int levelPos;
    /**
     * Flipped after every start or restart, so the first mover alternates: the first game gets
     * true, the next false.
     */
    private boolean blackFirst = true;
    /**
     * Winner of the last game, stored by onGameOver and read by the delayed game-over dialog.
     */
    private Piece lastPiece;
    /**
     * What 1 may show an interstitial, 2 shows the game-over dialog and 3 shows the message
     * dialog. Each is dropped if the fragment is hidden when the message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isHidden()) {
                        return;
                    }
                    if (!AppConfig.adRemoved && !AppConfig.adsDisabled) {
                        // Re-registers the tracker as the SDK listener before each show attempt.
                        SDKAgent.setAdListener(AdStateTracker.getInstance());
                        if (!AdStateTracker.isAdShowing()) {
                            // Throttle to one interstitial per 10000 ms. If the last one was at
                            // t=0, a request at 9000 ms is dropped; one at 10001 ms shows and
                            // stores the new time.
                            if (System.currentTimeMillis() - AppConfig.lastInterstitialTime > 10000) {
                                AppConfig.lastInterstitialTime = System.currentTimeMillis();
                                SDKAgent.showInterstitial("main");
                            }
                        }
                    }
                    break;
                case 2:
                    if (isHidden()) {
                        return;
                    }
                    GameOverDialog.GameOverDialogContent gameOverDialog = new GameOverDialog.GameOverDialogContent(getContext());
                    gameOverDialog.setSoundPlayer(adStateCallback);
                    gameOverDialog.setKeyListener((FullScreenDialog.DialogBase.OnDialogKeyListener) getActivity());
                    gameOverDialog.setWon(machineMode);
                    gameOverDialog.setBlackScore(blackWins);
                    gameOverDialog.setWhiteScore(whiteWins);
                    gameOverDialog.setWinner(lastPiece);
                    gameOverDialog.setResultListener(WarFragment.this);
                    // The win count and next-stage flag apply only in level mode; nextStage comes
                    // from the bundle that onGameOver attaches.
                    if (machineMode && !customMode) {
                        gameOverDialog.setWinTimes(winTimes);
                        gameOverDialog.setHasNextStage(msg.getData().getBoolean("nextStage"));
                    }
                    gameOverDialog.showWithBlur(ScreenUtils.captureScreen(getActivity()));
                    break;
                case 3:
                    if (isHidden()) {
                        return;
                    }
                    MessageDialog.MessageDialogContent offDialog = new MessageDialog.MessageDialogContent(getContext());
                    offDialog.setResultListener(WarFragment.this);
                    offDialog.setKeyListener((FullScreenDialog.DialogBase.OnDialogKeyListener) getActivity());
                    offDialog.setSoundPlayer(adStateCallback);
                    offDialog.showWithBlur(ScreenUtils.captureScreen(getActivity()));
                    break;
            }
        }
    };

    @Override
    public View createView() {
        View root = inflater.inflate(R.layout.layout_ttt_board, null);
        boardView = root.findViewById(R.id.board_view);
        boardView.setGameOverListener(this);
        pieceSizeView = root.findViewById(R.id.piece_size);
        return root;
    }

    @Override
    public void onViewReady() {
        Bundle bundle = getArguments();
        // Defaults apply when a key is absent: 3x3 board, piece size 3, machine opponent, custom
        // mode and level 0.
        boardSize = bundle.getInt("board_size", 3);
        pieceSize = bundle.getInt("piece_size", 3);
        machineMode = bundle.getBoolean("machine_mode", true);
        customMode = bundle.getBoolean("custom", true);
        level = bundle.getInt("level", 0);
        // Level mode loads the level list on demand and picks the entry at level_pos, which must
        // be a valid index.
        if (!customMode && machineMode) {
            levelPos = bundle.getInt("level_pos", 0);
            if (((MainActivity) getActivity()).getLevels() == null) {
                ((MainActivity) getActivity()).loadLevels();
            }
            currentLevel = ((MainActivity) getActivity()).getLevels()[levelPos];
            winTimes = currentLevel.getWinTimes();
        }
        ((MainActivity) getActivity()).updateScore(0, 0);
        boardView.setMachineMode(machineMode);

        // Runs once, on the first global layout pass, then removes itself so later layout passes
        // do not restart the game.
        boardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (adStateCallback != null) {
                    // Tells the host which side moves first before the board starts.
                    adStateCallback.onStateChanged(blackFirst, false);
                }
                boardView.startGame(boardSize, pieceSize, level, blackFirst);
                blackFirst = !blackFirst;
                boardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        boardView.setSoundEffectListener(adStateCallback);
        pieceSizeView.setImageResource(pieceDrawables[pieceSize - 3]);
    }

    @Override
    public void onGameOver(Piece piece) {
        // Stored before any early return, so the dialog always sees this game's result.
        lastPiece = piece;
        // A null piece means leaving: it triggers back navigation and skips scoring and dialogs.
        // An empty piece is a draw: no tally changes, but the dialogs still follow.
        if (piece == null) {
            getActivity().onBackPressed();
            return;
        }
        boolean hasNextStage = false;
        if (!piece.isEmpty()) {
            if (piece.isBlack()) {
                blackWins++;
                if (machineMode && !customMode) {
                    winTimes++;
                    currentLevel.setWinTimes(winTimes);
                    PreferenceUtils.putInt(getContext(), currentLevel.getName(), winTimes);
                    // Fires only on the exact third win (winTimes going from 2 to 3); later wins
                    // such as 4 or 5 do not fire it again. On the last level hasNextStage stays
                    // false.
                    if (winTimes == 3) {
                        if (levelPos + 1 < ((MainActivity) getActivity()).getLevels().length) {
                            goToLevel(levelPos + 1);
                            hasNextStage = true;
                        }
                    }
                }
            } else {
                whiteWins++;
            }
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putBoolean("nextStage", hasNextStage);
        msg.setData(bundle);
        msg.what = 2;
        handler.sendMessageDelayed(msg, 500);
        // Java short-circuit evaluation means isAdTurn, and so the persistent counter, advances
        // only when the first part holds. In machine mode that is when piece.isBlack() is true; in
        // two-player mode it is every finished game. Example: machine mode where white wins skips
        // the counter and queues message 1.
        if (((machineMode && piece.isBlack()) || !machineMode) && isAdTurn()) {
            handler.sendEmptyMessageDelayed(3, 1500);
        } else {
            handler.sendEmptyMessageDelayed(1, 1500);
        }
        ((MainActivity) getActivity()).updateScore(blackWins, whiteWins);
    }

    /**
     * Reapplies a new argument bundle to the existing view. It resets tallies and restarts the
     * board directly, without waiting for layout, then flips blackFirst as a normal start does.
     * createView must already have run, since boardView and pieceSizeView are used.
     */
    public void restoreState(Bundle bundle) {
        boardSize = bundle.getInt("board_size", 3);
        pieceSize = bundle.getInt("piece_size", 3);
        machineMode = bundle.getBoolean("machine_mode", true);
        customMode = bundle.getBoolean("custom", true);
        level = bundle.getInt("level", 0);

        blackWins = 0;
        whiteWins = 0;
        if (!customMode && machineMode) {
            levelPos = bundle.getInt("level_pos", 0);
            if (((MainActivity) getActivity()).getLevels() == null) {
                ((MainActivity) getActivity()).loadLevels();
            }
            currentLevel = ((MainActivity) getActivity()).getLevels()[levelPos];
            winTimes = currentLevel.getWinTimes();
        }
        ((MainActivity) getActivity()).updateScore(0, 0);
        boardView.setMachineMode(machineMode);
        pieceSizeView.setImageResource(pieceDrawables[pieceSize - 3]);
        if (adStateCallback != null) {
            adStateCallback.onStateChanged(blackFirst, false);
        }
        boardView.restartGame(boardSize, pieceSize, level, blackFirst);

        blackFirst = !blackFirst;
    }

    @Override
    public void onResult(Bundle data) {
        // Dispatches on the id of the clicked view carried in the result bundle.
        switch (data.getInt("view_id")) {
            // Keeps the tallies and the level's win count, restarts with the current blackFirst,
            // then flips it.
            case R.id.play_again:
                MobclickAgent.onEvent(getContext(), "dialog_play_again");
                adStateCallback.onStateChanged(blackFirst, false);
                boardView.restartGame(boardSize, pieceSize, level, blackFirst);
                if (currentLevel != null) {
                    currentLevel.setWinTimes(winTimes);
                }
                blackFirst = !blackFirst;
                break;
            // levelPos + 1 must be a valid index. onGameOver reports nextStage only when it is,
            // and goToLevel has already unlocked that level. Tallies reset to 0–0, and board size,
            // piece size and AI level come from the new level.
            case R.id.next_stage:
                levelPos++;
                currentLevel = ((MainActivity) getActivity()).getLevels()[levelPos];
                winTimes = currentLevel.getWinTimes();
                boardSize = currentLevel.getBoardSize();
                pieceSize = currentLevel.getPieceSize();
                level = currentLevel.getLevel();
                currentLevel.setLock(false);
                blackWins = 0;
                whiteWins = 0;
                ((MainActivity) getActivity()).updateScore(0, 0);
                adStateCallback.onStateChanged(blackFirst, false);
                boardView.restartGame(boardSize, pieceSize, level, blackFirst);
                pieceSizeView.setImageResource(pieceDrawables[pieceSize - 3]);
                blackFirst = !blackFirst;
                MobclickAgent.onEvent(getContext(), "dialog_next_stage");
                break;
            case R.id.negative:
                // Setting the counter to -10000 means isAdTurn needs 10003 more increments before
                // it can match 3 again.
                PreferenceUtils.putInt(getContext(), "counter", -10000);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:feedback@support.example"));
                // Starts the mail intent only if some app resolves it; otherwise shows a toast.
                if (!getActivity().getPackageManager().queryIntentActivities(emailIntent, 0).isEmpty()) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback) + "(" + getResources().getString(R.string.app_name) + " " + AppConfig.versionName + "): ");
                    getActivity().startActivity(emailIntent);
                } else {
                    Toast.makeText(getActivity(), R.string.not_installed_mailbox, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back_to_menu:
                MobclickAgent.onEvent(getContext(), "dialog_back_to_menu");
                getActivity().onBackPressed();
                break;
            case R.id.positive:
                // Same counter reset as the negative button, so the message dialog stops appearing
                // after a rating.
                PreferenceUtils.putInt(getContext(), "counter", -10000);
                ShareUtils.rateApp(getActivity().getApplication(), AppConfig.storeLink);
                break;
        }
    }

    /**
     * Only unlocks the level; onResult's next_stage case does the switch.
     */
    private void goToLevel(int levelPos) {
        ((MainActivity) getActivity()).getLevels()[levelPos].setLock(false);
    }

    // counts finished games; true on the 3rd, 6th, 12th, ... up to the 96th
    private boolean isAdTurn() {
        // The counter persists across launches. It is read, incremented and stored before the
        // test, so even non-matching games advance it.
        int turn = PreferenceUtils.getInt(getContext(), "counter", 0);
        PreferenceUtils.putInt(getContext(), "counter", ++turn);
        for (int i = 0; i < 6; i++) {
            // Example: turn 12 matches at i = 2, since 3 << 2 = 12; turn 9 matches nothing.
            if (turn == 3 << i) {
                return true;
            }
        }
        return false;
    }

}
