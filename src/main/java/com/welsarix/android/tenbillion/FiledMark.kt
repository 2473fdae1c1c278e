/*
 * Shared preference key, request code, Intent extra keys, and the user-agent cache.
 */
package com.welsarix.android.tenbillion

/** 常量: 偏好键、请求码与 Intent extra 键 */
object FiledMark {
    const val PREF_CHANNEL = "channel"
    const val REQUEST_code = 100
    const val Extra_WebUrl = "extra_web_url"
    const val Extra_Title = "extra_title"

    /** Filled once by CommonUtils.getUA(). */
    var USER_AGENT = ""
}
