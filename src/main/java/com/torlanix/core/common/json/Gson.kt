package com.torlanix.core.common.json

import com.google.gson.Gson

private val sharedGson: Gson = Gson()

/** The one shared Gson; Java reads it as GsonKt.getGson(). */
fun getGson(): Gson = sharedGson
