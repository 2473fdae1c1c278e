/*
 * Base64-encodes a string's UTF-8 bytes on one line, and preference keys are stored in that
 * encoded form.
 */
package com.welsarix.android.tenbillion.utils

import android.util.Base64

/** 编码工具 */
object EncryptUtil {
    fun encryptBASE64(text: String): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    /** The key under which a preference is stored. */
    fun encryptPref(key: String): String = encryptBASE64(key)
}
