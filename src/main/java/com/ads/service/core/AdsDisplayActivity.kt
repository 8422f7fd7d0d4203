/*
 * Shows a debug screen, built only when DebugConfig reports debugging as enabled. onCreate first
 * reads the launching intent's URI query parameters, which may switch debugging on by MD5 digest
 * match, then fills the "appInfo" section with app details and actions. It then binds a
 * ConfigAdapter over DebugConfig.sections() into a RecyclerView. When enabled, a background thread
 * parses a bundled raw JSON file into a "raw_info" section and asks the activity to refresh on the
 * main thread. DebugConfig is the shared state that every step reads and changes.
 */
package com.ads.service.core

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixtafen.debugger.DebugConfig
import com.ixtafen.debugger.DebugUtils
import com.ixtafen.debugger.R
import com.ixtafen.debugger.adapter.ConfigAdapter
import com.ixtafen.debugger.item.ConfigAction
import com.ixtafen.debugger.item.ConfigNode
import com.ixtafen.debugger.item.ConfigSection
import com.ixtafen.debugger.item.ConfigValue
import com.ixtafen.pool.PoolEntry
import com.ixtafen.pool.registry.PoolRegistry
import com.ixtafen.pool.resolver.PoolResolver
import org.json.JSONObject
import java.nio.ByteBuffer
import java.security.MessageDigest

class AdsDisplayActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var adapter: ConfigAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Set only when this call is the one that first marks DebugConfig as started; it later adds
     * the relaunch and adb hint entries.
     */
    private var pendingActivation = false

    private fun handleIntentData(activity: AdsDisplayActivity) {
        val mgr = DebugConfig
        if (mgr.isEnabled()) return
        if (!mgr.isStarted()) {
            pendingActivation = true
            mgr.setStarted(true)
        }
        // Without intent data or query parameters, nothing is checked and no background load is
        // started.
        val uri: Uri = activity.intent.getData() ?: return
        val params: Set<String> = uri.getQueryParameterNames() ?: return
        for (key in params) {
            val paramValue: String = uri.getQueryParameter(key) ?: continue
            // A parameter unlocks debugging when its MD5 digest matches the expected value
            val isMatch: Boolean = if (mgr.isEnabled()) true else {
                val digest: ByteArray = MessageDigest.getInstance("MD5")
                    .digest(paramValue.toByteArray(Charsets.UTF_8))
                // ByteBuffer reads big-endian, so the 16-byte digest splits into two longs whose
                // sum, with overflow wrapping, is compared against the constant.
                val buf: ByteBuffer = ByteBuffer.wrap(digest)
                buf.getLong() + buf.getLong() == -8755770524369021651L
            }
            mgr.setUnlocked(isMatch)
        }
        if (mgr.isEnabled()) {
            // Reading and parsing the raw JSON runs off the main thread; the result reaches the UI
            // through notifyRefresh.
            Thread(Runnable {
                loadDebugInfo(
                    activity,
                    this@AdsDisplayActivity
                )
            }).start()
        }
    }

    private fun populateDebugItems() {
        val pkgManager: PackageManager = getPackageManager()
        val packageName: String = getPackageName()
        val appInfo: ApplicationInfo = getApplicationInfo()
        if (!DebugConfig.isEnabled()) {
            return
        }
        getSupportActionBar()?.setTitle(
            pkgManager.getApplicationLabel(appInfo)
                .toString() + "——调试"
        )
        getSupportActionBar()?.setIcon(pkgManager.getApplicationIcon(appInfo))
        // The "包名" check makes this setup run once for as long as DebugConfig keeps the "appInfo"
        // section, so recreating the activity does not duplicate entries.
        val sec: ConfigSection = DebugConfig.section("appInfo") ?: return
        if (sec.has("包名")) {
            return
        }
        // Indices 0 to 2 put package name, version name and version code ahead of anything already
        // in the section.
        sec.add(0, ConfigAction("包名", packageName))
        val pkgInfo: PackageInfo = pkgManager.getPackageInfo(packageName, 0)
        sec.add(1, ConfigAction("版本名称", pkgInfo.versionName))
        // API 28 added getLongVersionCode; older devices fall back to the int versionCode.
        if (Build.VERSION.SDK_INT < 28) {
            sec.add(2, ConfigAction("版本号", pkgInfo.versionCode.toString()))
        } else {
            sec.add(
                2,
                ConfigAction(
                    "版本号",
                    pkgInfo.getLongVersionCode().toString()
                )
            )
        }
        // Resets all debug settings; the toast tells the user they apply only after a restart.
        sec.add(
            ConfigAction(
                "清除所有调试配置"
            ) { context: Context ->
                DebugConfig.reset()
                Toast.makeText(
                    context, "重启后生效", Toast.LENGTH_SHORT
                ).show()
            }
        )
        sec.add(
            ConfigAction(
                "查看/修改 参数"
            ) { ctx: Context ->
                val input: EditText = DebugUtils.createEditText(ctx)
                AlertDialog.Builder(ctx).setTitle("输入需要查看的参数").setView(input)
                    .setNegativeButton(
                        "取消",
                        null as DialogInterface.OnClickListener?
                    )
                    .setPositiveButton(
                        "查看",
                        DialogInterface.OnClickListener { _, _ ->
                            val key: String = input.getText().toString().trim()
                            // A blank entry closes the dialog without a lookup.
                            if (key.isNotBlank()) {
                                AdsDisplayActivity.showParameterFor(
                                    this@AdsDisplayActivity,
                                    key
                                )
                            }
                        }
                    ).show()
            }
        )
        sec.add(
            ConfigAction(
                "复制配置json"
            ) { context: Context ->
                val root: JSONObject = JSONObject()
                // Each section writes itself into one shared root object, and the whole tree is
                // copied as a single JSON string.
                for (sectionKey in DebugConfig.sectionKeys()) {
                    DebugConfig.section(sectionKey)?.writeTo(root)
                }
                DebugUtils.copyToClipboard(context, root.toString())
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
        // Shown only on the run that first started DebugConfig, to tell the user to relaunch the
        // app or mark the device with the adb property.
        if (pendingActivation) {
            sec.add(
                ConfigAction("重进应用激活所有调试配置")
            )
            sec.add(
                ConfigAction(
                    "复制运行的adb命令，将设备标记为调试设备(长按复制)",
                    onLongClick = { view: View ->
                        DebugUtils.copyToClipboard(
                            view.getContext(),
                            "adb shell setprop debug.ixtafen.debugger true"
                        )
                        Toast.makeText(view.getContext(), "已复制", Toast.LENGTH_SHORT).show()
                    }
                )
            )
        }
    }

    // "value", "toastTip" and "dialogMessage" describe the node itself; other keys become children
    private fun parseJsonSection(key: String, obj: JSONObject): ConfigNode {
        // section and node are created lazily on the first real child, so an object holding only
        // hint keys becomes a single ConfigValue.
        var section: ConfigSection? = null
        var node: ConfigNode? = null
        var valueHint: String? = null
        var toastTip: String? = null
        var dialogMsg: String? = null
        val it: Iterator<String> = obj.keys()
        while (it.hasNext()) {
            val fieldKey: String = it.next()
            when(fieldKey) {
                "value" -> {
                    valueHint = obj.optString(fieldKey)
                    continue
                }
                "toastTip" -> {
                    toastTip = obj.optString(fieldKey)
                    continue
                }
                "dialogMessage" -> {
                    dialogMsg = obj.optString(fieldKey)
                    continue
                }
            }
            val childValue: Any = obj.opt(fieldKey) ?: continue
            if (section == null) {
                section = ConfigSection(key)
                node = section
            }
            if (childValue is JSONObject) {
                // Nested objects recurse, so {"a":{"b":{"c":1}}} yields section a, containing
                // section b, containing value c = "1".
                section.add(this@AdsDisplayActivity.parseJsonSection(fieldKey, childValue))
            } else {
                section.add(ConfigValue(fieldKey, childValue.toString()))
            }
        }
        // For example {"value":"x"} under key "k" returns ConfigValue("k","x",null,null), and an
        // empty object returns one with all three fields null.
        if (node == null) {
            return ConfigValue(key, valueHint, toastTip, dialogMsg)
        }
        // For {"value":"x","b":1} under "k", the section gets ConfigValue("k","x",…) at index 0,
        // ahead of child b = "1".
        if (valueHint != null || toastTip != null || dialogMsg != null) {
            section!!.add(0, ConfigValue(key, valueHint, toastTip, dialogMsg))
        }
        return node
    }

    private fun showParameterDialog(input: String) {
        var record: PoolEntry? = null
        // Input of exactly two space-separated words, such as "a b", calls resolve("b", null,
        // "a"); three or more parts fall through to the plain lookup.
        if (input.contains(" ")) {
            val parts = input.split(' ')
            if (parts.size == 2) {
                record = PoolResolver.resolve(parts[1], null, parts[0])
            }
        }
        // The plain registry lookup also runs when the two-word resolve returns null.
        if (record == null) {
            record = PoolRegistry.find(input, true)
        }
        val msgBuilder = StringBuilder()
        // Status 0 means the parameter is absent or unused in memory; 100 to 400 map to default,
        // saved, updated and newly set labels, and any other code is shown in parentheses.
        if (record.status() == 0) {
            msgBuilder.append("运存中 无/未用到 此参数")
        } else {
            msgBuilder.append("值:").append(record.value().toString()).append('\n')
            val trailing = when (record.status()) {
                100 -> "(默认值)"
                200 -> "(保存值)"
                300 -> "(更新值)"
                400 -> "(新设定值)"
                else -> "(${record.status()})"
            }
            msgBuilder.append(trailing)
        }
        AlertDialog.Builder(this@AdsDisplayActivity).setTitle(input)
            .setMessage(msgBuilder.toString()).show()
    }

    fun notifyRefresh() {
        // Called from the background loader, so off the main thread it posts through
        // refreshLayout; this is why refreshLayout is assigned before handleIntentData starts that
        // thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onRefresh()
        } else {
            refreshLayout.post {
                refreshOnMain(this@AdsDisplayActivity)
            }
        }
    }

    /**
     * Also used as the swipe callback; it redraws from current DebugConfig data and stops the
     * spinner.
     */
    public override fun onRefresh() {
        adapter.notifyDataSetChanged()
        refreshLayout.setRefreshing(false)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_display)
        val swipeLayout: SwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh)
        this.refreshLayout = swipeLayout
        swipeLayout.setOnRefreshListener(this)
        // Must run before populateDebugItems, which returns early unless debugging is already
        // enabled.
        this.handleIntentData(this)
        this.populateDebugItems()
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is created after the sections are filled. Refreshes posted by the loader run
        // only after onCreate returns, so adapter is set by then.
        this.adapter = ConfigAdapter(DebugConfig.sections())
        list.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        list.setAdapter(adapter)
    }

    protected override fun onRestart() {
        super.onRestart()
        // Redraws on return, since actions taken elsewhere may have changed DebugConfig.
        adapter.notifyDataSetChanged()
    }

    companion object {
        private fun loadDebugInfo(activity: AdsDisplayActivity, target: AdsDisplayActivity) {
            // An unreadable resource or invalid JSON ends the load silently, and no "raw_info"
            // section is added.
            val text = DebugUtils.readRawText(activity, R.raw.debugger_display) ?: return
            val root: JSONObject = try {
                JSONObject(text)
            } catch (e: Exception) {
                return
            }
            // Uses the nested "其他说明" object when present, otherwise the whole root, and lists each
            // key as an entry under one section of that name.
            val sectionObj = root.optJSONObject("其他说明") ?: root
            val section = ConfigSection("其他说明")
            val keys = sectionObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = sectionObj.opt(key) ?: continue
                if (value is JSONObject) {
                    section.add(target.parseJsonSection(key, value))
                } else {
                    section.add(ConfigValue(key, value.toString()))
                }
            }
            // Stored under "raw_info", then a refresh is requested because this runs on the
            // background thread.
            DebugConfig.putSection("raw_info", section)
            activity.notifyRefresh()
        }

        fun showParameterFor(target: AdsDisplayActivity, parameter: String) {
            target.showParameterDialog(parameter)
        }

        private fun refreshOnMain(target: AdsDisplayActivity) {
            target.onRefresh()
        }
    }
}
