/*
 * Checks the device-id helpers against values set through Robolectric: ANDROID_ID, the IMEI behind
 * READ_PHONE_STATE, and the Build fields that feed uniqueSource. It also covers the network check,
 * error logging and Base64 encoding.
 */
package com.welsarix.android.tenbillion.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SystemUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun deviceIdIsStableHexAndFollowsTheImeiOrTheAndroidId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", SystemUtils.getAndroidId(app))
        val fromAndroidId = SystemUtils.getUniqueAndroidID(app)
        // The id must be 32 upper-case hex characters and the same on a second call.
        assertTrue(fromAndroidId.matches(Regex("[0-9A-F]{32}")))
        assertEquals(fromAndroidId, SystemUtils.getUniqueAndroidID(app))
        // While no IMEI can be read, the Android id fills both of the last places in the
        // comma-joined list, which uniqueSource keeps in Base64.
        val source = listOf(Build.SERIAL, Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.DEVICE, "a1b2c3", "a1b2c3")
        assertEquals(Base64.getEncoder().encodeToString(source.joinToString(",").toByteArray()), SystemUtils.uniqueSource)

        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("356938035643809")
        // Without READ_PHONE_STATE, getIMEI gives an empty string even though the device has an
        // IMEI, and after the grant it returns the number.
        assertEquals("", SystemUtils.getIMEI(app))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals("356938035643809", SystemUtils.getIMEI(app))
        // Once the IMEI can be read the id changes, so the id depends on that value too.
        assertNotEquals(fromAndroidId, SystemUtils.getUniqueAndroidID(app))
    }

    @Test
    fun networkAvailableOnlyWhenConnected() {
        assertTrue(SystemUtils.isNetworkAvailable(app))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // With no active network the check gives false.
        assertEquals(false, SystemUtils.isNetworkAvailable(app))
    }

    @Test
    fun logAndEncoding() {
        LogUtils.e("page failed")
        // A null message must not throw, and only the message that is not null is looked for in
        // the log.
        LogUtils.e(null)
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg == "page failed" })
        // In standard Base64, abc encodes to YWJj.
        assertEquals("YWJj", EncryptUtil.encryptBASE64("abc"))
        assertEquals(EncryptUtil.encryptBASE64("channel"), EncryptUtil.encryptPref("channel"))
    }
}
