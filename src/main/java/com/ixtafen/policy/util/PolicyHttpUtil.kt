/*
 * Wraps blocking HttpURLConnection GET requests. fetchText downloads a body as UTF-8 text, and
 * fetchJson parses that text into a JSONObject. syncServerTime only checks a URL for a 200
 * response, toggles DialogState.flag, and stores the response Date header through TimeSync. Every
 * call runs on the calling thread, and syncServerTime can also sleep between retries.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.dialog.DialogState
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object PolicyHttpUtil {

    enum class State {
        CONNECT_ERROR,
        SERVER_ERROR,
        OK
    }

    /**
     * Any failure is printed and returns null, including a bad URL, an unreachable host or an
     * error status whose input stream throws. The body is read in 1024-char chunks until read
     * returns -1.
     */
    fun fetchText(urlStr: String): String? {
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var isr: InputStreamReader? = null
        var reader: BufferedReader? = null
        return try {
            val url = URL(urlStr)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 5000
            urlConnection.doInput = true
            urlConnection.doOutput = false
            urlConnection.requestMethod = "GET"
            inputStream = urlConnection.inputStream
            isr = InputStreamReader(inputStream, "UTF-8")
            reader = BufferedReader(isr)
            val buffer = CharArray(1024)
            val builder = StringBuilder()
            var len = reader.read(buffer)
            while (len != -1) {
                builder.append(buffer, 0, len)
                len = reader.read(buffer)
            }
            builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Streams are closed and the connection is disconnected whether or not the read
            // succeeded, and a close failure is swallowed.
            try {
                inputStream?.close()
                isr?.close()
                reader?.close()
            } catch (e: IOException) {
            }
            urlConnection?.disconnect()
        }
    }

    /**
     * Returns null both when the fetch fails and when the body is not a valid JSON object.
     */
    fun fetchJson(urlStr: String): JSONObject? {
        return fetchText(urlStr)?.let {
            try {
                JSONObject(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * False when the connectivity service is missing or there is no active network.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isAvailable
    }

    /**
     * retry counts total attempts. With retry = 3, a failing URL is tried three times, with a 10 s
     * sleep and then a 20 s sleep between attempts. A retry of 1 or less means one attempt and no
     * sleep.
     */
    fun syncServerTime(urlStr: String, retry: Int = 1, context: Context? = null): Boolean {
        var retry = retry
        var retryInterval = 10_000L
        do {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(urlStr)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = 5000
                urlConnection.doInput = true
                urlConnection.doOutput = false
                urlConnection.requestMethod = "GET"
                val responseCode = urlConnection.responseCode
                if (responseCode == 200) {
                    DialogState.flag.setEnabled(true)
                    // Falls back to TimeSync.defaultTime() when the response has no parseable Date
                    // header. The time is saved only when a context is passed.
                    val date = urlConnection.getHeaderFieldDate("date", TimeSync.defaultTime())
                    if (context != null) {
                        TimeSync.saveTime(context, date)
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                urlConnection?.disconnect()
            }
            retry--
            if (retry < 1) break
            // back off exponentially between retries
            SystemClock.sleep(retryInterval)
            retryInterval = retryInterval shl 1
        } while (true)
        // Reached only after every attempt threw or returned a non-200 code.
        DialogState.flag.setEnabled(false)
        return false
    }
}
