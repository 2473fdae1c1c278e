/*
 * Builds BaseLayout's placeholder views in a plain AppCompatActivity wrapped in an AnkoContext and
 * reads them back by id. It checks the error view's network image, its message and its visible
 * refresh button, then emptyView with and without its button.
 */
package com.welsarix.android.tenbillion.layout

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welsarix.android.tenbillion.R
import org.jetbrains.anko.AnkoContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseLayoutTest {
    @Test
    fun placeholdersShowImageMessageAndOptionalButton() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The activity serves as both the context and the owner, as a screen building its own
        // views would pass them.
        val context = AnkoContext.create(activity, activity)
        val error = BaseLayout.errorView(context)
        assertEquals(R.mipmap.ic_net_error, shadowOf(error.findViewById<ImageView>(R.id.image).drawable).createdFromResId)
        assertEquals(activity.getString(R.string.error_net), error.findViewById<TextView>(R.id.title).text.toString())
        val refresh = error.findViewById<TextView>(R.id.button)
        assertEquals(View.VISIBLE, refresh.visibility)
        assertEquals(activity.getString(R.string.refresh), refresh.text.toString())

        var clicked = false
        // Here true, a label and a trailing lambda give a visible button whose click runs that
        // lambda.
        val empty = BaseLayout.emptyView(context, R.mipmap.ic_launcher, R.string.loading, true, R.string.define) { clicked = true }
        empty.findViewById<View>(R.id.button).performClick()
        assertTrue(clicked)
        // Without the flag the button still exists but is GONE, so findViewById does not return
        // null.
        assertEquals(View.GONE, BaseLayout.emptyView(context, R.mipmap.ic_launcher, R.string.loading)
                .findViewById<View>(R.id.button).visibility)
    }
}
