/*
 * Receives the dialog's positive and negative button taps, one method each.
 */
package com.torlanix.base.screenshotdetect

interface OnBtnClickListener {
    fun onPositiveClick()
    fun onNegativeClick()
}
