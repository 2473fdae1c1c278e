// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: only the calls that this
// app makes.
package org.jetbrains.anko.appcompat.v7

import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import org.jetbrains.anko.addChild

/**
 * Unlike Anko's toolbar, this takes no theme, and its init receiver is the plain Toolbar.
 */
fun ViewGroup.toolbar(init: Toolbar.() -> Unit = {}) = addChild(Toolbar(context), init)
