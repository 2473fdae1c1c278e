/*
 * Checks the splash through AppStart.launch: its background, the two permissions it requests, that
 * it finishes, and that it opens WebViewActivity on NetUtils.BASE_SERVICES. It also checks how the
 * channel preference is written. A second test gives the splash a ready Intent to forward in place
 * of its own.
 */
package com.welsarix.android.tenbillion

import android.Manifest
import android.content.Intent
import android.view.ViewGroup
import com.welsarix.android.tenbillion.utils.EncryptUtil
import com.welsarix.android.tenbillion.utils.NetUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startShowsSplashAsksPermissionsThenOpensTheSiteAndStoresTheChannelOnce() {
        val (splash, screen) = AppStart.launch()
        // The first child of android.R.id.content is the root of whatever the splash set as its
        // content view.
        val content = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(R.mipmap.splash, shadowOf(content.background).createdFromResId)
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(splash.isFinishing)
        assertEquals(WebViewActivity::class.java, screen.javaClass)
        assertEquals(NetUtils.BASE_SERVICES, screen.intent.getStringExtra(FiledMark.Extra_WebUrl))

        // The value is stored under the Base64-encoded key, so the test looks it up through the
        // same encryptPref call.
        val key = EncryptUtil.encryptPref(FiledMark.PREF_CHANNEL)
        assertEquals("official", App.sharedPreferences().getString(key, null))
        // A channel that is already stored must survive a second start, so the splash does not
        // overwrite it.
        App.sharedPreferences().edit().putString(key, "stored before").commit()
        AppStart.launch()
        assertEquals("stored before", App.sharedPreferences().getString(key, null))
    }

    @Test
    fun middlePageIntentIsStartedInsteadWithTheSlide() {
        val middle = Intent(app, WebViewActivity::class.java).putExtra(FiledMark.Extra_WebUrl, "https://other.example/")
        val (splash, screen) = AppStart.launch(Intent(app, SplashActivity::class.java)
                .putExtra(SplashActivity.MIDDLE_PAGE_INTENT, middle))
        assertEquals("https://other.example/", screen.intent.getStringExtra(FiledMark.Extra_WebUrl))
        // Forwarding the given Intent also sets slide_in_left as the splash's pending enter
        // animation.
        assertEquals(android.R.anim.slide_in_left, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
        assertTrue(splash.isFinishing)
    }
}
