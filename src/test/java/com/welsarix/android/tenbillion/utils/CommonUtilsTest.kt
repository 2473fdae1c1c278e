/*
 * Checks CommonUtils' input rules and masks, the coloured protocol text, the device and screen
 * helpers, and the loading dialog on Robolectric's default device. Two cases change shared state.
 * One is FiledMark.USER_AGENT, which getUA fills only while it is empty, and the other is the
 * active network, which is set to none.
 */
package com.welsarix.android.tenbillion.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.welsarix.android.tenbillion.FiledMark
import com.welsarix.android.tenbillion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun masksAndChecks() {
        // This keeps the first three and last four digits, so 13812345678 becomes 138****5678, and
        // null gives an empty string.
        assertEquals("138****5678", CommonUtils.getPhoneShow("13812345678"))
        assertEquals("", CommonUtils.getPhoneShow(null))
        // An 18-character ID keeps its first four and last four characters, with ten stars between
        // them.
        assertEquals("1101**********1234", CommonUtils.getIdShow("110101199001011234"))
        assertEquals("", CommonUtils.getIdShow(null))
        assertTrue(CommonUtils.isMobile("19912345678"))
        // Both numbers are eleven digits long and differ only in the second digit.
        assertFalse(CommonUtils.isMobile("12812345678"))
        assertTrue(CommonUtils.isPassWord("123456") && CommonUtils.isPassWord("x".repeat(19)))
        // A password of 6 to 19 characters passes, while 5 or 20 characters fail.
        assertFalse(CommonUtils.isPassWord("12345") || CommonUtils.isPassWord("x".repeat(20)))
        assertTrue(CommonUtils.isCode("123456"))
        assertFalse(CommonUtils.isCode("12345"))
    }

    @Test
    fun protocolTextIsT3WithTheTitleInT4() {
        val view = TextView(app)
        CommonUtils.setProtocolString(view, "我已阅读《用户协议》")
        val text = view.text as Spanned
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
                .map { Triple(text.getSpanStart(it), text.getSpanEnd(it), it.foregroundColor) }
        // There are two spans: T3 over all ten characters and T4 over 《用户协议》 from 4 to 10. The
        // bracketed title therefore shows in T4, and the rest shows in T3.
        assertEquals(listOf(Triple(0, 10, app.getColor(R.color.T3)), Triple(4, 10, app.getColor(R.color.T4))), colours)
    }

    @Test
    fun deviceAndScreenHelpers() {
        // Emptying the cache makes getUA build the string again.
        FiledMark.USER_AGENT = ""
        val ua = CommonUtils.getUA()!!
        // The result is URL-encoded, so no spaces or slashes remain, and decoding gives back the
        // dxm/1 prefix.
        assertFalse(ua.contains(" ") || ua.contains("/"))
        assertTrue(URLDecoder.decode(ua, "UTF-8").startsWith("dxm/1 (Linux; Android "))
        FiledMark.USER_AGENT = "built before"
        // A cached value that is not empty is returned unchanged.
        assertEquals("built before", CommonUtils.getUA())

        val density = app.resources.displayMetrics.density
        // dip2px returns the value times the density plus 0.5 with no truncation, so at a density
        // of 2, 10 gives 20.5.
        assertEquals(10 * density + 0.5f, CommonUtils.dip2px(10f), 0f)
        assertEquals(app.resources.displayMetrics.widthPixels, CommonUtils.getDisplayWidth(app))
        assertEquals(app.resources.displayMetrics.heightPixels, CommonUtils.getDisplayHeight(app))
        // A resource id becomes an android.resource URI on the app's package, so 42 ends in /42.
        assertEquals("android.resource://com.welsarix.android.tenbillion/42", CommonUtils.resourceIdToUrl(42))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity).also { activity.setContentView(it) }
        val keyboard = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is shown first, so that hiding it visibly changes something.
        keyboard.showSoftInput(field, 0)
        CommonUtils.hideKeyboard(field, activity)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        CommonUtils.toast(R.string.refresh)
        assertEquals(app.getString(R.string.refresh), ShadowToast.getTextOfLatestToast())
        // The second argument is ignored, and the toast shows only the first.
        CommonUtils.toast("done", "ignored")
        assertEquals("done", ShadowToast.getTextOfLatestToast())

        // Being online follows the active network: Robolectric's default network counts, and
        // having none does not.
        assertTrue(CommonUtils.isOnline(app))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(CommonUtils.isOnline(app))
    }

    @Test
    fun loadingDialogShowsTheLoadingTextAndOnlyHideLoadingClosesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = CommonUtils.getLoading(activity)
        CommonUtils.showLoading(loading)
        assertEquals(app.getString(R.string.loading), loading.findViewById<TextView>(R.id.message).text.toString())
        // The dialog cannot be cancelled, so the back key leaves it showing and only hideLoading
        // closes it.
        assertFalse(shadowOf(loading).isCancelable)
        loading.onBackPressed()
        assertTrue(loading.isShowing)
        CommonUtils.hideLoading(loading)
        assertFalse(loading.isShowing)
    }
}
