/*
 * Shows one agreement page in a WebView and picks its address from the intent extras url, title
 * and type. Type 0 always fetches the agreement list again. Type 1 treats url as a KvStore key
 * such as privacy_agreement, loads the cached address, or fetches the list when that entry is
 * empty. Any other type loads url as given. getAgreementList runs the config request on the IO
 * dispatcher and stores each protocol address under its key, then returns to the main thread so
 * loadUrlWithFallback reads the updated cache. The chrome client shows the title extra ahead of
 * the page's own title.
 */
package com.app.main.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.http.SslError
import androidx.appcompat.app.AppCompatActivity
import app.net.api.ApiClientConfig
import app.util.ActivityStack
import app.util.KvStore
import app.util.StatusBarUtils
import com.gyf.immersionbar.ImmersionBar
import com.hbht.control.wxwnykq.R
import kotlinx.android.synthetic.main.act_agreement.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementActivity : AppCompatActivity() {
    private var url: String? = null
    private var title: String? = null
    /**
     * Chooses the loading path in setupViews and defaults to 0, the fetch path, when the extra is
     * absent.
     */
    private var type: Int = 0
    private fun getAgreementList(){
        // The request runs off the main thread, and the WebView is only touched after posting back
        // with runOnUiThread, because WebView methods must be called on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val res = ApiClientConfig(1).service.getConfig()
                // Entries are stored only for code 200 with non-null data. Otherwise the cache
                // keeps its earlier values, and the fallback below still runs.
                if (res.code == 200 && res.data != null) {
                    for (item in res.data!!) {
                        // protocolType picks the key: 1 privacy_agreement, 2 user_agreement, 7
                        // sdk_list_agreement, 8 detailed_list_agreement. Other types are ignored,
                        // and a later item of the same type overwrites an earlier one.
                        if (item.protocolType == 1) {
                            KvStore.putValue("privacy_agreement", item.protocolUrl)
                        }
                        if (item.protocolType == 2) {
                            KvStore.putValue("user_agreement", item.protocolUrl)
                        }
                        if (item.protocolType == 7) {
                            KvStore.putValue("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item.protocolType == 8) {
                            KvStore.putValue("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
                runOnUiThread { loadUrlWithFallback() }
            } catch (e: Exception) {
                // A failed request still ends in loadUrlWithFallback, so the page shows an earlier
                // cached address or the error address.
                runOnUiThread { loadUrlWithFallback() }
            }
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // 证书无效时不继续加载
            handler?.cancel()
        }
    }
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            if(this@AgreementActivity.title.isNullOrEmpty()){
                tv_title!!.text = title
            }else{
                tv_title!!.text = this@AgreementActivity.title
            }
        }
    }
    private fun readExtras(extras: Bundle) {
        // Missing extras become empty strings rather than null.
        url = extras.getString("url", "")
        title = extras.getString("title", "")
        type = extras.getInt("type", 0)
    }

    private fun initData() {
        // Without extras, type stays 0 and the list is fetched. loadUrlWithFallback then finds url
        // null and loads the error address.
        intent.extras?.let { readExtras(it) }
        setupViews()
    }

    private fun setupStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.colorWhite)
            .init()
    }

    private fun bindClickListeners() {
        iv_back.setOnClickListener { finish() }
    }

    private fun setupViews() {
        StatusBarUtils.applyStatusBarPadding(this, rl_top)
        StatusBarUtils.setLightStatusBar(this, true)
        // Runs before any load below, so the SSL and title clients are attached before the first
        // request.
        setupWebView()
        if(type == 0){
            getAgreementList()
        }else if(type == 1){
            // Here the url extra is a cache key, not an address, and an unknown key matches no
            // branch, so nothing loads. Example: url user_agreement with an empty cache entry
            // fetches the list, and the fallback then loads whatever address the fetch stored.
            when (url) {
                "privacy_agreement" -> {
                    if (KvStore.getString("privacy_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }
                    else {webView?.loadUrl(KvStore.getString("privacy_agreement"))}
                }
                "user_agreement" -> {
                    if (KvStore.getString("user_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }
                    else {webView?.loadUrl(KvStore.getString("user_agreement"))}
                }
                "sdk_list_agreement" -> {
                    if (KvStore.getString("sdk_list_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }
                    else {webView?.loadUrl(KvStore.getString("sdk_list_agreement"))}
                }
                "detailed_list_agreement" -> {
                    if (KvStore.getString("detailed_list_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }
                    else {webView?.loadUrl(KvStore.getString("detailed_list_agreement"))}
                }
            }
        }else{
            // Any type other than 0 or 1 treats url as a real address.
            url?.let { webView?.loadUrl(it) }
        }
        bindClickListeners()
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebView() {
        val webSettings = webView.settings
        webSettings.setJavaScriptEnabled(true)
        webSettings.setDomStorageEnabled(true)
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)

        // 设置支持缩放
        webSettings.setSupportZoom(true)
        webSettings.setUseWideViewPort(true) //大视图模式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN) //适应内容大小
        webSettings.setDisplayZoomControls(true) //显示放大缩小按钮
        webSettings.setDefaultFontSize(12) //设置网页默认字体大小


        // Remote debugging of web contents is turned on only for builds flagged FLAG_DEBUGGABLE,
        // and only from KitKat on, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            // Exposes this activity to page scripts under the name android. From Jelly Bean MR1
            // on, scripts can reach only methods annotated @JavascriptInterface.
            webView.addJavascriptInterface(this, "android")
    }
    /**
     * Called after getAgreementList finishes or fails. Each known key loads its stored address. An
     * empty entry, or any other url value including null, loads the fixed error address.
     */
    private fun loadUrlWithFallback() {
        when (url) {
            "privacy_agreement" -> {
                if (KvStore.getString("privacy_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                } else {
                    webView?.loadUrl(KvStore.getString("privacy_agreement"))
                }
            }
            "user_agreement" -> {
                if (KvStore.getString("user_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                } else {
                    webView?.loadUrl(KvStore.getString("user_agreement"))
                }
            }
            "sdk_list_agreement" -> {
                if (KvStore.getString("sdk_list_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                }
                else {webView?.loadUrl(KvStore.getString("sdk_list_agreement"))}
            }
            "detailed_list_agreement" -> {
                if (KvStore.getString("detailed_list_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                }
                else {webView?.loadUrl(KvStore.getString("detailed_list_agreement"))}
            }
            else -> {
                webView?.loadUrl("https://error/")
            }
        }
    }
    override fun finish() {
        super.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before anything reaches webView, rl_top or tv_title through
        // synthetic view access.
        setContentView(getLayoutId())
        try {
            // Any exception from requesting portrait is ignored, and the orientation is left as it
            // was.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }catch (e: Exception){}
        // Pushed onto ActivityStack here and handed back to it in onDestroy.
        ActivityStack.getInstance().push(this)

        setupStatusBar()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Child views are removed before destroy. Exceptions during teardown are swallowed, so
            // the ActivityStack call below still runs.
            webView!!.removeAllViews()
            webView!!.destroy()
        }catch (e: Exception){

        }
        ActivityStack.getInstance().finishActivitySafely(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always closes the screen instead of stepping through WebView history, and the event
        // is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Every pause writes true under isFirst_main.
        KvStore.putValue("isFirst_main", true)

    }

    override fun onResume() {
        super.onResume()
        // resumeTimers is process-wide, so it also restarts JavaScript timers paused for any other
        // WebView in the app.
        webView.resumeTimers()
        webView.onResume()
    }

    fun getLayoutId(): Int {
        return R.layout.act_agreement
    }
}
