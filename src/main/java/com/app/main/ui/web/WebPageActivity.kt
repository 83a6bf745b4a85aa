package com.app.main.ui.web

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.ActivityStack
import app.util.KvStore
import app.util.StatusBarUtils
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R
import kotlinx.android.synthetic.main.act_agreement.*

class WebPageActivity : BaseActivity() {
    private var url: String? = null
    private var title: String? = null
    private var pendingUrl: String? = null



    private val webViewClient = object : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler,
            error: SslError?
        ) {
            // 证书无效时不继续加载
            sslErrorHandler.cancel()
        }

        // Returning true stops the WebView from loading the url itself. Other links, such as http
        // and https, return false and load in place.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            var intercepted = false
            try {
                if (url.startsWith("weixin://") //微信
                    || url.startsWith("alipays://")
                ) { //支付宝
                    //启动微信/支付宝
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    // The system picks the handling app from the scheme. If no app handles it,
                    // startActivity throws and the catch below applies.
                    startActivity(intent)
                    //在响应方法里彻底拦截掉这次交易--支付宝或微信等，就不走剩余步骤了
                    intercepted = true
                }
            } catch (e: Exception) {
                // The app is not installed: the scheme is still kept out of the WebView.
                intercepted = true
            }
            return intercepted //在webview 中拦截 url返回true ，不拦截url返回false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }
    }
    private val chromeClient = object : WebChromeClient() {
        // The page's own title is not shown. tv_title only ever shows the title extra set in
        // initViews.
        override fun onReceivedTitle(view: WebView?, s: String?) {
            super.onReceivedTitle(view, s)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.act_agreement
    }
    override fun bindListeners(bundle: Bundle?) {
    }
    override fun setupViews() {
        // Missing extras become empty strings, which initViews treats like absent ones: nothing
        // loads, and the layout's title text stays.
        intent.extras?.let { parseExtras(it) }
        initViews()
    }

    private fun parseExtras(extras: Bundle) {
        url = extras.getString("url", "")
        title = extras.getString("title", "")
    }

    private fun bindBackButton() {
        iv_back.setOnClickListener { finish() }
    }

    @SuppressLint("JavascriptInterface")
    private fun configureWebView() {
        val webSettings = webView.settings
        webSettings.setJavaScriptEnabled(true)
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
        // LOAD_NO_CACHE together with clearCache(true) makes each visit fetch from the network.
        // clearCache is per application, so it also empties the cache AgreementActivity reads.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()

        // Cookie removal covers every WebView in the app, and flush writes the cookie store to
        // persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        webSettings.setSupportZoom(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setDisplayZoomControls(true)
        webSettings.setDefaultFontSize(12)
    }

    private fun initViews() {
        StatusBarUtils.applyStatusBarPadding(this, rl_top)
        StatusBarUtils.setLightStatusBar(this, false)
        configureWebView()
        // An empty or missing url leaves the WebView blank.
        if (!url.isNullOrEmpty()) {
            webView!!.loadUrl(url!!)
        }
        if (!title.isNullOrEmpty()) {
            tv_title.text = title
        }
        bindBackButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // ActivityStack cleanup runs first. Any exception from it or from the WebView teardown
            // is ignored.
            ActivityStack.getInstance().finishActivitySafely(this)
            webView!!.removeAllViews()
            webView!!.destroy()
        }catch (e: java.lang.Exception){

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always finishes instead of navigating page history, and the event still reaches the
        // superclass.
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
        // resumeTimers is process-wide and restarts JavaScript timers for every WebView in the
        // app.
        webView.resumeTimers()
        webView.onResume()
        if (!pendingUrl.isNullOrEmpty()) {
            webView.loadUrl(pendingUrl!!)
        }
    }
}
