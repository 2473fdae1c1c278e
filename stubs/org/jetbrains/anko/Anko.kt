// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: only the calls that this
// app makes, building plain Android views.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

/** A layout built here: its children size themselves with lparams once they are added. */
interface AnkoLayout {
    /**
     * This edits the view's current LayoutParams, so the view must already be in a layout. Anko's
     * lparams makes fresh params of the layout's type and so also works before the view is added.
     */
    fun <T : View> T.lparams(width: Int, height: Int): T = apply {
        layoutParams = layoutParams.also { it.width = width; it.height = height }
    }
}

class _FrameLayout(ctx: Context) : FrameLayout(ctx), AnkoLayout
class _LinearLayout(ctx: Context) : LinearLayout(ctx), AnkoLayout

/** Adds [view] to this layout, with this layout's default LayoutParams, after [init] has run on it. */
fun <T : View> ViewGroup.addChild(view: T, init: T.() -> Unit): T = view.apply(init).also { addView(it) }

fun Activity.frameLayout(init: _FrameLayout.() -> Unit) = _FrameLayout(this).apply(init).also { setContentView(it) }
fun Activity.linearLayout(init: _LinearLayout.() -> Unit) = _LinearLayout(this).apply(init).also { setContentView(it) }
fun ViewGroup.frameLayout(init: _FrameLayout.() -> Unit) = addChild(_FrameLayout(context), init)
fun ViewGroup.webView(init: WebView.() -> Unit = {}) = addChild(WebView(context), init)
fun ViewGroup.imageView(init: ImageView.() -> Unit) = addChild(ImageView(context), init)
fun ViewGroup.textView(init: TextView.() -> Unit) = addChild(TextView(context), init)

fun View.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** Resource setters; a view can't tell which resource it was given, so reading one fails. */
private fun unreadable(): Nothing = throw UnsupportedOperationException("set-only property")

var View.backgroundResource: Int
    get() = unreadable()
    set(id) = setBackgroundResource(id)
var View.backgroundColorResource: Int
    get() = unreadable()
    set(id) = setBackgroundColor(context.getColor(id))
var ImageView.imageResource: Int
    get() = unreadable()
    set(id) = setImageResource(id)
var TextView.textResource: Int
    get() = unreadable()
    set(id) = setText(id)
var TextView.textColorResource: Int
    get() = unreadable()
    set(id) = setTextColor(context.getColor(id))

@JvmName("setTextFromResource")
fun TextView.setTextResource(id: Int) = setText(id)

/** Ties the views built for a screen to its context and to the [owner] that built them. */
class AnkoContext<out T>(val ctx: Context, val owner: T) {
    companion object {
        fun <T> create(ctx: Context, owner: T) = AnkoContext(ctx, owner)
    }
}

/**
 * Extras take only String values, while Anko's accepts any supported type.
 */
inline fun <reified T : Activity> Context.startActivity(vararg extras: Pair<String, String?>) {
    startActivity(Intent(this, T::class.java).apply { extras.forEach { (key, value) -> putExtra(key, value) } })
}

class AlertBuilder(private val ctx: Context) {
    var customView: View? = null

    /**
     * Only the custom view reaches the dialog, whereas Anko's builder also carries a title, a
     * message and buttons.
     */
    fun build(): DialogInterface = AlertDialog.Builder(ctx).setView(customView).create()
}

fun Context.alert(init: AlertBuilder.() -> Unit) = AlertBuilder(this).apply(init)
