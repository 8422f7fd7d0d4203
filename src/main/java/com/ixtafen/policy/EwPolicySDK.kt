/*
 * Sets up and exposes an SDK for policy consent, stored auth mode and a minors' time window that
 * sits at 20:00–21:00 in GMT+8 on Fridays or holidays. Builder.start2 registers the stored policy
 * state and marks the SDK loaded. It also restores the auth mode when requireAuth was called,
 * starts time sync and a background network job, and, if a listener was set, hooks state changes
 * and activity callbacks. scheduleNotify posts main-thread timers that call notifyTrue and
 * notifyFalse, and these fan out to the StateListeners. The Builder's listener then shows the
 * policy dialog on the tracked resumed activity, or defers it until one resumes. While loaded is
 * false, getAuthMode and isPolicyAgreed load stored state themselves on each call.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.FragmentPolicyDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.html.PolicyHtmlBuilder
import com.ixtafen.policy.listener.PolicyListener
import com.ixtafen.policy.listener.StateListener
import com.ixtafen.policy.state.PolicyState
import com.ixtafen.policy.util.AgeUtil
import com.ixtafen.policy.util.BirthdayCache
import com.ixtafen.policy.util.HolidayChecker
import com.ixtafen.policy.util.ListenerList
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyStore
import com.ixtafen.policy.util.PreferenceStore
import com.ixtafen.policy.util.TimeSync
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object EwPolicySDK {
    /**
     * Starts at 2, the No_ of DisagreeAction.ShowDialog. The value is stored raw and not checked
     * against the enum.
     */
    private var disagreeAction = 2

    /**
     * Set true only through setLoaded, which start2 calls after registering the state reader.
     */
    private var loaded = false
    /**
     * True from the moment scheduleNotify posts a timer until notifyFalse runs.
     */
    private var scheduled = false
    /**
     * Receives the true and false calls from notifyTrue and notifyFalse.
     */
    private val listeners = ListenerList<StateListener>()

    internal fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    /**
     * Options are read when start2 runs, so set them before calling it; pingInBackground reads
     * loadAuthState later on its worker thread.
     */
    class Builder (private val application: Application){
        private var hasListener = false
        private var loadAuthState = false
        private var policyListener: PolicyListener? = null
        /**
         * Set when a state change arrives while no eligible activity is tracked; the next
         * qualifying resume consumes it.
         */
        private var pendingShow = false
        /**
         * Weak, so a tracked activity can still be collected; it is cleared when that activity
         * pauses, so dialogs target only a resumed activity.
         */
        private var currentActivity: WeakReference<Activity>? = null

        fun setListener(listener: PolicyListener): Builder {
            this.policyListener = listener
            this.hasListener = true
            return this
        }

        /**
         * Writes the shared object field, so it affects every Builder; a later requireAuth
         * overrides it with 1.
         */
        fun setDisagreeAction(disagreeTip: Int):Builder{
            EwPolicySDK.setDisagreeAction(disagreeTip)
            return this
        }

        /**
         * Besides the exit action, this makes start2 restore the stored auth mode and makes
         * pingInBackground prefetch holidays.
         */
        fun requireAuth():Builder{
            // 1 is the value of DisagreeAction.Exit
            EwPolicySDK.setDisagreeAction(1)
            loadAuthState = true
            return this
        }

        /**
         * Runs on the thread started by start2. With no network it returns before the time sync
         * and before the holiday prefetch.
         */
        private fun pingInBackground() {
            if (!PolicyHttpUtil.isNetworkAvailable(application)) return
            PolicyHttpUtil.syncServerTime("https://www.apple.com", 3, application)
            if (loadAuthState) {
                HolidayChecker
                    .prefetch(application)
            }
        }

        /**
         * scheduleNotify only posts a delayed callback, so the listener added right after it is
         * already registered when the first notification fires.
         */
        private fun registerCallbacks() {
            scheduleNotify(application)
            addStateListener(object : StateListener {
                // Both true and false states lead to the same show attempt; checkAndShow itself
                // decides whether a dialog appears.
                override fun onStateChanged(state: Boolean) {
                    val listener = policyListener ?: return
                    val activity = currentActivity?.get()
                    if (activity != null) {
                        EwPolicySDK.checkAndShow(activity, listener)
                    } else {
                        pendingShow = true
                    }
                }
            })
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

                // activities from these (ad and system) packages are never used to show the dialog
                private val packagePrefixes = arrayOf(
                    "com.bytedance",
                    "com.mbridge",
                    "com.anythink",
                    "cn.com.chinatelecom",
                    "cn.m4399",
                    "com.kwad",
                    "com.qq",
                    "com.ss.android",
                    "com.tencent",
                    "com.huawei",
                    "com.baidu",
                    "com.google",
                    "com.android",
                    "com.applovin",
                    "com.chartboost",
                    "com.inmobi",
                    "com.facebook",
                    "com.vungle",
                    "com.smaato",
                    "com.adcolony",
                    "com.ironsource",
                    "com.fyber",
                    "com.unity3d",
                    "com.alxad",
                    "com.amazon",
                    "net.pubnative.lite"
                )

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                // An activity whose class name starts with a listed prefix returns at once, so it
                // is neither tracked nor allowed to consume pendingShow.
                override fun onActivityResumed(activity: Activity) {
                    val className = activity.javaClass.name

                    val isIllegalPackage = packagePrefixes.any { prefix ->
                        className.startsWith(prefix)
                    }

                    if (isIllegalPackage) return

                    if (currentActivity?.get() != activity) {
                        currentActivity = WeakReference(activity)
                    }
                    // pendingShow is cleared even when checkAndShow declines to show, so a
                    // deferred attempt is made at most once per state change.
                    if (pendingShow) {
                        val listener = policyListener ?: return
                        EwPolicySDK.checkAndShow(activity, listener)
                        pendingShow = false
                    }
                }

                // The tracked activity is dropped only when that same instance pauses; excluded
                // activities are never tracked, so their pauses change nothing.
                override fun onActivityPaused(activity: Activity) {
                    if (currentActivity?.get() == activity) {
                        currentActivity = null
                    }
                }

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            })
        }

        /**
         * The state reader is registered before setLoaded(true), so the two lazy loaders stop
         * loading by themselves only once a reader exists.
         */
        fun start2() {
            // referencing the object makes sure it is initialized
            BirthdayCache
            val state = PolicyState(application, "policy_state")
            PolicyStore.getStateReader().register(state)
            EwPolicySDK.setLoaded(true)

            if (loadAuthState) {
                // The persisted value maps back through get_value. UnAuth (-1) is the default, and
                // a value that matches no AuthMode leaves PolicyStore's mode unchanged.
                val value = PreferenceStore.getInt(application, "auth_state", AuthMode.UnAuth.get_value())
                AuthMode.values().find { it.get_value() == value }?.let { PolicyStore.setAuthMode(it) }
            }

            TimeSync.start(application)
            Thread { pingInBackground() }.start()

            // Without setListener, no state listener, activity callbacks or schedule are set up.
            if (hasListener) {
                registerCallbacks()
            }
        }
    }

    // For minors on Fridays or holidays, notifies listeners when 20:00 (GMT+8) starts or ends
    fun scheduleNotify(context: Context) {
        // This guards against posting twice. The flag is reset only by notifyFalse.
        if (scheduled) return
        // Adults get no schedule, so the scheduled flag stays false for them.
        if (!isMinor(context)) return
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getNetworkTime())

        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val isFridayOrHoliday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ||
                HolidayChecker.isHoliday(calendar)
        if (!isFridayOrHoliday) return
        // From 21:00 on, the call returns without scheduling anything for that day.
        if (currentHour >= 21) return
        scheduled = true
        // Epoch millis modulo one hour gives the time into the current hour, because GMT+8 is a
        // whole-hour offset. At 20:40 the delay is 3,600,000 − 2,400,000 = 1,200,000 ms, so the
        // call lands at 21:00 with notifyFalse only.
        if (currentHour == 20) {
            val millisUntilEnd = 3_600_000L - getNetworkTime() % 3_600_000L
            Handler(Looper.getMainLooper()).postDelayed({ notifyFalse() }, millisUntilEnd)
        } else {
            // At 18:15 the delay is 2 × 3,600,000 − 900,000 = 6,300,000 ms (1 h 45 min), so
            // notifyTrue fires at 20:00.
            val millisUntilDeliver = (20 - currentHour) * 3_600_000L - getNetworkTime() % 3_600_000L
            Handler(Looper.getMainLooper()).postDelayed({ notifyTrue() }, millisUntilDeliver)
        }
    }
    @JvmStatic
    fun checkAndShow(activity: Context, listener:PolicyListener):Boolean {
        if (PolicyDialog.shownState.isShown() || isNightPolicyTime(activity)) return false
        newDialogBuilder(activity, listener).show()
        return true
    }

    private fun notifyTrue() {
        listeners.notifyListeners { onStateChanged(true) }
        // The window ends an hour later, at 21:00, and notifyFalse then resets the flag.
        Handler(Looper.getMainLooper()).postDelayed({ notifyFalse() }, 3_600_000L)
    }

    /**
     * Clearing scheduled lets a later scheduleNotify call post a new timer.
     */
    private fun notifyFalse() {
        listeners.notifyListeners { onStateChanged(false) }
        scheduled = false
    }

    fun getDisagreeAction(): Int = disagreeAction

    fun setDisagreeAction(action: Int) {
        disagreeAction = action
    }

    @JvmStatic
    fun getVersion(): String {
        return "1.7.30"
    }

    @JvmStatic
    fun addStateListener(listener: StateListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun getAuthMode(context: Context): AuthMode {
        // Before start2 this reads preferences on every call; afterwards it returns whatever
        // PolicyStore holds.
        if (!loaded) {
            val loadAuthState = PreferenceStore.getInt(context, "auth_state", AuthMode.UnAuth.get_value())
            AuthMode.values().find { it.get_value() == loadAuthState }?.let { PolicyStore.setAuthMode(it) }
        }
        return PolicyStore.getAuthMode()
    }

    @JvmStatic
    fun isMinor(context: Context): Boolean {
        // The preference value is read only when the cache returns null.
        val birthday = BirthdayCache.getBirthday()
            ?: PreferenceStore.getLong(context, "user_birthday", 0L)
        return AgeUtil.isMinor(birthday)
    }

    @JvmStatic
    fun getNetworkTime(): Long {
        return TimeSync.getNetworkTime()
    }

    // true for adults, and for minors only at 20:00-21:00 (GMT+8) on Fridays or holidays
    @JvmStatic
    fun isNightPolicyTime(context: Context): Boolean {
        val birthday =
            BirthdayCache
                .getBirthday() ?:
                PreferenceStore.getLong(context, "user_birthday", 0L)
        if (!AgeUtil.isMinor(birthday)) return true
        // The hour comes from network time read in GMT+8, so neither the device clock nor its zone
        // moves the window. A Friday at 20:59 gives true and 21:00 gives false.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getNetworkTime())
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && !HolidayChecker.isHoliday(calendar)) {
            return false
        }
        return calendar.get(Calendar.HOUR_OF_DAY) == 20
    }

    @JvmStatic
    fun getAge(context: Context): Int {
        val birthday = BirthdayCache.getBirthday()
            ?: PreferenceStore.getLong(context, "user_birthday", 0L)
        return AgeUtil.getAge(birthday)
    }

    @JvmStatic
    fun isPolicyAgreed(context: Context): Boolean {
        // Until start2 runs, each call registers a fresh PolicyState before reading.
        if (!loaded) {
            PolicyStore.getStateReader().register(PolicyState(context, "policy_state"))
        }
        return PolicyStore.getStateReader().read(1L)
    }

    @JvmStatic
    fun newDialogBuilder(activity:Context, listener: PolicyListener): PolicyDialog.Builder {
        // The listener is already attached; the caller must still call show.
        return PolicyDialog.Builder(activity).apply { setListener(listener) }
    }

    @JvmStatic
    fun newRealNameAuthBuilder(activity:Context): RealNameAuthDialog.AuthDialogBuilder {
        return RealNameAuthDialog.AuthDialogBuilder(activity)
    }

    @JvmStatic
    fun newFragmentDialogBuilder(activity: FragmentActivity): FragmentPolicyDialog.Builder {
        return FragmentPolicyDialog.Builder(activity)
    }

    @JvmStatic
    fun newHtmlBuilder(context: Context): PolicyHtmlBuilder {
        return PolicyHtmlBuilder(context)
    }

    enum class DisagreeAction(val No_: Int)  {
        /**
         * These numbers are the ints passed to setDisagreeAction.
         */
        Exit(1), ShowDialog(2), ShowToast(3), OnLineCtrl(4);
    }

    enum class DisagreeState(val No_: Int) {
        OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4);
    }

    /**
     * _value is the form saved under "auth_state" and matched on load.
     */
    enum class AuthMode constructor(private val _value: Int) {
        RealAuth(4), DatabaseCompareAuth(3), ServiceAutoPassAuth(2), LocalIDCardNoAuth(1), SkippedAuth(0), UnAuth(-1);
        fun get_value(): Int {
            return _value
        }
    }

    /**
     * EwPolicyWebView selects an entry by No_. Two entries share an accountName, so the name alone
     * does not identify an entry.
     */
    enum class PolicyAccount(val accountName: String, val No_:Int) {
        MAINLAND_CHINA("示例软件工作室", 1),
        GP_FOCUS_APPS("Bluepeak Studio", 2),
        GP_IXTAFEN("Example Interactive", 3),
        GP_CREATIVE_APPS("Maple Works", 4),
        GP_PUZZLE_GAME_FOR_FREE("Riverstone Labs", 5),
        GP_HAPPY_COLORING("Sunleaf Media", 6),
        GP_COLOR_FIT("Pinegrove Soft", 7),
        GP_DRAW_APP("Quartz Lane", 8),
        GP_Hydodo("Tidewell", 9),
        GP_COLOR_JOY("Brightmoor", 10),
        GP_HUNDONG_SOULBOX("Cedar Hollow", 11),
        GP_HAPPY_DRAW("Tidewell", 12);
    }
}
