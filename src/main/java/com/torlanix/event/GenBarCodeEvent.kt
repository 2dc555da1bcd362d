package com.torlanix.event

import android.graphics.Bitmap

/** A barcode picture of [input] is ready (posted on EventBus). */
class GenBarCodeEvent(val input: String?, val bitmap: Bitmap?)
