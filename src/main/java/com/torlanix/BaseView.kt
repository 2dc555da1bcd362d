package com.torlanix

/** A view of the MVP screens; it receives its presenter after both are built. */
interface BaseView<T> {
    fun setPresenter(presenter: T)
}
