/*
 * Home screen with single-player, two-player, mission and icon buttons. On display it shows a
 * policy dialog until a stored flag records acceptance. Accepting reports the result to the ad SDK
 * and saves the flag; declining finishes the activity and exits the process. The single and multi
 * buttons share one game-setup dialog, shown over a blurred screenshot and set to a machine or
 * human opponent. The mission button asks the host to open page 2. Presses log analytics events,
 * but single and multi log only when they open the dialog.
 */
package com.ixtafen.tic_tac_toe.fragment;

import android.view.View;
import android.widget.ImageView;

import com.ew.sdk.SDKAgent;
import com.ixtafen.common.PolicyDialog;
import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.dialog.CustomGameDialog;
import com.ixtafen.tic_tac_toe.dialog.FullScreenDialog;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;
import com.ixtafen.tic_tac_toe.utils.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private CustomGameDialog.CustomGameContent gameDialog;
    private ImageView iconView;

    @Override
    public View createView() {
        // Inflated without a parent; the returned root becomes the fragment's view.
        View root = inflater.inflate(R.layout.fragment_main, null);
        root.findViewById(R.id.single).setOnClickListener(this);
        root.findViewById(R.id.multi).setOnClickListener(this);
        root.findViewById(R.id.mission).setOnClickListener(this);
        iconView = root.findViewById(R.id.icon_view);
        iconView.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewReady() {
        // The flag defaults to false, so the dialog appears on every display until the user
        // accepts once.
        if (!PreferenceUtils.getBoolean(getContext(), "acceptPolicy", false)) {
            PolicyDialog.show(getActivity(), new PolicyDialog.PolicyListener() {
                @Override
                public void onAccept() {
                    SDKAgent.setPolicyResult(true);
                    PreferenceUtils.putBoolean(getContext(), "acceptPolicy", true);
                }

                @Override
                public void onDecline() {
                    getActivity().finish();
                    // Exits the whole process after finishing the activity.
                    System.exit(0);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_view:
                MobclickAgent.onEvent(getContext(), "home_icon");
                break;
            case R.id.single:
            case R.id.multi:
                // Prevents stacking. A new dialog is built only when none exists or the previous
                // one has closed, so repeated taps while it is open do nothing.
                if (gameDialog == null || !gameDialog.isShowing()) {
                    gameDialog = new CustomGameDialog.CustomGameContent(getContext());
                    // The host activity is cast to the dialog key and result listener interfaces.
                    // It must implement both, or a ClassCastException is thrown.
                    gameDialog.setKeyListener((FullScreenDialog.DialogBase.OnDialogKeyListener) getActivity());
                    gameDialog.setSoundPlayer(adStateCallback);
                    if (view.getId() == R.id.single) {
                        gameDialog.setMachineMode(true);
                        MobclickAgent.onEvent(getContext(), "home_single");
                    } else {
                        gameDialog.setMachineMode(false);
                        MobclickAgent.onEvent(getContext(), "home_multi");
                    }
                    gameDialog.setResultListener((FullScreenDialog.DialogBase.OnDialogResultListener) getActivity());
                    // The screen is captured before the dialog appears, so the capture can serve
                    // as its blurred backdrop.
                    gameDialog.showWithBlur(ScreenUtils.captureScreen(getActivity()));
                    // adStateCallback is used without a null check here, so it must be set before
                    // the user can tap.
                    adStateCallback.playSound(MainActivity.soundIdMenu);
                }
                break;
            case R.id.mission:
                resultCallback.openPage(2, null);
                adStateCallback.playSound(MainActivity.soundIdMenu);
                MobclickAgent.onEvent(getContext(), "home_mission");
                break;
        }
    }

    public void refreshState() {

    }

}
