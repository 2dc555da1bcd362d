package com.torlanix.shopapp

import android.graphics.Color
import com.google.android.material.snackbar.Snackbar

/** The app's snackbar look: dark grey with the action in the shop's link blue. */
fun setSnackbarStyle(snackbar: Snackbar) {
    snackbar.view.setBackgroundColor(Color.parseColor("#E6333333"))
    snackbar.setActionTextColor(Color.parseColor("#FF428BCA"))
}
