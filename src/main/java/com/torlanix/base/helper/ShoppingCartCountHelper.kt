package com.torlanix.base.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.dataOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The number of items in the cart, for the cart badges. */
object ShoppingCartCountHelper {
    private val count = MutableLiveData(0)

    val shoppingCartCount: LiveData<Int> get() = count

    /** Asks the server for the count; onRefreshed runs after the badge has the answer. */
    fun refreshCount(onRefreshed: (() -> Unit)?) {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { WebApiClient.getShoppingCartCount(NyConfigV2.getShopId()).dataOrThrow()?.asInt ?: 0 }
                .onSuccess { count.value = it }
            onRefreshed?.invoke()
        }
    }

    /** Sets the badge to a count already known (e.g. just answered by the server). */
    fun updateCount(count: Int) {
        this.count.value = count
    }
}
