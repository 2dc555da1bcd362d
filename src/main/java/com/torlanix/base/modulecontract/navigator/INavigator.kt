package com.torlanix.base.modulecontract.navigator

import android.content.Context

/** Opens one resolved destination. */
fun interface INavigator {
    fun navigate(context: Context?)
}
