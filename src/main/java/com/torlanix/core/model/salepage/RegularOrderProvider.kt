package com.torlanix.core.model.salepage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Who runs a regular (subscription) order of a sale page; [name] is the server's text. */
@Parcelize
data class RegularOrderProvider(val name: String) : Parcelable, java.io.Serializable {
    companion object {
        /** A missing provider yields null. */
        @JvmStatic
        fun from(value: String?): RegularOrderProvider? = value?.let { RegularOrderProvider(it) }
    }
}
