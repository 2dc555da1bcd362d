/*
 * Lists a shop's stores as plain text rows built in code. The view is a scroll view around one
 * vertical linear layout. Once the view exists, a coroutine tied to the view's lifecycle fetches
 * the stores and adds one padded, clickable TextView for each.
 */
package com.torlanix.o2o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.ui.UnitConverter
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.launch

/**
 * The shop's store (location) list (O2OLocationListFragmentArgs), opened by a coupon used in store and by the
 * product page's store row: each store's name and address; a store opens its detail.
 */
class O2OLocationListFragment : ActionBarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context).apply { addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarTitle(com.torlanix.module.base.R.string.fa_store_list)
        // This relies on onCreateView's layout: the root is the ScrollView and its only child is
        // the LinearLayout.
        val list = (view as ScrollView).getChildAt(0) as LinearLayout
        val padding = UnitConverter.dpToPx(16f, resources.displayMetrics)
        viewLifecycleOwner.lifecycleScope.launch {
            val stores = try {
                // requireArguments throws when the fragment has no arguments; arguments without a
                // shopId key fall back to the configured shop, and null data gives an empty list.
                WebApiClient.getLocationList(requireArguments().getInt("shopId", NyConfigV2.getShopId())).data.orEmpty()
            } catch (e: Throwable) {
                // A failed call is passed to ApiErrorHandler and no rows are added.
                ApiErrorHandler.handle(e)
                return@launch
            }
            stores.forEach { store ->
                list.addView(TextView(list.context).apply {
                    // A null name or address is left out; a store with only a name gives one line
                    // and no trailing newline.
                    text = listOfNotNull(store.name, store.address).joinToString("\n")
                    setPadding(padding, padding, padding, padding)
                    setOnClickListener { ActivityNavUtils.toStoreDetail(store.id).navigate(context) }
                })
            }
        }
    }
}
