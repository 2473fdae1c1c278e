/*
 * Shows a full-screen splash image, then hands off to the next screen. On API 23 and above it
 * first asks for phone-state and storage permissions. `init` runs after the permission answer, or
 * directly on older versions. It records the APK channel flag once and then, after two seconds,
 * starts the next activity and closes itself.
 */
package com.welsarix.android.tenbillion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

import com.welsarix.android.tenbillion.FiledMark.PREF_CHANNEL
import com.welsarix.android.tenbillion.FiledMark.REQUEST_code
import com.welsarix.android.tenbillion.FiledMark.Extra_WebUrl
import com.welsarix.android.tenbillion.utils.EncryptUtil
import com.welsarix.android.tenbillion.utils.NetUtils.BASE_SERVICES

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.startActivity

class SplashActivity : Activity() {

    companion object {
        /**
         * Extra key for an optional Intent that replaces the default WebViewActivity destination.
         */
        val MIDDLE_PAGE_INTENT = "MIDDLE_PAGE_INTENT"
        val UPLOAD_CONTACT_PERMISSION = 201
    }

    fun init() {
        App.instance?.init()

        // Store the channel flag from the APK if it has not been saved yet
        App.instance?.let {
            val pref = PreferenceManager.getDefaultSharedPreferences(it) ?: return@let
            // The stored key is the encrypted form, so the check must encrypt the same way; an
            // existing channel value is never overwritten.
            if (!pref.contains(EncryptUtil.encryptPref(PREF_CHANNEL))) {
                App.instance?.let { PreferenceManager.getDefaultSharedPreferences(it) }?.edit()?.putString(EncryptUtil.encryptPref(PREF_CHANNEL), App.channelFlagFromApk)?.apply()
            }
        }

        // The two-second delay on the main looper keeps the splash visible before navigating.
        Handler(Looper.getMainLooper()).postDelayed({

            intent.getParcelableExtra<Intent>(MIDDLE_PAGE_INTENT)?.also {
                startActivity(it)
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                finish()
            } ?: run {
                startActivity<WebViewActivity>(Extra_WebUrl to BASE_SERVICES)
                finish()
            }

        }, 2000)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        frameLayout {
            backgroundResource = R.mipmap.splash
        }

        // Below API 23, permissions are granted at install time, so no runtime request is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_code)
        } else {
            init()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // `init` runs whatever the grant results or request code are, so denial still proceeds.
        init()
    }
}
