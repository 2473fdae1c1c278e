// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: only the calls that this
// app makes.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

object AnkoInternals {
    /**
     * This wraps even a context already in this theme, which Anko returns as it is.
     */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context = if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    /** Adds [view] to [ctx] when that is a view manager; any other context leaves the view free. */
    fun addView(ctx: Context, view: View) {
        (ctx as? ViewManager)?.addView(view, view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
