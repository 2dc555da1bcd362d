package com.torlanix.cpdl

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** The outcome of decoding a CPDL string: the deep link, or why there is none. */
sealed class CpdlResult {
    class Success(private val data: String) : CpdlResult() {
        fun getData(): String = data
    }

    class Error(private val message: String) : CpdlResult() {
        fun getMessage(): String = message
    }
}

/**
 * Decodes the CPDL string a deferred install carries into the shop link it points at. getPixel and
 * getSize describe the screen, which the deferrer API matches against the device that clicked.
 */
class CpdlManager(private val context: Context) {

    /** Decodes off the main thread; the callback comes on the main thread once the decode is done. */
    fun processCpdl(cpdl: String, callback: (CpdlResult) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.Default) {
                val url = CpdlDecoder().decode(cpdl)
                when {
                    url.isNullOrEmpty() -> CpdlResult.Error("not a CPDL string: $cpdl")
                    isBlockedCpdlUrl(url) -> CpdlResult.Error("blocked link: $url")
                    else -> CpdlResult.Success(url)
                }
            }
            callback(result)
        }
    }

    /** Screen size in pixels, "width x height", e.g. "1080x2400". */
    fun getPixel(): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    /** Screen diagonal in inches, to one decimal, e.g. "6.1". */
    fun getSize(): String {
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels / metrics.xdpi
        val height = metrics.heightPixels / metrics.ydpi
        return ((sqrt(width * width + height * height) * 10).roundToInt() / 10.0).toString()
    }
}

/** The CPDL string of a Play install referrer ("...&cpdl=<string>"), or null when it has none. */
fun parseCpdlParam(referrerUrl: String): String? =
    referrerUrl.split("&").map { it.split("=", limit = 2) }
        .firstOrNull { it.size == 2 && it[0] == "cpdl" && it[1].isNotEmpty() }?.get(1)
