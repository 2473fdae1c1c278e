/*
 * Gathers device identity and connectivity facts. getUniqueAndroidID builds a device fingerprint
 * from build properties, the Bluetooth address setting and the IMEI, falling back to the Android
 * ID whenever either is empty. It then hashes that fingerprint into an uppercase MD5 hex string
 * through convertuniqueToMd5String. As a side effect it stores a comma-joined copy of the raw
 * values, passed through EncryptUtil, in uniqueSource, so that field stays empty until that call
 * has run.
 */
package com.welsarix.android.tenbillion.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SystemUtils {
    /**
     * 获得设备的AndroidId
     */
    fun getAndroidId(context: Context?): String {
        // Any exception from the settings lookup yields an empty string rather than propagating.
        return try {
            Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            ""
        }
    }

    var CONTACT_SIZE = "5\n"
        private set
    var CALL_LOG_SIZE = "5\n"
        private set
    var SMS_SIZE = "4\n"
        private set
    val PHONES_PROJECTION = arrayOf("display_name", "data1", "_id", "last_time_contacted", "times_contacted")
    var SMS_URI_ALL = "content://sms/"
        private set
    var SMS_URI_INBOX = "content://sms/inbox"
        private set
    var SMS_URI_SEND = "content://sms/sent"
        private set
    var SMS_URI_DRAFT = "content://sms/draft"
        private set
    var uniqueSource = ""
    fun convertuniqueToMd5String(m_szLongID: String): String {
        var m: MessageDigest? = null
        try {
            m = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Only reached when MD5 is unavailable; the caller then gets a NullPointerException
        // instead of a hash.
        if (m == null) {
            throw NullPointerException()
        }
        m.update(m_szLongID.toByteArray(), 0, m_szLongID.length)
        val p_md5Data = m.digest()
        var hex = ""
        // Each digest byte becomes two hex digits: byte -1 gives 255, which is "ff", and byte 10
        // gives "a", padded to "0a", so the result is always 32 characters after uppercasing.
        for (b in p_md5Data) {
            val bi = b.toInt() and 0xFF
            var num = Integer.toHexString(bi)
            if (bi <= 0xF) {
                num = "0" + num
            }
            hex += num
        }
        return hex.toUpperCase()
    }

    fun getUniqueAndroidID(context: Context): String {
        // 唯一设备码
        // 如果设备不支持或没有导入SIM卡，IMEI码本身就为空，此时使用AndroidId代替
        val VersionNumber = "1024"
        val buildSerNo = Build.SERIAL
        val phoneType = Build.MANUFACTURER
        val brandName = Build.BRAND
        val boardName = Build.BOARD
        val DeviceName = Build.DEVICE

        var BlueToothMacAddress: String? = ""
        var m128BitUid = ""
        val sbDeviceInfo = StringBuilder()
        // 各项长度取模后逐个拼接在版本号之后
        m128BitUid = (VersionNumber
                + buildSerNo.length % 20
                + brandName.length % 20
                + phoneType.length % 20
                + boardName.length % 20
                + DeviceName.length % 20)
        // 获取蓝牙Mac码
        BlueToothMacAddress = Settings.Secure.getString(context.contentResolver,
                "bluetooth_address")
        // An empty or missing Bluetooth setting is replaced by the Android ID, so the same value
        // may appear twice in the fingerprint.
        if (TextUtils.isEmpty(BlueToothMacAddress)) {
            BlueToothMacAddress = getAndroidId(context)
        }
        var IMEICode = getIMEI(context)
        if (TextUtils.isEmpty(IMEICode)) {
            IMEICode = getAndroidId(context)
        }
        m128BitUid += BlueToothMacAddress// mac address
        m128BitUid += IMEICode
        sbDeviceInfo.append(buildSerNo).append(",").append(phoneType)
                .append(",").append(brandName).append(",")
                .append(boardName).append(",").append(DeviceName)
                .append(",").append(BlueToothMacAddress).append(",")
                .append(IMEICode)
        // Overwrites the shared field on every call; it holds the readable components, while the
        // return value holds only the hash.
        uniqueSource = EncryptUtil.encryptBASE64(sbDeviceInfo.toString())
        return convertuniqueToMd5String(m128BitUid)
    }

    fun getIMEI(context: Context):String{
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Without READ_PHONE_STATE granted, this falls through and returns an empty string.
            if (ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
                return if (TextUtils.isEmpty(tm.deviceId)) "" else tm.deviceId
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return ""
    }
    /**
     * 判断是否有网络
     *
     * @param context
     * @return true 有网, false没有网
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // Returns true only when an active network exists, reports connected and its state is
        // CONNECTED; a null active network yields false.
        return if (info != null && info.isConnected) {
            if (info.state == NetworkInfo.State.CONNECTED) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }



}
