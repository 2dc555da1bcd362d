package com.torlanix.core.common.json

import com.google.gson.Gson

/** The one shared Gson; Java reads it as GsonKt.getGson(). */
val gson: Gson = Gson()
