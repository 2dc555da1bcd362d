package com.torlanix.data.model.salepage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The sale page's option for a regular (subscription) order; [name] is the server's text. */
@Parcelize
data class RegularOrderOption(val name: String) : Parcelable {
    companion object {
        /** A missing option yields null. */
        @JvmStatic
        fun from(value: String?): RegularOrderOption? = value?.let { RegularOrderOption(it) }
    }
}
