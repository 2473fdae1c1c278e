/*
 * Builds full-screen placeholder views with Anko: an image, a message and an optional button,
 * placed in a ConstraintLayout. errorView fills emptyView with network-error resources and a
 * visible refresh button. That button posts RefreshEvent on the default EventBus, so any
 * subscriber to that event does the reload. Each child gets a fixed id, and the constraint set
 * positions the children by those ids.
 */
package com.welsarix.android.tenbillion.layout

import android.arch.lifecycle.LifecycleOwner
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.welsarix.android.tenbillion.R
import com.welsarix.android.tenbillion.event.RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

object BaseLayout {

    /**
     * 错误的view
     */
    fun errorView(activity: AnkoContext<LifecycleOwner>): ViewGroup = emptyView(activity,
            R.mipmap.ic_net_error, R.string.error_net, true, R.string.refresh) { EventBus.getDefault().post(RefreshEvent) }

    /**
     * 空白的view
     */
    fun emptyView(activity: AnkoContext<LifecycleOwner>, @DrawableRes img: Int, @StringRes message: Int,
                  needRefresh: Boolean = false, @StringRes button: Int = R.string.refresh,
                  buttonClick: () -> Unit = {}): ViewGroup = activity.constraintLayout {
        backgroundColorResource = R.color.BG1

        imageView {
            // The id is required because applyConstraintSet refers to children only by id.
            id = R.id.image
            imageResource = img
        }.lparams(wrapContent, wrapContent)

        textView {
            id = R.id.title
            textResource = message
            textSize = 14f
            textColorResource = R.color.T4
            gravity = Gravity.CENTER
        }.lparams(wrapContent, wrapContent)

        textView {
            // GONE drops the button from layout; only the button's own top is tied to the title,
            // so hiding it moves nothing else.
            visibility = if (needRefresh) View.VISIBLE else View.GONE
            id = R.id.button
            textResource = button
            gravity = Gravity.CENTER
            textColorResource = R.color.T4
            backgroundResource = R.drawable.bg_corner_t4
            // Runs the caller's lambda on each tap; the default lambda does nothing, so a visible
            // button with no handler is inert.
            onClick { buttonClick() }
        }.lparams(dip(110), dip(32))

        // This comes after the children are added, since the connections name their ids.
        applyConstraintSet {
            connect(R.id.image, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.image, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(R.id.image, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dip(110))

            connect(R.id.title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // The title's offset is measured from the parent top, not from the image, so its
            // position does not depend on the image height.
            connect(R.id.title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dip(204))

            connect(R.id.button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.button, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(R.id.button, ConstraintSet.TOP, R.id.title, ConstraintSet.BOTTOM, dip(25))
        }
        // A clickable root consumes taps, so touches on the placeholder don't reach views beneath
        // it.
        isClickable = true
    }
}
