/*
 * Shows store stock results for the SKU and city passed in route arguments. The view model is
 * fetched at activity scope and told to load results in onCreate. The Compose page then renders
 * the view model's list, tips and loading flags, sends load-more requests back to it, and opens a
 * store detail page on item taps. When the error flag turns true, a system-busy dialog appears,
 * and its negative button closes the host activity.
 */
package com.torlanix.storestock.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.torlanix.R
import com.torlanix.base.router.args.StoreStockQueryResultFragmentArg
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.dialog.showConfirmDialog
import com.torlanix.data.model.storestock.StoreStockItemData
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.storestock.result.view.StoreStockQueryResultPage
import com.torlanix.theme.setThemedContent
import com.torlanix.utils.ActivityNavUtils

class StoreStockQueryResultFragment : ActionBarFragment() {
    /**
     * activityViewModels scopes the view model to the host activity, so the factory runs only when
     * that activity has no instance yet, and a recreated fragment gets the same view model with
     * its loaded data.
     */
    private val viewModelLazy: StoreStockQueryResultViewModel by activityViewModels {
        createViewModelFactory()
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return StoreStockQueryResultViewModelFactory(StoreStockQueryResultRepo())
    }

    /**
     * Route arguments are parsed lazily from the fragment's arguments bundle on first access.
     */
    private val routeArgsLazy = RouteArgsLazy(StoreStockQueryResultFragmentArg::class) { arguments }
    val routeArgs get() = routeArgsLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetching in onCreate rather than onCreateView means recreating only the view, as on
        // return from the back stack, does not trigger another fetch.
        viewModel.fetchStoreStockResult(
            skuId = routeArgs.skuId,
            cityId = routeArgs.cityId,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The title is set before the compose view is built.
        torlanixTitle = getString(R.string.store_stock_query_title)

        return ComposeView(requireContext()).apply {
            setThemedContent {
                val viewModel = viewModel

                StoreStockQueryResultPage(
                    storeStockList = viewModel.stockList.value,
                    tips = viewModel.content.value,
                    onStoreItemClicked = { navToStoreDetailPage(it) },
                    isLoading = viewModel.loading.value,
                    isLoadingMore = viewModel.loadingMore.value,
                    onLoadMore = viewModel::loadMoreStoreStock,
                )

                val hasError = viewModel.hasError.value
                // Keyed on hasError, the effect reruns only when the flag changes, so the dialog
                // shows once per change to true rather than on every recomposition, including at
                // first composition if the flag is already true.
                LaunchedEffect(hasError) {
                    if (hasError) {
                        showSystemBusyDialog()
                    }
                }
            }
        }
    }

    private fun navToStoreDetailPage(data: StoreStockItemData) {
        ActivityNavUtils.toStoreDetail(data.storeId)
            .navigate(activity)
    }

    /**
     * The first read of this accessor creates or looks up the activity-scoped view model.
     */
    val viewModel: StoreStockQueryResultViewModel
        get() = viewModelLazy

    /**
     * The positive button adds no action of its own, while the negative button finishes the whole
     * host activity.
     */
    private fun showSystemBusyDialog() {
        requireContext().showConfirmDialog(
            message = requireContext().getString(R.string.alert_system_busy),
            onPositive = { _, _ -> },
            negativeBtn = requireContext().getString(R.string.hiddenpage_turn_back_dialog_button),
            onNegative = { _, _ -> activity?.finish() },
        )
    }

}
