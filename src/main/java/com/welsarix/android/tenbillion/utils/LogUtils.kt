/*
 * Writes error-level logs under one fixed tag, and a null message prints as null.
 */
package com.welsarix.android.tenbillion.utils

import android.util.Log

object LogUtils {
    fun e(message: String?){
        Log.e("tenbillion", message.toString())
    }
}
