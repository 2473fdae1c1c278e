package com.welsarix.android.tenbillion.event

//刷新
object RefreshEvent
