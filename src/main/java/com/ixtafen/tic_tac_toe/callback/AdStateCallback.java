package com.ixtafen.tic_tac_toe.callback;

public interface AdStateCallback {

    void onStateChanged(boolean t, boolean b);

    void onStageChanged(int soundId);
}
