/*
 * Settings dialog with music and sound switches. It shows the on/off states given through the
 * setters and forwards toggles to a single caller-supplied OnCheckedChangeListener, which tells
 * the switches apart by the button it receives.
 */
package com.ixtafen.tic_tac_toe.dialog;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.ixtafen.tic_tac_toe.R;

public class SettingDialog extends FullScreenDialog{
    public SettingDialog(Context context) {
        super(context);
    }

    public static class SettingDialogContent extends DialogBase{
        private CompoundButton.OnCheckedChangeListener checkedListener;
        private boolean musicOn, soundOn;

        public SettingDialogContent(Context context) {
            super(context);
        }

        public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
        }

        @Override
        protected void initViews() {
            SwitchCompat musicSwitch = view.findViewById(R.id.music_switch);
            SwitchCompat soundSwitch = view.findViewById(R.id.sound_switch);
            musicSwitch.setChecked(musicOn);
            soundSwitch.setChecked(soundOn);
            // Checked states are set before the listener is attached, so showing the dialog does
            // not report the initial values as changes.
            if (checkedListener != null) {
                musicSwitch.setOnCheckedChangeListener(checkedListener);
                soundSwitch.setOnCheckedChangeListener(checkedListener);
            }
        }

        @Override
        protected FullScreenDialog createDialog() {
            return new SettingDialog(context);
        }

        public void setMusicOn(boolean musicOn) {
            this.musicOn = musicOn;
        }

        public void setSoundOn(boolean soundOn) {
            this.soundOn = soundOn;
        }

        /**
         * No view is registered with this click handler; closing goes through the close button
         * wired in DialogBase.
         */
        @Override
        public void onClick(View view) {
        }

        @Override
        protected int getLayoutId() {
            return R.layout.setting_dialog;
        }
    }
}
