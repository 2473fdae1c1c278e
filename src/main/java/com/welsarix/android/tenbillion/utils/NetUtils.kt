/*
 * Keeps the server base URL in shared preferences and offers a dialog that switches it at runtime.
 * BASE_SERVICES reads and writes the preference on each access, while REGISTER_SERVICES is built
 * from it once, when the object is first used.
 */
package com.welsarix.android.tenbillion.utils

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.Toast

import com.welsarix.android.tenbillion.App
import com.welsarix.android.tenbillion.R

/** 网络请求 辅助类 */
object NetUtils {

    /**
     * Each read goes to SharedPreferences under debugUrl and falls back to the built-in default. A
     * write saves asynchronously through apply and toasts the new value.
     */
    var BASE_SERVICES: String?  //更换正式环境
        get() = App.sharedPreferences().getString("debugUrl", "https://www.app.example")
        set(value) = App.sharedPreferences().edit().putString("debugUrl", value).apply().also { CommonUtils.toast(value) }

    /**
     * Computed once when the object is initialized, so later changes to BASE_SERVICES do not
     * update it.
     */
    var REGISTER_SERVICES = BASE_SERVICES + "sm/user_agreement"


    /** 设置测试Url */
    fun showDebugUrlSelect(context: Context) {
        val servers = arrayOf<CharSequence>("https://api-prod.example","http://stage.internal.example","http://192.168.1.39:8001", "http://192.168.7.169:29010", "http://192.168.7.7:29010", "输入")
        AlertDialog.Builder(context).setTitle("ok").setIcon(R.mipmap.ic_launcher).setItems(servers) { _, i ->
            if (i == servers.size - 1) {
                val text = EditText(context)
                AlertDialog.Builder(context).setTitle("Server")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(text).setNegativeButton("Cancel", null).run {
                    text.setText("http://")
                    setPositiveButton("Ok") { _, _ -> BASE_SERVICES = text.text.toString()+"/zxb/" }
                    show()
                }
            } else BASE_SERVICES = servers[i].toString()+"/zxb/"
        }.show()
        // Runs right after the list opens and before any choice is made, so it shows the URL
        // stored at that moment.
        Toast.makeText(context, BASE_SERVICES, Toast.LENGTH_SHORT).show()
    }
}
