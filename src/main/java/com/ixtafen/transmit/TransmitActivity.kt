/*
 * Base Activity that forwards a bitmask code and selected extras between screens. Incoming extras
 * pass through applyExtras, whether they come from the launch intent, onNewIntent or a child's
 * result. Control keys are stripped, everything else goes to sendState, and only keys listed in
 * transmitKeys go to resultState. On finish or back, resultState becomes the result intent and its
 * code becomes the result code, so the parent's onActivityResult applies it in turn.
 */
package com.ixtafen.transmit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.glibrary.common.R

/**
 * 应用于传递信息
 * 继承之后自动分发上一个activity传过来的bundle信息，并通过bundle通知父级activity去刷新
 *
 * `transmitKeys`是传递信息有效时判断bundle里面过滤掉无关key的key名的集合
 *
 * `transmitCode`是传递信息有效的标志值，作用相当于[返回码[AppCompatActivity.setResult]]，
 * 默认为0。
 * 重载[onBundleApplied] 方法后来做UI更新
 */
open class TransmitActivity : AppCompatActivity() {
    private var transmitCode = 0
    private val sendState = TransmitState()
    private val resultState = TransmitState()
    private var transmitKeys = hashSetOf<String>()
    private var transitionAnim = intArrayOf(0, R.anim.activity_exit_of_out)

    /**
     * Works on a copy, so the caller's bundle keeps its control keys. Example: {transmitCode=4,
     * transmitKeys=["a"], a=1, b=2} gives sendState code 6 with a and b, and resultState code 2
     * with only a.
     */
    private fun applyExtras(extras: Bundle) {
        val bundle = Bundle(extras)
        if (bundle.containsKey("sendCode")) {
            sendState.addCode(bundle.getInt("sendCode", 0))
            bundle.remove("sendCode")
        }
        if (bundle.containsKey("transmitCode")) {
            transmitCode = transmitCode or bundle.getInt("transmitCode", 0)
            sendState.addCode(transmitCode)
            bundle.remove("transmitCode")
        }
        if (bundle.containsKey("transmitKeys")) {
            bundle.getStringArray("transmitKeys")?.apply {
                for (key in this) {
                    transmitKeys.add(key)
                }
            }
            bundle.remove("transmitKeys")
        }
        sendState.merge(bundle)
        // Iterates a copy of the key set because keys are removed inside the loop.
        for (key in HashSet(bundle.keySet())) {
            if (transmitKeys.contains(key)) continue
            bundle.remove(key)
        }
        if (!bundle.isEmpty) {
            resultState.merge(bundle)
        }
    }

    /**
     * sendCode carries the code so the receiving applyExtras ORs it into its sendState.
     * transmitCode and transmitKeys are forwarded so the next screen filters with the same keys.
     */
    private fun writeToIntent(intent: Intent) {
        if (resultState.code != 0) {
            resultState.merge(intent.extras)
            resultState.putInto(intent)
            intent.putExtra("sendCode", resultState.code)
        }
        if (transmitCode != 0) {
            intent.putExtra("transmitCode", transmitCode)
        }
        if (transmitKeys.isNotEmpty()) {
            intent.putExtra("transmitKeys", transmitKeys.toTypedArray())
        }
    }

    /**
     * No result is set when resultState holds no code, which leaves the default result.
     */
    override fun finish() {
        if (resultState.code != 0) {
            val intent = Intent()
            writeToIntent(intent)
            setResult(resultState.code, intent)
        }
        super.finish()
        overridePendingTransition(transitionAnim[0], transitionAnim[1])
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (pendingRequestCodes.contains(requestCode) || requestCode == 10086) {
            sendState.reset()
            pendingRequestCodes.remove(requestCode)
            // RESULT_OK and RESULT_CANCELED carry no transmit data. A child leaving through finish
            // uses its resultState code as the result, for example 2 after a merge, which passes
            // this check.
            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                data?.extras?.also {
                    applyExtras(it)
                }
            }
            onBundleApplied()
            onTransmitComplete()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (resultState.code != 0) {
            val intent = Intent()
            writeToIntent(intent)
            setResult(resultState.code, intent)
        }
        super.onBackPressed()
        overridePendingTransition(transitionAnim[0], transitionAnim[1])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent?.extras
        if (extras != null) {
            applyExtras(extras)
        }
        // Extras are applied before the superclass onCreate, so the state is ready for a
        // subclass's code that runs after its super call.
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras?.also {
            sendState.reset()
            applyExtras(it)
        }
        // The hooks fire even when the new intent has no extras.
        onBundleApplied()
        onTransmitComplete()
    }

    /**
     * 传递信息处理后的回调，可用于刷新UI
     */
    protected open fun onBundleApplied() {}
    /**
     * 传递信息结束后（包括[onNewIntent]和[onActivityResult]）的回调
     *
     * 此时的时序比[onBundleApplied]更靠后
     */
    protected open fun onTransmitComplete() {}

    class TransmitState {

        /**
         * Bitmask built with OR. merge sets bit 2 whenever it stores data, and only reset clears
         * it.
         */
        var code = 0
            private set
        private val data: Bundle = Bundle()

        fun addCode(c: Int) {
            code = code or c
        }

        fun reset() {
            code = 0
            data.clear()
        }

        fun putInto(intent: Intent) {
            intent.putExtras(data)
        }

        fun merge(other: Bundle?) {
            if (other == null || other.isEmpty) return
            data.putAll(other)
            addCode(2)
        }
    }

    companion object {
        /**
         * Held in the companion object, so every instance shares this list.
         */
        private val pendingRequestCodes = arrayListOf<Int>()
    }
}
