// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: only the calls that this
// app makes; the handler runs on the click itself, as its callers need no coroutine.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (View?) -> Unit) = setOnClickListener(handler)
