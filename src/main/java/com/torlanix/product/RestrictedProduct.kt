package com.torlanix.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Restricted (age-limited) sale pages show their pictures only once the shopper has confirmed the
 * restriction; product lists watch the confirmation to redraw their cards.
 */
object RestrictedProduct {
    private val confirmed = MutableLiveData(false)

    /** The shopper's confirmation; it changes when they confirm. */
    @JvmStatic
    fun getRestrictedChangedLiveData(): LiveData<Boolean> = confirmed
}
