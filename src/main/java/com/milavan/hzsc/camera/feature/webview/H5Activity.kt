/*
 * Shows an agreement or other web page in a full-screen WebView, picked by the "url", "title" and
 * "type" intent extras. onCreate sets up the WebView and then loads one of two ways. The first
 * uses a URL cached in AppInfo under "privacy_agreement" or "user_agreement". The second is
 * getAgreement, which fetches the config on the IO dispatcher, stores the protocol URLs in AppInfo
 * and hands off to loadAgreementPage on the main thread. Titles come from chromeClient, which
 * prefers the passed title over the page's own.
 */
package com.milavan.hzsc.camera.feature.webview

import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.milavan.hzsc.camera.R

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import common.util.AppInfo
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network.ApiFactory
import com.milavan.hzsc.camera.utils.StatusBarUtils

class H5Activity : AppCompatActivity() {

    /**
     * Filled only from intent extras in onCreate; pageUrl is either one of the two agreement keys
     * or, in loadAgreementPage's fallback, a URL loaded as is.
     */
    private var pageUrl: String? = null
    private var pageTitle: String? = null
    private var pageType: Int = 0

    /**
     * Each title the page reports is replaced by pageTitle whenever that field is non-null, so a
     * caller-supplied title always wins.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (pageTitle != null) {
                findViewById<TextView>(R.id.tv_title).text = pageTitle
            } else {
                findViewById<TextView>(R.id.tv_title).text = title
            }
        }
    }

    /**
     * Any certificate error cancels the load instead of proceeding, so such pages never render.
     */
    private val webviewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel() // 证书校验失败时中止加载
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131493023)

        // 强制竖屏
        try {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        }catch (e:Exception){

        }

        // 状态栏透明，深色字体
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(2131034210)
            .init()

        // With no extras, the fields keep their defaults: pageType 0 sends control to
        // getAgreement, and the null pageUrl makes loadAgreementPage load nothing.
        val extras = intent.extras
        if (extras != null){
            pageUrl = extras.getString("url", "")
            pageTitle = extras.getString("title", "")
            pageType = extras.getInt("type", 0)
        }
        AppInfo.put("isFirst1", true)
        
        StatusBarUtils.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_top))

        val decorView: View = this@H5Activity.window.decorView
        val option: Int = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option


        val webViewSetting = findViewById<WebView>(R.id.webView).settings
        webViewSetting.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webviewClient
        findViewById<WebView>(R.id.webView).webChromeClient = chromeClient
        // No cache, cleared form data, history and cookies mean every visit fetches the page fresh
        // with no earlier session state.
        webViewSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearFormData()
        findViewById<WebView>(R.id.webView).clearHistory()
        // 清除所有 cookie
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webViewSetting.setSupportZoom(true)
        webViewSetting.useWideViewPort = true
        webViewSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webViewSetting.displayZoomControls = true
        webViewSetting.defaultFontSize = 12

        // 加载页面
        if (pageType == 0) {
            getAgreement()
        } else {
            // With a non-zero type, a cached URL is used directly and the network is skipped. Only
            // a missing cache falls back to getAgreement. A pageUrl matching neither key loads
            // nothing here.
            when(pageUrl) {
                "privacy_agreement" -> {
                    val privacyUrl = AppInfo.get("privacy_agreement")
                    if (!privacyUrl.isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(privacyUrl)
                    } else {
                        getAgreement()
                    }
                }
                "user_agreement" -> {
                    val userUrl = AppInfo.get("user_agreement")
                    if (!userUrl.isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(userUrl)
                    } else {
                        getAgreement()
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finishOnClick(it)
        }
    }

    private fun finishOnClick(view: View) {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back closes the screen outright rather than stepping back through the WebView's history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        AppInfo.put("isFirst", true)
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).resumeTimers() // 激活WebView为活跃状态，能正常执行网页的响应
        findViewById<WebView>(R.id.webView).onResume()
    }

    /**
     * Always ends in loadAgreementPage, whether or not the request succeeds, so a failed call
     * still shows any URL cached by an earlier run.
     */
    private fun getAgreement() {
        // Scoped to the screen: leaving it cancels the request.
        lifecycleScope.launch(Dispatchers.IO) {
            // The page is loaded inside withContext(Dispatchers.Main) because WebView must be
            // driven from the UI thread, while the request itself runs on IO.
            try {
            val api = ApiFactory(2).service
            val result = api.getConfig()

            if (result?.code == 200 && result.data != null) {
                // Every item with the matching protocolType overwrites the stored URL, so if two
                // items share a type, the last one in the list wins. A non-200 code or null data
                // leaves the cache untouched.
                for (item in result.data) {
                    if (item?.protocolType == 1) {
                        AppInfo.put("privacy_agreement", item.protocolUrl)
                    }
                }
                for (item in result.data) {
                    if (item?.protocolType == 2) {
                        AppInfo.put("user_agreement", item.protocolUrl)
                    }
                }
            }

            // 加载页面
            withContext(Dispatchers.Main) { loadAgreementPage() }
        } catch (e: Exception) {
            // 协议接口调用失败，尝试加载本地缓存或错误页面
            withContext(Dispatchers.Main) { loadAgreementPage() }
        }
        }
    }

    /**
     * Reads the URLs from AppInfo rather than from the response, so it works the same after a
     * successful fetch, a failed fetch or a rejected response.
     */
    private fun loadAgreementPage() {
        when(pageUrl) {
            "privacy_agreement" -> {
                val privacyUrl = AppInfo.get("privacy_agreement")
                if (!privacyUrl.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(privacyUrl)
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }
            "user_agreement" -> {
                val userUrl = AppInfo.get("user_agreement")
                if (!userUrl.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(userUrl)
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }
            else -> {
                // Any other non-null pageUrl is treated as a literal address and loaded directly.
                pageUrl?.let {
                    findViewById<WebView>(R.id.webView)?.loadUrl(it)
                }
            }
        }
    }
}
