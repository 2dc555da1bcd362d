package com.torlanix.base.router.args

import android.os.Bundle

/** Arguments of the order detail web page: its [url]. */
data class MyTradesDetailFragmentArgs(val url: String) {
    fun toBundle(): Bundle = Bundle().apply { putString("com.torlanix.extra.url", url) }
}
