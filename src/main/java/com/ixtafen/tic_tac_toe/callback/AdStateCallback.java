/*
 * Lets fragments and dialogs report which side to display and ask the host to play a sound by id.
 */
package com.ixtafen.tic_tac_toe.callback;

public interface AdStateCallback {

    void onStateChanged(boolean isO, boolean animate);

    void playSound(int soundId);
}
