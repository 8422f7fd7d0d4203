/*
 * Shows a policy page in a WebView, set up from XML attributes. Only the constructors that take
 * attributes read them: they configure a PolicyHtmlBuilder with colors, content type and either a
 * preset or a custom account. Building and loading the HTML is posted 200 ms later; the code-only
 * constructor loads nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.webkit.WebView
import com.ixtafen.policy.html.PolicyHtmlBuilder

class EwPolicyWebView : WebView {

    constructor(context: Context) : super(context)

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With no attributes the method returns early, and no HTML is ever loaded.
        attrs ?: return
        val array: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EwPolicyWebView,
            defStyleAttr,
            0
        )
        val foreColor = array.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = array.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        val contentType = array.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)

        // The default of 0 matches no PolicyAccount.No_, so account stays null unless the
        // attribute is set.
        val acId = array.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        var account: EwPolicySDK.PolicyAccount? = null
        for (value in EwPolicySDK.PolicyAccount.values()) {
            if (acId == value.No_) {
                account = value
                break
            }
        }
        val customPolicyAccount = array.getString(R.styleable.EwPolicyWebView_customPolicyAccount)

        // An explicit isCNAccount wins. Otherwise the account counts as mainland exactly when
        // customPolicyBriefAccount is absent.
        val isMainLandAccount = if(array.hasValue(R.styleable.EwPolicyWebView_isCNAccount)){
            array.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !array.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }

        val customEmail = array.getString(R.styleable.EwPolicyWebView_customEmail)
        val builder = EwPolicySDK.newHtmlBuilder(context)
        builder.setForeColor(foreColor)
        builder.setBgColor(bgColor)
        // Any value other than 1, including an unknown one, becomes 2.
        builder.setContentType(if(contentType ==1) 1 else 2)
        // A preset account takes precedence. The custom one is used only when both name and email
        // are non-empty; otherwise neither is set.
        if (account != null) {
            builder.setAccount(account)
        }else if(!customPolicyAccount.isNullOrEmpty()&& !customEmail.isNullOrEmpty()){
            builder.setCustomAccount(customPolicyAccount, customEmail, isMainLandAccount)
        }

        // All values are already copied into locals and the builder, so the array can be recycled
        // before the delayed load runs build().
        postDelayed({
            loadHtml(builder)
        }, 200)
        array.recycle()
    }

    private fun loadHtml(builder: PolicyHtmlBuilder){
        // With no base URL, the page loads from the HTML string alone.
        loadDataWithBaseURL(
                null,
                builder.build(),
                "text/html",
                "UTF-8",
                null
        );
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr)
    }
}
