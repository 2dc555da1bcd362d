/*
 * The store stock query form: it shows the sale page's title and one chip for each SKU, and lets
 * the user pick one. The picked SKU id lives in saveable Compose state. The button turns that id
 * into navigation to the result page for all cities. If nothing is picked, the button shows a
 * prompt.
 */
package com.torlanix.storestock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.torlanix.R
import com.torlanix.base.router.args.StoreStockQueryFragmentArg
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.sku.productskuoption.ProductSkuOptionWrapper
import com.torlanix.product.sku.viewmodel.optionparser.ProductSkuOptionGroup
import com.torlanix.storestock.view.ProductSkuOptionChipGroup
import com.torlanix.storestock.view.QueryStoreStockListButton
import com.torlanix.theme.setThemedContent

/**
 * The store stock query form of a sale page: pick one of its specs (a page with one spec has it
 * picked), then the button opens the stores holding it in all cities.
 */
class StoreStockQueryFragment : ActionBarFragment() {
    /**
     * Read lazily from the fragment's arguments, the first time it is used.
     */
    private val routeArgs by RouteArgsLazy(StoreStockQueryFragmentArg::class) { arguments }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        torlanixTitle = getString(R.string.store_stock_query_title)
        val skus = routeArgs.skuDataList
        return ComposeView(requireContext()).apply {
            setThemedContent {
                // With exactly one SKU it is picked from the start; with none or several,
                // singleOrNull gives null and nothing is picked. rememberSaveable keeps the pick
                // when the activity is recreated.
                var selected by rememberSaveable { mutableStateOf(skus.singleOrNull()?.saleProductSKUId) }
                Column(Modifier.fillMaxSize()) {
                    Column(Modifier.weight(1f).padding(16.dp)) {
                        Text(routeArgs.title, style = MaterialTheme.typography.titleMedium)
                        Text(getString(R.string.store_stock_query_choose_spec), Modifier.padding(vertical = 8.dp))
                        // The chips are rebuilt on each recomposition, and a chip is marked when
                        // its SKU id equals the pick. A tap finds the SKU whose propertyNameSet
                        // equals the chip's title, so the titles must match those names; if two
                        // SKUs share a name, the first one wins.
                        ProductSkuOptionChipGroup(
                            optionGroup = ProductSkuOptionGroup(skus.map { ProductSkuOptionWrapper(it.propertyNameSet, it.saleProductSKUId == selected) }),
                            rectangle = false,
                            onSkuChipClick = { chip -> selected = skus.first { it.propertyNameSet == chip.getTitle() }.saleProductSKUId },
                        )
                    }
                    QueryStoreStockListButton(rectangle = false) {
                        // Copied into a local so the null check holds for the navigate call.
                        val skuId = selected
                        if (skuId == null) {
                            // The toast reuses the "choose a spec" prompt shown above the chips.
                            Toast.makeText(context, R.string.store_stock_query_choose_spec, Toast.LENGTH_SHORT).show()
                        } else {
                            // ALL_CITIES (-99) asks for stores in every city.
                            NyRouteDestinations.toStoreStockQueryResult(skuId, ALL_CITIES).navigate(activity)
                        }
                    }
                }
            }
        }
    }

    private companion object {
        /** The result page's city id for every city. */
        const val ALL_CITIES = -99
    }
}
