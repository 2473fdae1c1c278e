/*
 * Drives a start-up through to the first real screen. The splash is built from an Intent, its
 * permission request is granted and answered as all granted, and the main looper is advanced. The
 * Intent that the splash then started is built as a second activity. The other tests reuse launch
 * and webViewOf, and start only prints what the first screen loaded.
 */
package com.welsarix.android.tenbillion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app in its host, Robolectric, as Android and a user would: the manifest's launcher, its
 * permissions granted and answered, 2 s, then the screen that the splash asked for. Run by the
 * README's start command (`mvn -B test -Dtest=AppStart`); the tests start the app through [launch].
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        /** Runs the launcher, or [splashIntent] when given; returns the splash and the screen it started. */
        fun launch(splashIntent: Intent? = null): Pair<Activity, Activity> {
            val app = RuntimeEnvironment.getApplication()
            // The launch Intent comes from the manifest, so this fails on the null assertion when
            // no launcher activity is declared.
            val intent = splashIntent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(activityClass(intent), intent).setup().get()
            val request = shadowOf(splash).lastRequestedPermission
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // The shadow does not call back by itself, so the result is delivered by hand, with 0
            // being PackageManager.PERMISSION_GRANTED for each entry.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { 0 })
            // The main looper stays paused until it is advanced, and a shorter time than the
            // splash's wait leaves nextStartedActivity null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val next = shadowOf(splash).nextStartedActivity
            return splash to Robolectric.buildActivity(activityClass(next), next).setup().get()
        }

        @Suppress("UNCHECKED_CAST")
        private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>

        /**
         * This expects the WebView to be the first child of the view with id root.
         */
        fun webViewOf(screen: Activity) = (screen.findViewById<ViewGroup>(R.id.root)).getChildAt(0) as WebView
    }

    @Test
    fun start() {
        val screen = launch().second
        val webView = shadowOf(webViewOf(screen))
        println("screen: ${screen.javaClass.simpleName}")
        println("url: ${webView.lastLoadedUrl}")
        webView.lastAdditionalHttpHeaders.forEach { (name, value) -> println("header $name: $value") }
    }
}
