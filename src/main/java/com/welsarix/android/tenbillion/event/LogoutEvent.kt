package com.welsarix.android.tenbillion.event

//退出登录
object LogoutEvent
