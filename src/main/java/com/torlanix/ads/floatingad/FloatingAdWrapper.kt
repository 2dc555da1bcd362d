package com.torlanix.ads.floatingad

import com.torlanix.ads.google.data.NyGoogleAdItem

/** The floating Google Ad Manager ad on the home page. */
data class FloatingAdWrapper(val googleAdItem: NyGoogleAdItem)
