/*
 * Exercises WebViewActivity by building it with Robolectric and calling its WebViewClient
 * callbacks by hand, since no page really loads. The helpers open a screen on a URL, fake a
 * sub-frame request and find the toolbar. The tests cover the first load and its headers, link
 * routing, the error view, logout over the JavaScript bridge, back handling, renderer loss and SSL
 * errors. Links under own load in the same WebView, while links elsewhere start a new screen.
 */
package com.welsarix.android.tenbillion

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.support.v7.app.ActionBar
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.welsarix.android.tenbillion.AppStart.Companion.webViewOf
import com.welsarix.android.tenbillion.utils.CommonUtils
import com.welsarix.android.tenbillion.utils.NetUtils
import com.welsarix.android.tenbillion.utils.SystemUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val own = "https://www.app.example"

    private fun open(url: String): WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra(FiledMark.Extra_WebUrl, url)).setup().get()

    /**
     * This is a sub-frame GET with no gesture and no headers, and the tests vary only its URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The toolbar is the first child of the root's parent, so this breaks if the layout puts
     * anything ahead of it.
     */
    private fun toolbarOf(screen: WebViewActivity) = (screen.findViewById<View>(R.id.root).parent as ViewGroup).getChildAt(0)

    @Test
    fun webScreenLoadsItsUrlWithTheHeadersBridgeAndLoadingDialog() {
        val screen = AppStart.launch().second as WebViewActivity
        val view = webViewOf(screen)
        val web = shadowOf(view)
        assertEquals(NetUtils.BASE_SERVICES, web.lastLoadedUrl)
        // The headers are compared as an exact map, so any header that is added, renamed or
        // dropped fails here. Channel matches the value the splash stored on this same start.
        assertEquals(mapOf("ApiKey" to "YOUR_API_KEY", "Version" to "1.0", "User-Agent" to CommonUtils.getUA(),
                "Channel" to "official", "DId" to SystemUtils.getUniqueAndroidID(app)), web.lastAdditionalHttpHeaders)
        assertTrue(view.settings.javaScriptEnabled)
        assertTrue(web.getJavascriptInterface("android") is WebViewActivity.ShareJs)
        assertEquals(View.GONE, toolbarOf(screen).visibility)
        // The loading dialog is up from creation and closes on the first onPageFinished, which is
        // called here by hand.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        web.webViewClient.onPageFinished(view, own)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        screen.onEvent(com.welsarix.android.tenbillion.event.RefreshEvent)
        // This counts the gaps between pieces: "a;from/dhsb" splits into 2 pieces, meaning one
        // marker, so a refresh must not append the marker a second time.
        assertEquals(1, view.settings.userAgentString.split(";from/dhs").size - 1)

        val other = open("https://other.example/")
        assertEquals(View.VISIBLE, toolbarOf(other).visibility)
        // A set DISPLAY_HOME_AS_UP bit means a screen for another host shows the up arrow, while
        // the start screen's toolbar stays GONE.
        assertTrue(other.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    @Test
    fun linksLoadInPlaceOpenANewScreenGoOutOrStepBack() {
        val view = webViewOf(open(own))
        val client = shadowOf(view).webViewClient
        // The value true means the client handled the link itself by loading it in the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "$own/page"))
        assertEquals("$own/page", shadowOf(view).lastLoadedUrl)

        // A tel: link reaches a browsable VIEW Intent whether it arrives as a navigation or as a
        // resource request.
        client.shouldOverrideUrlLoading(view, "tel:10086")
        client.shouldInterceptRequest(view, request("tel:10010"))
        // nextStartedActivity hands back the most recent start first, so the intercepted tel:10010
        // is checked before tel:10086.
        for (number in listOf("tel:10010", "tel:10086")) {
            val out = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, out.action)
            assertEquals(number, out.dataString)
            assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE))
        }

        val otherView = webViewOf(open("https://other.example/"))
        shadowOf(otherView).webViewClient.shouldOverrideUrlLoading(otherView, "https://other.example/next")
        val next = shadowOf(app).nextStartedActivity
        // A link outside own starts a fresh WebViewActivity with the URL in its extra, even when
        // it is on the page's own host.
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://other.example/next", next.getStringExtra(FiledMark.Extra_WebUrl))

        // While history exists, the back key steps back, and so does asking again for $own/page,
        // the URL loaded last, with no reload.
        shadowOf(view).setCanGoBack(true)
        (view.context as WebViewActivity).onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        client.shouldOverrideUrlLoading(view, "$own/page")
        assertEquals(2, shadowOf(view).goBackInvocations)
    }

    @Test
    fun loadErrorShowsErrorViewWhoseRefreshBringsThePageBack() {
        val screen = open(own)
        val view = webViewOf(screen)
        val client = shadowOf(view).webViewClient
        val root = screen.findViewById<ViewGroup>(R.id.root)
        client.onReceivedError(view, request(own), null)
        client.onPageFinished(view, own)
        assertEquals("加载错误", ShadowToast.getTextOfLatestToast())
        // An error followed by onPageFinished adds the error view, so root then holds two
        // children, the WebView and the error view, and a toast is shown.
        assertEquals(2, root.childCount)

        // Loading something else first proves that the refresh click reloads own, the URL that
        // failed.
        view.loadUrl("about:blank")
        root.findViewById<View>(R.id.button).performClick()
        assertEquals(own, shadowOf(view).lastLoadedUrl)
        client.onPageStarted(view, own, null)
        client.onPageFinished(view, own)
        // A load that starts and finishes without an error removes the error view again, which
        // leaves the WebView alone.
        assertEquals(1, root.childCount)

        // Once a page has loaded, no network only toasts.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        client.onPageFinished(view, own)
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast())
        assertEquals(1, root.childCount)
    }

    @Test
    fun nativeLogoutReloadsEveryScreenAndClearsCookies() {
        val view = webViewOf(open(own))
        val otherView = webViewOf(open("https://other.example/"))
        CookieManager.getInstance().setCookie(own, "token=1")
        // This sets a cookie to clear and moves the second screen off its start URL, so its reload
        // can be seen.
        otherView.loadUrl("about:blank")
        shadowOf(view).webViewClient.onPageFinished(view, own)
        // A page calls the bridge on WebView's own thread, not the UI thread.
        val bridge = shadowOf(view).getJavascriptInterface("android") as WebViewActivity.ShareJs
        var thrown: Throwable? = null
        // The bridge call runs on a plain thread and anything it throws is kept, so touching views
        // off the UI thread fails the assertion below.
        Thread { try { bridge.nativeLogout() } catch (e: Throwable) { thrown = e } }.apply { start(); join() }
        // Idling runs whatever the call posted to the UI thread before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(thrown)
        assertNull(CookieManager.getInstance().getCookie(own))
        assertTrue(shadowOf(view).wasClearCacheCalled())
        // Both screens are back on their own start URLs, so the logout reaches every open
        // WebViewActivity, not only the one whose page called.
        assertEquals("https://other.example/", shadowOf(otherView).lastLoadedUrl)
        assertEquals(own, shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun backStepsBackThenAsksBeforeExit() {
        val screen = open(own)
        val view = webViewOf(screen)
        shadowOf(view).setCanGoBack(true)
        screen.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)

        shadowOf(view).setCanGoBack(false)
        screen.onBackPressed()
        // The negative answer closes the exit dialog and keeps the screen, while the positive
        // answer below finishes it. The looper is idled each time because dialog buttons act
        // through a Handler message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun killedRendererLeavesItsContainerCrashReturnsFalseAndSslErrorCancels() {
        val screen = open(own)
        val view = webViewOf(screen)
        val client = shadowOf(view).webViewClient
        // RenderProcessGoneDetail is abstract, so each case builds one with didCrash fixed.
        fun gone(crash: Boolean) = object : RenderProcessGoneDetail() {
            override fun didCrash() = crash
            override fun rendererPriorityAtExit() = 0
        }
        // For a crash the callback returns false and the WebView stays in root. For a renderer
        // that was only killed, it returns true and the WebView is removed and destroyed.
        assertFalse(client.onRenderProcessGone(view, gone(true)))
        assertEquals(view, screen.findViewById<ViewGroup>(R.id.root).getChildAt(0))
        assertTrue(client.onRenderProcessGone(view, gone(false)))
        assertEquals(0, screen.findViewById<ViewGroup>(R.id.root).childCount)
        assertTrue(shadowOf(view).wasDestroyCalled())

        var cancelled = false
        // The error itself is null, so the client cancels without reading it.
        client.onReceivedSslError(view, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
    }
}
