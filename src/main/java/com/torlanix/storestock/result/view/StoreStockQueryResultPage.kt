/*
 * Shows the result screen. While isLoading is true, only a centred spinner shows. After that,
 * StoreStockItemsContent shows the stores under the tips text and passes item taps and load-more
 * requests back to the caller.
 */
package com.torlanix.storestock.result.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.torlanix.data.model.storestock.StoreStockItemData

/** The result screen: a spinner while the first query runs, then the stores (or the empty state) under the tips. */
@Composable
fun StoreStockQueryResultPage(
    storeStockList: List<StoreStockItemData>,
    tips: String,
    onStoreItemClicked: (StoreStockItemData) -> Unit,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    onLoadMore: () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // The list is not composed while the first load runs, so it starts fresh once isLoading
        // turns false.
        if (isLoading) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        } else {
            StoreStockItemsContent(
                data = storeStockList,
                description = tips,
                onItemClick = onStoreItemClicked,
                isLoadFinished = isLoadingMore,
                onLoadMore = onLoadMore,
            )
        }
    }
}
