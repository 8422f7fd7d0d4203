/*
 * Gives the app one entry point to remote configuration, served by one of several sources that
 * each own a proxy. Before init, each source answers through a DefaultConfigProxy built from its
 * code. Init builds a RemoteParamImpl for every source and records the chosen one as current,
 * which is also saved to preferences. The top-level get and getBooleanValue read through whichever
 * source is current, so changing currentSource redirects every later read.
 */
package com.ixtafen.config

import android.app.Application
import android.content.pm.PackageManager
import com.ixtafen.config.b.ConfigProxy
import com.ixtafen.config.b.DefaultConfigProxy
import com.ixtafen.config.b.RemoteParamImpl
import com.ixtafen.config.c.ConfigSetup
import com.ixtafen.config.d.ConfigManager
import com.ixtafen.config.d.ParamLoadedListener
import com.ixtafen.config.d.ParamRegistry
import com.ixtafen.config.f.ListenerList
import com.ixtafen.config.i.ConfigValue
import com.ixtafen.config.util.ConfigFileHelper
import com.ixtafen.config.util.ConfigPreferences
import com.ixtafen.config.util.ConfigUtils
import java.io.IOException

/**
 * EwConfigSDK
 *
 */
object EwConfigSDK {

    @JvmStatic
    var configProxy: ConfigManager? = null
        private set(value) { field = value }
    @JvmStatic
    var paramHolder: ParamRegistry? = null
        private set(value) {
            field = value
        }
    // Persisted whenever it changes, restored from preferences on start
    var currentSource: RemoteSource = ConfigPreferences.loadSource()
        set(value) {
            // The new value is written to preferences before the field changes, so the next start
            // restores it through loadSource().
            ConfigPreferences.saveSource(value)
            field = value
        }
    @JvmStatic
    val defaultSource = RemoteSource.UMENG

    @JvmStatic
    fun get(key: String): ConfigValue {
        return currentSource[key]
    }

    @JvmStatic
    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        return currentSource.getBooleanValue(key, defaultValue)
    }

    enum class RemoteSource(
        val source: Int
    ) {
        FIREBASE(1), UMENG(2), YIFAN(3),;
        fun isSupport(): Boolean {
            // True only when the proxy reports an active source code equal to this constant's own;
            // e.g. UMENG is supported when getActiveSource() returns 2.
            return proxy.getActiveSource() == source
        }

        // Falls back to the default implementation until createImpInstance() has run
        internal val proxy: ConfigProxy
            get() = imp ?: defaultImp
        private val defaultImp = DefaultConfigProxy(source)
        private var imp: ConfigProxy? = null
        fun createImpInstance(application: Application) {
            // The listener list this constant owns is passed in, so listeners registered before
            // init stay attached to the new impl.
            imp = RemoteParamImpl(application, this, paramLoadedListeners)
        }
        private val paramLoadedListeners: ListenerList<ParamLoadedListener> =
            ListenerList<ParamLoadedListener>()

        fun addOnParamsLoadedListener(listener: ParamLoadedListener) {
            paramLoadedListeners.add(listener)
        }

        fun removeOnParamsLoadedListener(listener: ParamLoadedListener) {
            paramLoadedListeners.remove(listener)
        }

        operator fun get(key: String): ConfigValue {
            // A null default is handed to the proxy, so the value returned for a missing key, and
            // its getSource(), are decided by the proxy.
            return proxy.getValue(key, null)
        }

        fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
            return proxy.getBoolean(key, defaultValue)
        }

        fun getIntValue(key: String, defaultValue: Int = 0): Int {
            return proxy.getInt(key, defaultValue)
        }

        fun getLongValue(key: String, defaultValue: Long = 0L): Long {
            return proxy.getLong(key, defaultValue)
        }

        fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
            return proxy.getFloat(key, defaultValue)
        }

        fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
            return proxy.getDouble(key, defaultValue)
        }

        fun getStringValue(key: String, default: String = ""): String {
            return proxy.getString(key, default)
        }

        /**
         * the load state of config
         *
         * @return the load state of config
         */
        fun loadState(): Int {
            return proxy.loadState()
        }

        operator fun set(key: String, value: String) {
            proxy.setValue(key, value)
        }

        fun getOnlineParam(key: String): String? {
            val value = get(key)
            // Only values whose source is REMOTE count as online; a value reported as STATIC,
            // LOCAL or any FORCE_ source yields null even when it holds a string.
            return if (value.getSource() == ValueSource.REMOTE) value.getStringValue() else null
        }
    }

    /**
     * All setup runs in init during construction, before withRemoteSource can be called, so every
     * source already has its RemoteParamImpl when the chosen one becomes current.
     */
    class Initializer @Throws(PackageManager.NameNotFoundException::class, IOException::class) constructor(application: Application) {
        fun withRemoteSource(remoteSource: RemoteSource): Initializer {
            EwConfigSDK.currentSource = remoteSource
            return this
        }

        fun complete() {
        }

        init {
            ConfigFileHelper.prepareFiles(application)
            ConfigUtils.setUp(application)
            // Every source gets an impl, not only the one passed to init, so switching
            // currentSource later still reads through a RemoteParamImpl.
            RemoteSource.values().forEach { it.createImpInstance(application) }
            ConfigUtils.finish(application)
            // Naming the object as a bare statement forces its initializer to run, here after
            // finish().
            ConfigSetup
        }
    }

    enum class ValueSource(val value: Int) {
        STATIC(0), LOCAL(1), REMOTE(2), FORCE_APP(3), FORCE_REMOTE(4), FORCE_ADB(5), FORCE_DEBUG(6);
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    fun init(application: Application, remoteSource: RemoteSource) {
        Initializer(application)
            .withRemoteSource(remoteSource)
            .complete()
    }
}
