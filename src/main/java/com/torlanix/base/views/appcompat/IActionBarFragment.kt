package com.torlanix.base.views.appcompat

import androidx.annotation.StringRes

/** A screen whose action bar shows a title set through these calls. */
interface IActionBarFragment {
    fun setActionBarTitle(title: String)

    fun setActionBarTitleResource(@StringRes titleId: Int)
}
