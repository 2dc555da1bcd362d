package com.torlanix.utils

import android.net.Uri

/** One kind of link an incoming intent may carry; true when this handler took care of it. */
fun interface IntentUrlHandler {
    fun handle(uri: Uri): Boolean
}
