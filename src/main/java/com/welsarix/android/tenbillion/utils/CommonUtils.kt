/*
 * Groups stateless helpers used across the app: toasts, format checks on phone, password and code
 * strings, network and screen queries, keyboard hiding, and dialog builders. The toast overloads
 * without a context, and dip2px, read App.instance, so the application must be set up before they
 * run. getUA is the one helper that keeps state, caching its result in FiledMark.USER_AGENT.
 * getLoading builds a dialog that callers then pass to showLoading and hideLoading, and backDialog
 * returns a dialog that has not been shown.
 */
package com.welsarix.android.tenbillion.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.welsarix.android.tenbillion.App
import com.welsarix.android.tenbillion.FiledMark
import com.welsarix.android.tenbillion.R

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.setTextResource

/** 工具类 */
object CommonUtils{

    private val ANDROID_RESOURCE = "android.resource://"
    private val FOREWARD_SLASH = "/"

    /** 提示用户toast */
    @Suppress("unused")
    fun toast(id: Int) {
        // Needs App.instance to be set, because the !! throws if it is null.
        toast(App.instance!!.baseContext, id)
    }

    /** 提示用户toast */
    fun toast(s: String?) {
        toast(App.instance!!.baseContext, s)
    }

    fun toast(context: Context, s: String?) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    fun toast(s: String?, exceptionMsg: String?) {
        toast(s)
    }

    fun toast(id: Int, exceptionMsg: String?) {
        // Resolves the string resource first, then goes through the String overload.
        toast(App.instance!!.baseContext.getString(id), exceptionMsg)
    }

    fun toast(cxt: Context, id: Int) {
        Toast.makeText(cxt, id, Toast.LENGTH_SHORT).show()
    }

    //隐藏手机号中间四位
    fun getPhoneShow(phone: String?): String =
            if (TextUtils.isEmpty(phone)) "" else phone!!.replace("(?<=\\d{3})\\d(?=\\d{4})".toRegex(), "*")

    //隐藏证件号前四位和后四位之间的数字
    fun getIdShow(id: String?): String =
            if (TextUtils.isEmpty(id)) "" else id!!.replace("(?<=\\d{4})\\d(?=\\d{4})".toRegex(), "*")

    /** 验证是不是手机号 */
    fun isMobile(strMobile: String): Boolean {
        // Accepts exactly 11 digits whose first two are 13 to 19. For example, 15012345678
        // matches, but 12012345678 and any ten-digit input do not.
        val pattern = "^(13|14|15|16|17|18|19)[0-9]{9}$"
        return strMobile.matches(pattern.toRegex())
    }

    /** 验证密码是否合法 */
    fun isPassWord(password: String) = if (password.length in 6..19) true else false

    /** 验证验证码是不是6位 */
    fun isCode(code: String) = if (code.length == 6) true else false

    /**
     * activeNetworkInfo is null when no network is active, which gives false. A network that
     * exists but is not connected also gives false.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION", "unused")
    fun isOnline(context: Context): Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /** 改变资讯内容样式 */
    fun setProtocolString(textView: TextView, content: String) {
        val textContent = SpannableString(content)
        // Colors the whole text T3 first, and the next span then marks the first 《…》 pair in T4.
        textContent.setSpan(ForegroundColorSpan(textView.context.resources.getColor(R.color.T3)), 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The end is the index of 》 plus one, so the closing bracket is included. In 同意《用户协议》 the
        // span runs from 2 to 8.
        textContent.setSpan(ForegroundColorSpan(textView.context.resources.getColor(R.color.T4)), content.indexOf("《"), content.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = textContent
    }

    fun getUA(): String? {
        // Builds the agent only while the cached value is empty, so later calls return the stored
        // string without formatting or encoding it again.
        if (TextUtils.isEmpty(FiledMark.USER_AGENT)) {
            try {
                FiledMark.USER_AGENT = String.format("%s/%s (Linux; Android %s; %s-%s/%s Build/%s/%s/%s)",
                        "dxm", 1, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, Build.DEVICE,
                        Build.ID, Build.HOST, Build.TIME)
                // Stores the URL-encoded form, so spaces become + and slashes become %2F. The
                // guard above keeps an already encoded value from being encoded twice.
                FiledMark.USER_AGENT = URLEncoder.encode(FiledMark.USER_AGENT, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }
        return FiledMark.USER_AGENT
    }

    fun dip2px(dipValue: Float): Float {

        val res = App.instance!!.applicationContext.resources
        val scale = res.displayMetrics.density
        // Adds 0.5 after scaling. For example, 10 dp at density 2.0 gives 20.5, so truncating the
        // result to an integer rounds to the nearest pixel.
        return dipValue * scale + 0.5f
    }

    //得到屏幕的高度
    fun getDisplayHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        return display.height
    }

    //得到屏幕的宽度
    fun getDisplayWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        return display.width
    }

    fun resourceIdToUrl(resourceId: Int): String {
        return ANDROID_RESOURCE + App.instance?.packageName + FOREWARD_SLASH + resourceId
    }

    fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager //如果开启
        if (imm.isActive) {
            // Only an Activity with a focused view supplies a window token. For any other context
            // the token passed is null.
            imm.hideSoftInputFromWindow((context as? Activity)?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Uses the view's own window token, so unlike the overload above it needs no Activity or
     * focused view.
     */
    fun hideKeyboard(view: View, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager //如果开启
        imm.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS)
        //强制隐藏键盘
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** 得到 progressDialog */
    fun getLoading(context: Context): Dialog {
        val alertDialog: Dialog
        // The Anko alert body inflates the progress_dialog layout, fills its message view with the
        // loading string and installs it as the custom view. build() turns it into a Dialog
        // without showing it.
        alertDialog = context.alert {
            (AnkoInternals.wrapContextIfNeeded(context, 0).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.progress_dialog, null).apply {
                AnkoInternals.addView(context, this)
                findViewById<TextView>(R.id.message).setTextResource(R.string.loading)
                customView = this
            }
        }.build() as Dialog
        // Not cancelable, so the back key or an outside tap does not dismiss it. Callers close it
        // through hideLoading.
        alertDialog.setCancelable(false)
        return alertDialog
    }

    /** 展示Progress Dialog */
    fun showLoading(loading: Dialog?) {
        // Null-safe, so callers may pass a dialog that was never created.
        loading?.show()
    }

    /** 关闭Progress Dialog */
    fun hideLoading(loading: Dialog?) {
        loading?.cancel()
    }

    /** 返回按钮的提示*/
    fun backDialog(context: Context, activity: Activity): Dialog {
        // The confirm button finishes the given activity, while the cancel button has no listener
        // and just closes the dialog. The dialog is returned unshown.
        return AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(R.string.ask_exit).setPositiveButton(R.string.define) { _, _ ->
            activity.finish()
        }.setNegativeButton(R.string.cancel, null).create()
    }
}
