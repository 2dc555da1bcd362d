/*
 * Gson-mapped reply whose shouldOverride flag is nullable, so a missing field reads as null.
 */
package com.torlanix.core.web.jstask

import com.google.gson.annotations.SerializedName

data class BackPressedResult(
    @SerializedName("shouldOverride")
    val shouldOverride: Boolean?,
)
