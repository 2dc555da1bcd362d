/*
 * Builds the Compose screen for store stock results. The main list shows stores grouped under city
 * headers, and an empty state appears when there are none. StoreStockItemsContent groups the
 * incoming data by city and shows the optional description, then renders either
 * StoreStockEmptyContent or a LazyColumn of StoreCityHeader and StoreStockItem rows. It also
 * watches the list's scroll position and calls onLoadMore when the user nears the end, until
 * isLoadFinished becomes true.
 */
package com.torlanix.storestock.result.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torlanix.R
import com.torlanix.base.compose.clickableWithoutIndication
import com.torlanix.base.compose.dpToSp
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.storestock.StoreStockItemData

@Composable
fun StoreCityHeader(cityName: String) {
    Text(
        text = cityName,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        color = colorResource(com.torlanix.module.base.R.color.cms_text_default_color),
        fontWeight = FontWeight.Medium,
        fontSize = 16.dp.dpToSp(),
    )
}

@Composable
fun StoreStockEmptyContent() {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(R.drawable.no_location), contentDescription = "EmptyImage")
        // The message depends on a config flag: the all-stores-out-of-stock text when it is
        // enabled, otherwise the generic no-result text.
        Text(stringResource(id = if (NyConfigV2.isAllStoreOutOfStockHintEnabled()) R.string.all_store_out_of_stock else R.string.store_stock_no_result), modifier = Modifier.padding(top = 6.dp))
    }
}

@Composable
fun StoreStockItem(
    storeName: String,
    storeState: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .padding(vertical = 10.dp)
            .fillMaxWidth()
            .clickableWithoutIndication { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = storeName,
            modifier = Modifier.weight(1f, fill = false), fontSize = 15.dp.dpToSp(),
            color = Color(0xFF0279FF)
        )
        Text(
            text = storeState, modifier = Modifier
                .widthIn(max = 160.dp)
                .padding(start = 6.dp),
            color = colorResource(com.torlanix.module.base.R.color.cms_text_default_color),
            fontSize = 15.dp.dpToSp(),
            textAlign = TextAlign.End
        )
    }
}

@Composable
fun StoreStockItemsContent(
    data: List<StoreStockItemData>,
    description: String,
    onItemClick: (StoreStockItemData) -> Unit,
    isLoadFinished: Boolean = false,
    onLoadMore: (() -> Unit)? = {},
) {
    val state = rememberLazyListState()
    // Keyed on isLoadFinished because the derived lambda captures that flag, so a new value must
    // rebuild it. Example: with 10 items and last visible index 7, the count is 8, and 8 > 10 - 3
    // is true, so loading is requested.
    val shouldLoadMore by remember(isLoadFinished) {
        derivedStateOf {
            val layoutInfo = state.layoutInfo
            val totalItemsNumber = layoutInfo.totalItemsCount
            // Adding 1 turns the zero-based index into a count of items reached. With nothing laid
            // out this gives 1.
            val lastVisibleItemIndex = (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) + 1

            // totalItemsCount counts city headers and the footer too, not only stores.
            !isLoadFinished && totalItemsNumber > 0 && lastVisibleItemIndex > (totalItemsNumber - 3)
        }
    }

    // The effect restarts only when shouldLoadMore changes value. So onLoadMore fires once per
    // false-to-true change, not on every scroll frame while the list stays near the end.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            onLoadMore?.invoke()
        }
    }

    // groupBy keeps cities in order of first appearance and keeps the store order within each
    // city. It is recomputed only when data changes.
    val groupStoreItemDataList = remember(data) {
        data.groupBy {
            it.cityName
        }
    }

    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        if (description.isNotBlank()) {
            Text(
                text = description,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp)
            )
        }

        if (data.isEmpty()) {
            StoreStockEmptyContent()
        } else {
            LazyColumn(
                state = state
            ) {
                groupStoreItemDataList.forEach { (cityName, storeList) ->
                    if (!cityName.isNullOrBlank()) {
                        // The prefix keeps header keys apart from store keys. Every storeId must
                        // be unique across the whole list, because LazyColumn rejects duplicate
                        // keys.
                        item(key = "city_header_$cityName") {
                            StoreCityHeader(cityName)
                        }
                    }

                    items(
                        storeList,
                        key = { it.storeId },
                    ) { item ->
                        StoreStockItem(item.storeName, item.stockState) {
                            onItemClick(item)
                        }
                    }
                }

                // Footer item appended once loading has finished
                if (isLoadFinished) {
                    // The empty footer adds one to totalItemsCount.
                    item {
                    }
                }
            }
        }
    }
}
