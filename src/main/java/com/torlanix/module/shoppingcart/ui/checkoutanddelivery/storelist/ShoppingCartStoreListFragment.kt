/*
 * Shows the cart's pickup locations as a paged RecyclerView list, fetched 50 at a time for the
 * current shop and the chosen StoreListType. newInstance stores the type in the arguments and
 * onAttach reads it back. onCreateView sets up the lateinit views and adapter, so it must run
 * before onResume. onResume starts the first page only while the adapter is empty, and the scroll
 * listener then calls onLoadMore for each further page. Every request's Disposable goes into one
 * shared helper, which onStop clears.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.retrofit.nySubscriber
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.shoppingcart.v4.LocationListForPickup
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.wrapper.IShoppingCartStoreListWrapper
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.wrapper.ShoppingCartStoreInfoWrapper
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import io.reactivex.disposables.Disposable

class ShoppingCartStoreListFragment : ActionBarFragment(), NewLoadMoreScrollListener.Loadable {

    /**
     * Collects the Disposable of each request made here so onStop can clear them together.
     */
    private val disposables = CompositeDisposableHelper()

    private lateinit var mRecyclerview: RecyclerView
    private lateinit var mShoppingCartStoreListAdapter: ShoppingCartStoreListAdapter
    private lateinit var mProgressBar: ProgressBar

    /**
     * Starts as All and is overwritten in onAttach before onResume can send a request.
     */
    private var storeListType: StoreListType = StoreListType.All

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    companion object {
        /**
         * Same value as Android's View.GONE; it hides the progress bar once the first page has
         * arrived.
         */
        private const val VISIBILITY_GONE = 8

        fun newInstance(type: StoreListType): ShoppingCartStoreListFragment {
            val args = Bundle()
            val fragment = ShoppingCartStoreListFragment()
            // This key must match the one read in onAttach, or the fragment falls back to All.
            args.putSerializable("ShoppingCartStoreListFragment.StoreListType", type)
            fragment.arguments = args
            return fragment
        }

        /**
         * Declared as an extension inside the companion so it can reach the fragment's private
         * adapter. It appends rather than replaces, so earlier pages stay in the list.
         */
        fun ShoppingCartStoreListFragment.onMoreStoreListLoaded(shoppingCartStoreList: LocationListForPickup?) {
            val wrapperList: ArrayList<IShoppingCartStoreListWrapper?> =
                ArrayList()
            // Only a response whose returnCode equals this literal becomes rows, one
            // ShoppingCartStoreInfoWrapper per location. A null response, any other code or a null
            // location list yields an empty list, which leaves the existing rows unchanged.
            if (shoppingCartStoreList != null && shoppingCartStoreList.returnCode == "API0001") {
                val list = shoppingCartStoreList.locationListForPickUpData?.locationLists
                if (list != null) {
                    for (locationList in list) {
                        val wrapper = ShoppingCartStoreInfoWrapper(
                            locationList
                        )
                        wrapperList.add(wrapper)
                    }
                }
            }
            mShoppingCartStoreListAdapter.addItems(wrapperList)
            mShoppingCartStoreListAdapter.notifyDataSetChanged()
        }

        /**
         * Hides the progress bar first, so it disappears even when the reply holds no rows.
         * setItems replaces the adapter contents, which suits only the first page.
         */
        fun ShoppingCartStoreListFragment.onInitialStoreListLoaded(shoppingCartStoreList: LocationListForPickup?) {
            this.mProgressBar.visibility = VISIBILITY_GONE
            val wrapperList: ArrayList<IShoppingCartStoreListWrapper?> =
                ArrayList()
            if (shoppingCartStoreList != null && shoppingCartStoreList.returnCode == "API0001") {
                val list = shoppingCartStoreList.locationListForPickUpData?.locationLists
                if (list != null) {
                    for (locationList in list) {
                        val wrapper = ShoppingCartStoreInfoWrapper(
                            locationList
                        )
                        wrapperList.add(wrapper)
                    }
                }
            }
            mShoppingCartStoreListAdapter.setItems(wrapperList)
            mShoppingCartStoreListAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setActionBarTitle(R.string.shoppingcart_store_list)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = arguments
        // A missing bundle, a missing key or a value of another type all give All.
        storeListType = if (args != null) {
            (args.getSerializable("ShoppingCartStoreListFragment.StoreListType") as? StoreListType)
                ?: StoreListType.All
        } else {
            StoreListType.All
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.shoppingcart_storelist, null)

        mProgressBar = view.findViewById(R.id.shoppingcart_storelist_progressbar)

        mRecyclerview = view.findViewById(R.id.shoppingcart_storelist_recyclerview)
        mRecyclerview.layoutManager = LinearLayoutManager(context)
        mShoppingCartStoreListAdapter = ShoppingCartStoreListAdapter()
        mRecyclerview.adapter = mShoppingCartStoreListAdapter
        // The load-more listener gets this fragment as its Loadable, so scrolling to the end calls
        // onLoadMore. It is wrapped by NewPauseOnScrollListener.
        mRecyclerview.addOnScrollListener(NewPauseOnScrollListener(NewLoadMoreScrollListener(this, null)))

        return view
    }

    override fun onResume() {
        super.onResume()

        // Loads the first page only while the adapter is empty, so coming back to a filled list
        // does not reload it. If onStop cleared the first request, the next resume tries again.
        if (mShoppingCartStoreListAdapter.itemCount == 0) {
            mProgressBar.visibility = View.VISIBLE
            val disposable = NyShoppingCartApiClient.getLocationListForPickup(
                    NyConfigV2.getShopId(),
                    0,
                    50,
                    storeListType.value)
                    .subscribeWith(nySubscriber {
                        onInitialStoreListLoaded(it)
                    })
            addDisposable(disposable)
        }
    }

    override fun onStop() {
        super.onStop()

        // Clears every Disposable added through addDisposable once the fragment stops.
        disposables.clear()
    }

    override fun onLoadMore() {
        // The offset is the adapter's current item count. With 50 rows loaded, the next call asks
        // for offset 50 and count 50.
        val disposable = NyShoppingCartApiClient.getLocationListForPickup(
                NyConfigV2.getShopId(), mShoppingCartStoreListAdapter.itemCount, 50, storeListType.value)
                .subscribeWith(nySubscriber {
                    onMoreStoreListLoaded(it)
                })
        addDisposable(disposable)
    }
}
