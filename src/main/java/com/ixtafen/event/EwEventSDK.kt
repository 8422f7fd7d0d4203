/*
 * Routes analytics calls (events, default parameters, user properties) to a dispatcher chosen at
 * call time: a DefaultEventDispatcher until init, then an EventDispatcher built for the platforms
 * passed in. Both dispatchers receive the same listener registry, so listeners carry over across
 * the switch. Init also reads a build channel from a classpath properties file and, off the
 * calling thread, reports it as a user property when it differs from the stored one. Each
 * EventPlatform constant wraps the same top-level calls but raises its onlyThisPlatform flag while
 * they run.
 */
package com.ixtafen.event

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.a.DefaultEventDispatcher
import com.ixtafen.event.a.EventDispatcher
import com.ixtafen.event.b.EventSetup
import com.ixtafen.event.c.DefaultParamsHolder
import com.ixtafen.event.c.EventListener
import com.ixtafen.event.e.ListenerRegistry
import com.ixtafen.event.f.EventPreferences
import com.ixtafen.event.f.EventThreadUtils
import java.io.IOException
import java.io.InputStream
import java.util.Properties

object EwEventSDK {
    @JvmStatic
    val FIREBASE = EventPlatform.FIREBASE
    @JvmStatic
    val UMENG = EventPlatform.UMENG
    @JvmStatic
    val YIFAN = EventPlatform.YIFAN

    private var dispatcher: EventDispatcher? = null
    /**
     * Shared by the default and the real dispatcher, so it must be created before either one.
     * Declaration order within the object ensures that.
     */
    private var listeners: ListenerRegistry<EventListener> = ListenerRegistry<EventListener>()
    private var defaultDispatcher: DefaultEventDispatcher = DefaultEventDispatcher(listeners)
    @JvmStatic
    var defaultParams: DefaultParamsHolder? = null
        private set

    @JvmStatic
    @Throws(IOException::class)
    fun init(application: Application, vararg platforms: EventPlatform) {
        EventPreferences.prepare(application)
        EventSetup
        // A missing file or key gives null, and the async block below then does nothing.
        val channel = loadProperties().getProperty("channel")
        // From here on, currentDispatcher returns this dispatcher, including for the async block
        // below.
        dispatcher = EventDispatcher(application, platforms, listeners)

        // Report the build channel as a user property when it differs from the stored one
        EventThreadUtils.runAsync {
            // Example: with channel "a" and a stored "a", no call is made; with a stored null or
            // "b", ew_channel is set to "a".
            channel?.let { if (it != getEventProperty("ew_channel")) setStringUserProperty(application, "ew_channel", it) }
        }
    }

    private fun loadProperties(): Properties {
        val properties = Properties()
        var stream: InputStream? = null
        try {
            // Looked up through this class's classloader, so the file must be packaged as a
            // resource at the root.
            stream = javaClass.classLoader?.getResourceAsStream("ewconfig.properties")
            if (stream != null) {
                properties.load(stream)
            }
        } catch (e: Exception) {
            // Missing or unreadable file: return whatever was loaded
        } finally {
            // Closes the stream whether or not load threw; a null stream is skipped.
            stream?.close()
        }
        return properties
    }

    // Events go to the default dispatcher until init() has run
    private val currentDispatcher: DefaultEventDispatcher
        get() = dispatcher ?: defaultDispatcher

    @JvmStatic
    fun addDefaultParameter(context: Context, key: String, value: Any) {
        currentDispatcher.addDefaultParameter(context, key, value)
    }

    @JvmStatic
    fun logEvent2(context: Context, event: String) {
        currentDispatcher.logEvent(context, event)
    }

    @JvmStatic
    fun logEventWithBundle(context: Context, event: String, params: Bundle) {
        currentDispatcher.logEventWithBundle(context, event, params)
    }

    @JvmStatic
    fun logEventWithMap(context: Context, event: String, params: Map<String, Any>) {
        currentDispatcher.logEventWithMap(context, event, params)
    }

    @JvmStatic
    fun getEventProperty(name: String): String? {
        return currentDispatcher.getEventProperty(name)
    }

    @JvmStatic
    fun removeDefaultParameter(context: Context, key: String) {
        currentDispatcher.removeDefaultParameter(context, key)
    }

    @JvmStatic
    fun setUserProperty2(context: Context, propertyName: String, propertyValue: Any) {
        currentDispatcher.setUserProperty(context, propertyName, propertyValue)
    }

    @JvmStatic
    fun setStringUserProperty(context: Context, propertyName: String, propertyValue: String) {
        // Strings take the same path as any other value, through setUserProperty2.
        setUserProperty2(context, propertyName, propertyValue)
    }

    enum class EventPlatform(val value: Int) {
        FIREBASE(1),
        UMENG(2),
        YIFAN(3);

        /**
         * Each constant has its own flag, true only while runOnlyThisPlatform is executing an
         * action for that constant.
         */
        var onlyThisPlatform: Boolean = false

        // Runs the action with dispatching restricted to this platform
        private fun runOnlyThisPlatform(action: () -> Unit) {
            // The flag is set before the action and cleared after it, so the top-level call made
            // inside sees it raised, while calls outside an action see false.
            onlyThisPlatform = true
            action()
            onlyThisPlatform = false
        }

        fun logEvent(context: Context, event: String) {
            runOnlyThisPlatform { logEvent2(context, event) }
        }
        fun addDefaultEventParameters(context: Context, key: String, value: Any) {
            runOnlyThisPlatform { addDefaultParameter(context, key, value) }
        }
        fun logEvent(context: Context, event: String, params: Bundle) {
            runOnlyThisPlatform { logEventWithBundle(context, event, params) }
        }
        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            runOnlyThisPlatform { logEventWithMap(context, event, params) }
        }
        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            runOnlyThisPlatform { setUserProperty2(context, propertyName, propertyValue) }
        }
        fun removeDefaultEventParameters(context: Context, key: String) {
            runOnlyThisPlatform { removeDefaultParameter(context, key) }
        }
    }
}
