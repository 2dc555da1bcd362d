/*
 * Logs the page's "pageViewed" event, which is of the TriggerApp kind. The receiver parses the
 * JSON text itself and writes the result to the Android log under the tag PageViewed.
 */
package com.torlanix.web.nywebview.jsireceiver.track

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.jsievent.JsiMethod

/** The page reports that it was viewed (its name and URL); the view is logged. */
class PageViewedReceiver : JsiEventReceiver<JsonObject> {
    override val eventName: String = "pageViewed"
    override val method: JsiMethod = JsiMethod.TriggerApp

    /**
     * Text that is not valid JSON, or JSON that is not an object (an array, say), yields null
     * instead of throwing.
     */
    override fun parse(json: String): JsonObject? = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull()

    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        // A null payload logs as {}, so an entry is still written when parsing failed.
        Log.i("PageViewed", data?.toString() ?: "{}")
        return null
    }
}
