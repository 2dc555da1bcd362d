package com.torlanix.shopapp

import com.google.android.material.snackbar.Snackbar

/** A tab page's snackbar and whether it is now showing, so the home can lift its toolbox above it. */
class SnackbarWrapper(private val snackbar: Snackbar, private val showing: Boolean) {
    fun isShowing(): Boolean = showing

    fun getSnackbar(): Snackbar = snackbar
}
