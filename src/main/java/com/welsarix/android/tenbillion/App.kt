/*
 * Keeps the running Application in a static field set in onCreate, so the companion's helpers can
 * reach preferences, the APK's CHANNEL meta-data and the event bus without a Context. Those
 * helpers rely on onCreate having run, because until then instance is null.
 */
package com.welsarix.android.tenbillion

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager

import com.welsarix.android.tenbillion.event.LogoutEvent

import org.greenrobot.eventbus.EventBus

class App : Application() {

    companion object {
        /**
         * Written only in onCreate, and the private setter keeps every other class from replacing
         * it.
         */
        var instance: App? = null
            private set

        fun sharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance)

        /** The channel this APK was built for: the manifest's meta-data CHANNEL, "" when it has none. */
        val channelFlagFromApk: String
            get() = instance?.run { packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL") } ?: ""

        /** 退出登录: every web screen reloads on LogoutEvent. */
        fun logout() {
            EventBus.getDefault().post(LogoutEvent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // This must run before anything calls sharedPreferences(), which passes instance on as its
        // Context.
        instance = this
    }

    /** Called by the splash once the permissions are answered; the app has nothing more to set up. */
    fun init() {
    }
}
