/*
 * Runs the game's single screen. A splash animation plays until the first layout. That layout sets
 * up sounds, level locks, the remove-ad billing manager and the ad configuration, then reveals the
 * root view when a home interstitial closes, after a 3 s fallback, or at once. Pages are fragments
 * swapped inside one container, and pageStack records the page indices so back presses walk them
 * in reverse before the exit flow runs. Dialogs and fragments report back through the listener
 * interfaces this class implements. Lifecycle callbacks pause and resume music, show or hide the
 * banner, and mute system click sounds while the screen is started.
 */
package com.ixtafen.tic_tac_toe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ew.sdk.AdListener;
import com.ew.sdk.ExitListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.ixtafen.baselibrary.HeadView;
import com.ixtafen.tic_tac_toe.AppConfig;
import com.ixtafen.tic_tac_toe.R;
import com.ixtafen.tic_tac_toe.ad.AdStateTracker;
import com.ixtafen.tic_tac_toe.bean.GameLevel;
import com.ixtafen.tic_tac_toe.purchase.RemoveAdManager;
import com.ixtafen.tic_tac_toe.callback.AdStateCallback;
import com.ixtafen.tic_tac_toe.dialog.FullScreenDialog;
import com.ixtafen.tic_tac_toe.dialog.NoAdDialog;
import com.ixtafen.tic_tac_toe.dialog.SettingDialog;
import com.ixtafen.tic_tac_toe.fragment.BaseFragment;
import com.ixtafen.tic_tac_toe.fragment.MainFragment;
import com.ixtafen.tic_tac_toe.fragment.WarFragment;
import com.ixtafen.tic_tac_toe.utils.FragmentFactory;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;
import com.ixtafen.tic_tac_toe.utils.ScreenUtils;
import com.ixtafen.tic_tac_toe.utils.SdkHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        FullScreenDialog.DialogBase.OnDialogResultListener,
        FullScreenDialog.DialogBase.OnDialogKeyListener, RemoveAdManager.StateListener,
        AdStateCallback, BaseFragment.ResultCallback {

    /**
     * Page indices that were opened, which also index FragmentFactory.tags. The bottom entry is
     * always 0, the main page: it is pushed first and onBackPressed never pops while 0 is on top.
     * The top entry is the page now shown.
     */
    private Stack<Integer> pageStack;
    private HeadView headView;
    /**
     * Ids returned by SoundPool.load, public and static so they can be read without an instance.
     * They stay 0 until initSounds runs after the first layout.
     */
    public static int soundIdMenu;
    public static int soundIdLink;
    public static int soundIdTap;
    /**
     * Filled by loadLevels with every GameLevel value, plus its saved win count and lock flag.
     */
    private GameLevel[] levels;
    private boolean musicOn;
    private boolean soundEffectOn;
    private SoundPool soundPool;
    private SettingDialog.SettingDialogContent settingDialog;
    private View rootView;
    /**
     * Set at the end of the first-layout setup. onResume skips analytics and the banner until
     * then.
     */
    private boolean layoutReady = false;
    /**
     * Created on the main thread, so work posted from the config thread runs back on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private ImageView startAnimView;
    /**
     * Effect volume from 0 to 1, recomputed from the music stream after each volume key. It starts
     * at full.
     */
    float volume = 1.0f;
    private RemoveAdManager billing;
    private NoAdDialog.NoAdDialogContent noAdDialog;
    private TextView scoreView;
    private String logTag = "tic_tac_toe";
    /**
     * Whether system click sounds were on when onStart ran. onStop turns them back on only in that
     * case.
     */
    private boolean soundEffectsWereEnabled;
    /**
     * Time of the back press that last showed the exit toast, or -1 before any such press.
     */
    private long lastBackPressTime = -1;
    private MediaPlayer musicPlayer;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SDKAgent.onCreate(this);
        startAnimView = findViewById(R.id.start_anim);
        // Only an AnimationDrawable can be started. showRootView later stops it and hides the
        // view.
        Drawable drawable=startAnimView.getDrawable();
        if(drawable instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).start();
        }
        scoreView = findViewById(R.id.score);
        headView = findViewById(R.id.head_view);
        // The main fragment has to exist before the layout step runs, because that step looks it
        // up by tag.
        initFragments();
        audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
        rootView = findViewById(R.id.root);
        // Setup is deferred to the first global layout. The listener removes itself at the end, so
        // the setup runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initSounds();
                billing = new RemoveAdManager(MainActivity.this);
                billing.setListener(MainActivity.this);
                SdkHelper.onActivityResume(MainActivity.this);
                // The no-ad button is shown only while ads are not removed. It is set again after
                // the splash.
                if (!AppConfig.adRemoved) {
                    findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                }
                layoutReady = true;
                // The ad config sync runs off the main thread. The splash and ad steps that follow
                // are posted back through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SdkHelper.syncAdConfig(MainActivity.this);
                        // The main fragment is refreshed only when main ads, removal and the
                        // global switch all leave ads active.
                        if (!AppConfig.mainAdsBlocked && !AppConfig.adRemoved && !AppConfig.adsDisabled) {
                            MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentFactory.tags[0]);
                            if (mainFragment != null) {
                                mainFragment.refreshState();
                            }
                        }
                        // After 1.5 s the splash ends. If a "home" interstitial is ready, it is
                        // shown and the root appears when it closes or after 3 s, whichever comes
                        // first. Otherwise the root appears at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppConfig.adRemoved && !AppConfig.adsDisabled && SDKAgent.hasInterstitial("home")) {
                                    SDKAgent.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoadSucceeded(AdBase adBase) {

                                        }

                                        @Override
                                        public void onAdError(AdBase adBase, String info, Exception exception) {

                                        }

                                        @Override
                                        public void onAdNoFound(AdBase adBase) {

                                        }

                                        @Override
                                        public void onAdClosed(AdBase adBase) {
                                            showRootView();
                                        }
                                    });
                                    SDKAgent.showInterstitial("home");
                                    // Recording the time keeps onResume from showing another
                                    // interstitial within the next 10 s.
                                    AppConfig.lastInterstitialTime = System.currentTimeMillis();
                                    // The root view appears even if no close callback ever
                                    // arrives. showRootView ignores the second call.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRootView();
                                        }
                                    }, 3000);
                                } else {
                                    showRootView();
                                }
                                if (!AppConfig.adRemoved) {
                                    findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                                    // The banner also needs both the banner block and the global
                                    // ad switch to be off.
                                    if (!AppConfig.bannerBlocked && !AppConfig.adsDisabled) {
                                        SDKAgent.showBanner(MainActivity.this);
                                    }
                                }
                            }
                        }, 1500);
                    }
                }).start();
                // Draws the head view's first state (true for O) without animation.
                onStateChanged(true, false);
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Only the first call while the root is hidden has any effect: it reveals the root, then stops
     * and hides the splash animation. Later calls, such as the 3 s fallback after an ad has
     * closed, do nothing.
     */
    private void showRootView() {
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
            Drawable drawable=startAnimView.getDrawable();
            if(drawable instanceof AnimationDrawable){
                ((AnimationDrawable) drawable).stop();
            }
            startAnimView.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds the page stack with 0 and adds the main fragment under tags[0]. switchFragment and the
     * config thread find it by that tag.
     */
    private void initFragments() {
        pageStack = new Stack<>();
        pageStack.push(0);
        MainFragment fragment = new MainFragment();
        fragment.setResultCallback(this);
        fragment.setAdStateCallback(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment, FragmentFactory.tags[0]).commit();
    }

    /**
     * Reads the saved music and effect switches, which default to on. If music is on, it starts 2
     * s later. The three effects are loaded into a pool that allows 10 streams at once on the
     * music stream, and the returned ids go into the static fields.
     */
    private void initSounds() {
        loadLevels();
        SharedPreferences prefs = PreferenceUtils.getPrefs(this);
        musicOn = prefs.getBoolean("is_play_music", true);
        soundEffectOn = prefs.getBoolean("has_sound_effect", true);
        if (musicOn) {//音乐开则播放音乐
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayMusic();
                }
            }, 2000);
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundIdTap = soundPool.load(this, R.raw.effect2, 1);
        soundIdMenu = soundPool.load(this, R.raw.effect1, 1);
        soundIdLink = soundPool.load(this, R.raw.link_effect, 1);
    }

    /**
     * Each level's win count is read from prefs under its name, with 0 when absent. A level is
     * locked when the level before it has fewer than 3 wins, and the first level is never locked.
     * Example: win counts 3, 2, 0 give unlocked, unlocked (3 ≥ 3), locked (2 < 3).
     */
    public void loadLevels() {
        levels = GameLevel.values();
        SharedPreferences preferences = PreferenceUtils.getPrefs(this);
        for (int i = 0; i < levels.length; i++) {
            GameLevel level = levels[i];
            level.setWinTimes(preferences.getInt(level.getName(), 0));
            level.setLock(i > 0 && levels[i - 1].getWinTimes() < 3);
        }
    }

    /**
     * Handles the setting, back and no-ad buttons. The two dialog cases return early if their
     * dialog is already showing, so a double tap opens only one. Each dialog reports results, keys
     * and sounds back to this activity and is shown over a blurred capture of the screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                if ((settingDialog != null && settingDialog.isShowing())) {
                    return;
                }
                MobclickAgent.onEvent(this, "setting");
                settingDialog = new SettingDialog.SettingDialogContent(this);
                settingDialog.setResultListener(this);
                settingDialog.setMusicOn(musicOn);
                settingDialog.setSoundOn(soundEffectOn);
                settingDialog.setSoundPlayer(this);
                settingDialog.setCheckedListener(this);
                settingDialog.setKeyListener(this);
                settingDialog.showWithBlur(ScreenUtils.captureScreen(this));
                playSound(soundIdTap);
                break;
            case R.id.back:
                MobclickAgent.onEvent(this, "back");
                // The on-screen back button follows the same path as the hardware key.
                onBackPressed();
                playSound(soundIdTap);
                break;
            case R.id.no_ad:
                if (noAdDialog != null && noAdDialog.isShowing()) {
                    return;
                }
                noAdDialog = new NoAdDialog.NoAdDialogContent(this);
                noAdDialog.setResultListener(this);
                noAdDialog.setKeyListener(this);
                noAdDialog.setSoundPlayer(this);
                noAdDialog.showWithBlur(ScreenUtils.captureScreen(this));
                playSound(soundIdTap);
                MobclickAgent.onEvent(this, "no_ad");
                break;
        }
    }

    /**
     * The volume keys change the music stream, which both the MediaPlayer and the SoundPool use,
     * then sync the effect volume. Returning true consumes the key so the default handling does
     * not adjust volume a second time. Any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // max is the stream's top level. For example, 9 / 15 gives 0.6, which is used for both
        // channels in playSound.
        volume = (float) current / max;
        return true;
    }

    /**
     * Does the same for keys that an open dialog passes on. It returns false for any other key so
     * the dialog handles it itself.
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return false;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Example: 0 / 15 gives 0, which silences effects until the volume is raised.
        volume = (float) current / max;
        return true;
    }

    /**
     * The visible fragment gets the back press first. Otherwise a page above main is popped and
     * the page now on top is shown. On the main page, the ad SDK's exit dialog is used while ads
     * are active or exitConfirmAllowed is set. Otherwise it is a double press: a toast at t=0,
     * then a press at 1500 ms (≤ 2000) quits, while a press at 2500 ms shows the toast again.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (!fragment.handleBackPressed()) {
            if (pageStack.peek() != 0 && !pageStack.isEmpty()) {
                int curTag = pageStack.pop();
                switchFragment(curTag, pageStack.peek(), null);
            } else {
                // True when ads are neither removed nor disabled, or when the exit confirmation is
                // allowed anyway.
                if (!(AppConfig.adRemoved || AppConfig.adsDisabled) || AppConfig.exitConfirmAllowed) {
                    SDKAgent.showExit(MainActivity.this, new ExitListener() {
                        @Override
                        public void onExit() {
                            SDKAgent.exit(MainActivity.this);
                            // After the SDK's exit the process is killed. Choosing "no" leaves the
                            // app running.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                } else if (System.currentTimeMillis() - lastBackPressTime > 2000 || lastBackPressTime == -1) {
                    Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Example: 2 and 1 are shown as "2 : 1".
     */
    public void updateScore(int myScore, int computerScore) {
        scoreView.setText(myScore + " : " + computerScore);
    }

    /**
     * from and to are page indices into FragmentFactory.tags. Header views change first for the
     * page being left and the page being entered: 0 toggles back and no-ad, 1 toggles war mode on
     * the head view, and 2 toggles the mission text. Then the transaction hides the old fragment
     * and shows or creates the new one with a fade.
     */
    private void switchFragment(int from, int to, Bundle data) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fromFragment = getSupportFragmentManager().findFragmentByTag(FragmentFactory.tags[from]);
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        BaseFragment toFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FragmentFactory.tags[to]);
        switch (from) {
            case 0:
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
                break;
            case 1:
                headView.exitWarMode();
                break;
            case 2:
                findViewById(R.id.mission_text).setVisibility(View.INVISIBLE);
                break;
        }
        switch (to) {
            case 0:
                findViewById(R.id.back).setVisibility(View.INVISIBLE);
                if (!AppConfig.adRemoved) {
                    findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                headView.enterWarMode();
                break;
            case 2:
                findViewById(R.id.mission_text).setVisibility(View.VISIBLE);
                break;
        }
        // Fragments are hidden, not removed. A revisited page is found by its tag with its state
        // kept.
        if (fromFragment != null) {
            transaction.hide(fromFragment);
        }
        if (toFragment != null) {
            transaction.show(toFragment);
            // An existing page 1 gets the new data through restoreState, while a new fragment gets
            // it as arguments. Other existing pages ignore data.
            if (to == 1) {
                WarFragment warFragment = (WarFragment) toFragment;
                warFragment.restoreState(data);
            }
        } else {
            toFragment = FragmentFactory.createFragment(to);
            toFragment.setResultCallback(this);
            toFragment.setAdStateCallback(this);
            transaction.add(R.id.fragment, toFragment, FragmentFactory.tags[to]);
            if (data != null) {
                toFragment.setArguments(data);
            }
        }
        transaction.commit();
    }

    /**
     * A request for the page already on top is ignored, so two equal entries never sit next to
     * each other. Example: [0] then openPage(1) gives [0, 1], and back returns to [0].
     */
    @Override
    public void openPage(int targetFragment, Bundle data) {
        int curFragmentTag = pageStack.peek();
        if (targetFragment == curFragmentTag) return;
        pageStack.push(targetFragment);
        switchFragment(curFragmentTag, targetFragment, data);
    }

    /**
     * The "dialog" key selects the source. 0 opens page 1 and passes the same bundle on. 1 is the
     * no-ad dialog, where "buy" starts the purchase. Other values are ignored.
     */
    @Override
    public void onResult(Bundle data) {
        switch (data.getInt("dialog")) {
            case 0:
                openPage(1, data);
                break;
            case 1:
                if (data.getBoolean("buy")) {
                    billing.purchaseRemoveAd();
                    MobclickAgent.onEvent(this, "buy");
                } else {
                    MobclickAgent.onEvent(this, "sure");
                }
                break;
        }
    }

    public GameLevel[] getLevels() {
        return levels;
    }

    /**
     * The music switch starts or stops playback at once. Both switches save to the same keys that
     * initSounds reads.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = null;
        switch (buttonView.getId()) {
            case R.id.music_switch:
                musicOn = isChecked;
                if (isChecked) {
                    startPlayMusic();
                } else {
                    stopMusic();
                }
                key = "is_play_music";
                MobclickAgent.onEvent(this, isChecked ? "music_on" : "music_off");
                break;
            case R.id.sound_switch:
                MobclickAgent.onEvent(this, isChecked ? "effect_on" : "effect_off");
                key = "has_sound_effect";
                soundEffectOn = isChecked;
                break;
        }
        // soundEffectOn is already updated here, so switching effects off is silent and switching
        // them on plays the tap.
        playSound(soundIdTap);
        PreferenceUtils.putBoolean(this, key, isChecked);
    }

    /**
     * Plays on both channels at the current volume with priority 0, no loop and rate 1. Nothing
     * plays while effects are off.
     */
    @Override
    public void playSound(int soundId) {
        if (soundEffectOn) {
            soundPool.play(soundId, volume, volume, 0, 0, 1);
        }
    }

    @Override
    public void onStateChanged(boolean isO, boolean animate) {
        headView.updateState(isO, animate);
    }

    /**
     * Opens the no-ad dialog in message mode (setBuy(false)) with the given string resource,
     * unless such a dialog is already showing.
     */
    @Override
    public void onPurchaseError(int msgId) {
        if (noAdDialog != null && noAdDialog.isShowing()) {
            return;
        }
        noAdDialog = new NoAdDialog.NoAdDialogContent(this);
        noAdDialog.setKeyListener(this);
        noAdDialog.setResultListener(this);
        noAdDialog.setSoundPlayer(this);
        noAdDialog.setBuy(false);
        noAdDialog.setMessageResId(msgId);
        noAdDialog.showWithBlur(ScreenUtils.captureScreen(this));
        playSound(soundIdTap);
    }

    /**
     * The button is hidden whenever removal is reported. The flag, the saved "noAD" preference and
     * the banner change only when AppConfig.adRemoved is still false and the report says removed.
     */
    @Override
    public void onAdRemovedChanged(boolean isAdRemoved) {
        if (isAdRemoved) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }
        if (!AppConfig.adRemoved && AppConfig.adRemoved != isAdRemoved) {
            AppConfig.adRemoved = isAdRemoved;
            findViewById(R.id.no_ad).setVisibility(isAdRemoved ? View.INVISIBLE : View.VISIBLE);
            PreferenceUtils.putBoolean(this, "noAD", isAdRemoved);
            if (isAdRemoved) {
                SDKAgent.hideBanner(this);
            } else {
                SDKAgent.showBanner(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKAgent.onPause(this);
        MobclickAgent.onPause(this);
        // Music is paused only when it is switched on, matching the resume in onResume.
        if (musicOn) {
            pauseMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);
        // Before the first layout, analytics is skipped and so is the banner below. The layout
        // step shows the banner itself.
        if (layoutReady) {
            MobclickAgent.onResume(this);
        }
        // The screen is kept in portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (musicOn) {
            resumeMusic();
        }
        if (layoutReady && !AppConfig.adRemoved && !AppConfig.adsDisabled && !AppConfig.bannerBlocked) {
            SDKAgent.showBanner(this);
        }
        // A "main" interstitial is shown on resume only if ads are active, none is already
        // showing, and more than 10 s have passed. Example: last shown at 0 ms, so a resume at
        // 8000 ms skips it and one at 12000 ms shows it and records the time.
        if (!(AppConfig.adRemoved || AppConfig.adsDisabled || AppConfig.interstitialBlocked)) {
            SDKAgent.setAdListener(AdStateTracker.getInstance());
            if (!AdStateTracker.isAdShowing() && System.currentTimeMillis() - AppConfig.lastInterstitialTime > 10000) {
                AppConfig.lastInterstitialTime = System.currentTimeMillis();
                SDKAgent.showInterstitial("main");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turn off the system click sounds while the game is in the foreground
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            // From Android 6 on, canWrite must allow writing system settings. If the setting is
            // missing, the flag keeps its earlier value.
            try {
                soundEffectsWereEnabled = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED) == 1;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (soundEffectsWereEnabled) {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
                audioManager.unloadSoundEffects();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The banner is hidden when the screen stops and shown again from onResume.
        if (!AppConfig.adRemoved && !AppConfig.bannerBlocked) {
            SDKAgent.hideBanner(this);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            // Click sounds are turned back on only if they were on when onStart ran.
            if (soundEffectsWereEnabled) {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
                audioManager.loadSoundEffects();
            }
        }
    }

    @Override
    protected void onDestroy() {
        SDKAgent.onDestroy(this);
        super.onDestroy();
        // Each is made only after the first layout, which a screen destroyed before it never had.
        if (billing != null) {
            billing.dispose();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager gets each activity result first. Results it does not handle go to
        // the default.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses one player. An existing player is paused if needed and reset, or a new one is made.
     * The looping asset is set as the source and prepared in the background, and playback starts
     * in onPrepared. Any failure is only logged, and music stays silent.
     */
    public void startPlayMusic() {
        Log.i(logTag, "startPlayMusic: ");
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
            musicPlayer.reset();
        } else {
            musicPlayer = new MediaPlayer();
        }
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AssetFileDescriptor fd = getAssets().openFd("bg_music.wav");
            musicPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // Once setDataSource returns, the player no longer needs the caller's descriptor.
            fd.close();
            musicPlayer.setLooping(true);
            musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(logTag, "onPrepared: ");
                    musicPlayer.start();
                }
            });
            musicPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stopped player has to be reset and prepared again. That is why turning music back on goes
     * through startPlayMusic.
     */
    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Does nothing without a player or when it is not playing.
     */
    public void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * Restarts a paused player. A player that is already playing is left alone.
     */
    public void resumeMusic() {
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            musicPlayer.start();
        }
    }
}
