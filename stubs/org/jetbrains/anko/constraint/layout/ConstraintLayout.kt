// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: only the calls that this
// app makes.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLayout

class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx), AnkoLayout

/** Builds a ConstraintLayout in [AnkoContext.ctx]; the caller decides where it goes. */
fun AnkoContext<*>.constraintLayout(init: _ConstraintLayout.() -> Unit): ConstraintLayout = _ConstraintLayout(ctx).apply(init)

/** Applies the connections made in [init] to this layout's children, found by their ids. */
fun ConstraintLayout.applyConstraintSet(init: ConstraintSet.() -> Unit) {
    ConstraintSet().apply { clone(this@applyConstraintSet); init(); applyTo(this@applyConstraintSet) }
}
