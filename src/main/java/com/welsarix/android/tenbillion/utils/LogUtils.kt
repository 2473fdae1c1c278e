package com.welsarix.android.tenbillion.utils

/**
 * Calls to e have no effect, and the message is dropped.
 */
object LogUtils {
    fun e(message: String?){
    }
}
