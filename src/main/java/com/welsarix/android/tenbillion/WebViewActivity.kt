/*
 * Hosts one WebView that loads the URL passed in the launching intent, and hides the toolbar when
 * that URL starts with the service base address. initWebView configures the view, installs a
 * client that tracks load errors and sends non-http links to external intents, then loads the URL
 * with extra headers. It runs again on refresh and logout events and after a logout requested by
 * page JavaScript. The loading dialog is shown when a load starts online and hidden on page finish
 * or failure. A back press records lastUrl so that a page which immediately navigates back to the
 * URL just left is stepped back over again.
 */
package com.welsarix.android.tenbillion

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.welsarix.android.tenbillion.event.LogoutEvent
import com.welsarix.android.tenbillion.event.RefreshEvent
import com.welsarix.android.tenbillion.layout.BaseLayout
import com.welsarix.android.tenbillion.utils.CommonUtils
import com.welsarix.android.tenbillion.utils.LogUtils
import com.welsarix.android.tenbillion.utils.NetUtils
import com.welsarix.android.tenbillion.utils.SystemUtils

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar

class WebViewActivity : AppCompatActivity() {
    /**
     * URL that was current when back was last pressed. It is reset to empty after every page
     * finish, so shouldOverrideUrlLoading only matches it between a back press and the next
     * finished page.
     */
    private var lastUrl: String? = ""
    private var mWebView: WebView? = null
    private var errorView: View? = null
    private var container: ViewGroup? = null
    /**
     * Created in onCreate before initWebView runs, because getDataStart and loadComplete use it.
     */
    internal lateinit var loading: Dialog
    private var toolBar: Toolbar? = null
    private var firstUrl: String? = null
    /**
     * Becomes true after the first page finishes with network and no error. From then on, fail no
     * longer adds an error view.
     */
    private var initialized = false
    /**
     * Reset when each page starts, set by onReceivedError, and read when the page finishes.
     */
    var loadError = false

    /**
     * The layout must assign mWebView and container before initWebView, which dereferences
     * mWebView with !!. Registering with EventBus comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loading = CommonUtils.getLoading(this)

        linearLayout {
            orientation = LinearLayout.VERTICAL
            toolBar = toolbar().lparams(matchParent, wrapContent)
            container = frameLayout {
                id = R.id.root
                mWebView = webView()
            }
        }

        firstUrl = intent.getStringExtra(FiledMark.Extra_WebUrl)

        // With BASE_SERVICES null the prefix becomes "http", so any http or https URL hides the
        // toolbar. A missing extra makes the test false, which shows the toolbar.
        if (firstUrl?.startsWith(NetUtils.BASE_SERVICES ?: "http") == true) {
            toolBar?.visibility = View.GONE
        } else {
            toolBar?.visibility = View.VISIBLE
        }

        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initWebView()

        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        // The parameter type Any means every posted event arrives here. Only the two compared
        // events trigger a reload.
        if (event == RefreshEvent || event == LogoutEvent) {
            initWebView()  //重新刷新
        }
    }

    fun getDataStart() {
        CommonUtils.showLoading(loading)
    }

    fun loadComplete() {
        CommonUtils.hideLoading(loading)
    }

    /**
     * Toasts the throwable's message, or the network error string when the message is null. The
     * error view is added at most once, and only before the first clean load. onPageFinished
     * removes it.
     */
    fun fail(e: Throwable) {
        CommonUtils.hideLoading(loading)
        CommonUtils.toast(e.message ?: getText(R.string.error_net).toString())

        if (errorView == null && !initialized) {
            errorView = BaseLayout.errorView(AnkoContext.create(this, this))
            container?.addView(errorView)
        }
    }

    /**
     * Called from onCreate, onEvent and logout. The user-agent check stops repeated calls from
     * appending the suffix more than once.
     */
    private fun initWebView() {
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.settings.setSupportZoom(true)
        mWebView!!.settings.setSupportMultipleWindows(true)
        mWebView!!.settings.useWideViewPort = true
        mWebView!!.settings.loadWithOverviewMode = true
        mWebView!!.settings.domStorageEnabled = true
        mWebView!!.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        // Exposes ShareJs to page scripts as the global object android.
        mWebView?.addJavascriptInterface(ShareJs(), "android")
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is enabled only when the app is built debuggable.
            android.webkit.WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        if (!mWebView!!.settings.userAgentString.contains("from/dhs")) {
            mWebView!!.settings.userAgentString += ";from/dhs"
        }

        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebView?.setOnLongClickListener { true }

        // When offline, the dialog is hidden at once and no new client is installed, but the URL
        // is still loaded at the end of this method.
        if (CommonUtils.isOnline(this)) {
            getDataStart()
            mWebView!!.webChromeClient = WebChromeClient()
            mWebView!!.webViewClient = object : WebViewClient() {
                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and above, any request whose URL does not start with "http" is
                        // also passed to link. The request itself still goes to the default
                        // handling.
                        if (!request?.url.toString().startsWith("http")) {
                            link(request?.url.toString())
                        }
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                @TargetApi(android.os.Build.VERSION_CODES.O)
                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                        return false
                    } else {
                        // Android O reports when the WebView renderer is gone. Returning true
                        // means the loss has been handled and the app should not crash.
                        super.onRenderProcessGone(view, detail)
                        if (detail.didCrash()) {
                            LogUtils.e("The WebView rendering process crashed!")
                        } else {
                            // The system killed the renderer, e.g. to reclaim memory:
                            // detach and destroy the dead WebView.
                            LogUtils.e("System killed the WebView rendering process " + "to reclaim memory. Recreating...")
                            if (view != null) {
                                val webViewContainer = view.getParent() as ViewGroup
                                webViewContainer.removeView(view)

                                view.destroy()
                            }
                            return true
                        }
                    }
                    // Unhandled crash; returning false lets the app die.
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    loadError = false
                }

                // Checks network first, then loadError. Only a finish that passes both marks the
                // activity initialized and removes the error view. lastUrl is cleared in every
                // case.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    loadComplete()
                    if (!SystemUtils.isNetworkAvailable(view!!.getContext())) {
                        fail(Throwable("网络不可用"))
                    } else if (loadError) {
                        fail(Throwable("加载错误"))
                    } else {
                        initialized = true
                        container?.removeView(errorView)
                        errorView = null
                    }
                    lastUrl = ""
                    LogUtils.e("of:" + url)
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // Any certificate error cancels that load instead of proceeding.
                    handler?.cancel()
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    loadError = true
                }

                // Example: back from B to A sets lastUrl to B; if A then navigates to B, the view
                // goes back again instead of loading B. Returning true in every branch means the
                // WebView never loads a URL on its own here.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Loading the page just left via back navigation again: step back once more
                    if (lastUrl == url) {
                        view.canGoBack()
                        view.goBack()
                        return true
                    }
                    if (url.startsWith("http")) {
                        // Pages opened from the service base address keep navigating in place.
                        // Links from other start URLs open a new WebViewActivity.
                        if (firstUrl?.startsWith(NetUtils.BASE_SERVICES ?: "http") == true) {
                            // This in-place load is sent without the extra headers built by
                            // generationHttpHeader.
                            view.loadUrl(url)
                        } else {
                            startActivity<WebViewActivity>(FiledMark.Extra_WebUrl to url)
                        }
                    } else {
                        link(url)
                    }
                    LogUtils.e("ov:" + url)
                    return true
                }
            }
        } else {
            loadComplete()
        }

        val extraHeaders = generationHttpHeader()

        mWebView!!.loadUrl(firstUrl, extraHeaders)
    }

    /**
     * Turns the URL into an Intent, forcing the VIEW action and BROWSABLE category. Clearing the
     * component and selector leaves resolution to action, category and data only. Parse errors or
     * a missing handler activity are caught and only printed.
     */
    private fun link(url: String) {
        try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).setAction("android.intent.action.VIEW")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(FiledMark.Extra_Title, title)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.setComponent(null)
            intent.setSelector(null)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Page scripts call these methods off the UI thread, so nativeLogout posts its work with
     * runOnUiThread.
     */
    inner class ShareJs {
        @JavascriptInterface
        fun nativeLogin() {
        }

        @JavascriptInterface
        fun nativeLogout() {
            runOnUiThread { logout() }
        }
    }

    /**
     * Order matters: clearWebViewCache removes the clients and turns JavaScript off, then
     * initWebView turns it back on, installs a new client and reloads firstUrl.
     */
    fun logout() {
        App.logout()
        clearWebViewCache()
        initWebView()
    }

    /**
     * Removes all cookies through the legacy CookieSyncManager path, then drops the clients and
     * clears both memory and disk cache.
     */
    private fun clearWebViewCache() {
        //清理Webview缓存数据
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().removeAllCookie()
        CookieSyncManager.getInstance().sync()
        mWebView!!.webChromeClient = null
        mWebView!!.webViewClient = null
        mWebView!!.settings.javaScriptEnabled = false
        mWebView!!.clearCache(true)
    }

    /**
     * A new map is built on each call, and these headers go only with the loadUrl at the end of
     * initWebView.
     */
    fun generationHttpHeader(): HashMap<String, String> {
        val extraHeaders = HashMap<String, String>()
        extraHeaders.put("ApiKey", "YOUR_API_KEY")
        extraHeaders.put("Version", "1.0")
        extraHeaders.put("User-Agent", CommonUtils.getUA().toString())
        extraHeaders.put("Channel", App.channelFlagFromApk)
        extraHeaders.put("DId", SystemUtils.getUniqueAndroidID(App.instance!!))

        return extraHeaders
    }

    /**
     * Records the current URL before going back so shouldOverrideUrlLoading can detect a bounce.
     * With no history left, the exit dialog is shown instead.
     */
    override fun onBackPressed() {
        if (mWebView != null && mWebView!!.canGoBack()) {
            lastUrl = mWebView?.url
            mWebView!!.goBack()
        } else {
            CommonUtils.backDialog(this, this).show()
        }
    }

    /**
     * Unregisters from EventBus so no refresh or logout event reaches this destroyed activity,
     * then destroys the WebView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mWebView?.destroy()
    }
}
