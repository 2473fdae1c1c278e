/*
 * Walks NetUtils' debug server picker. Item 0 sets BASE_SERVICES, stores it under debugUrl and
 * toasts it. The last item opens a text box whose typed host becomes the server with zxb/ added.
 */
package com.welsarix.android.tenbillion.utils

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import com.welsarix.android.tenbillion.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetUtilsTest {
    @Test
    fun pickedOrTypedServerIsStoredWithZxb() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NetUtils.showDebugUrlSelect(activity)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("https://api-prod.example/zxb/", NetUtils.BASE_SERVICES)
        assertEquals("https://api-prod.example/zxb/", App.sharedPreferences().getString("debugUrl", null))
        assertEquals("https://api-prod.example/zxb/", ShadowToast.getTextOfLatestToast())

        NetUtils.showDebugUrlSelect(activity)
        val list = ShadowAlertDialog.getLatestAlertDialog()
        // The last item is for typing a host, and its input dialog replaces the list as the latest
        // dialog.
        shadowOf(list).clickOnItem(list.listView.adapter.count - 1)
        val input = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(input).view as EditText).setText("http://localhost:8001")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button acts through a Handler message, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://localhost:8001/zxb/", NetUtils.BASE_SERVICES)
    }
}
