/*
 * Acts as the passive view for the loyalty-point screen: the presenter pushes totals, expiry data,
 * transaction pages, point-expiry rows and member cards into it, and it writes them into widgets
 * looked up from rootView. User actions go back to the presenter: pull-to-refresh, load-more,
 * retry and card selection. Navigation actions go to routers. setPresenter must run before
 * anything that reaches the presenter, because it is lateinit. showLoading must run before list
 * data arrives, because it creates the adapters, and until then list updates are dropped by the
 * safe calls. The transactions list is shared by reference with TransactionViewAdapter, so every
 * change to it is followed by notifyDataSetChanged.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torlanix.R
import com.torlanix.base.router.args.MyTradesDetailFragmentArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.base.utils.BigDecimalUtils
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.LoyaltyPointFormatter
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.data.model.memberzone.LoyaltyPointInfo
import com.torlanix.memberzone.v2.loyaltypoint.switchcard.SwitchCardBottomSheet
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.routeargs.argsgen.MyTradesDetailV2EntryObj
import com.torlanix.routeargs.argsgen.PointSwapRelayWebViewEntryObj
import com.torlanix.utils.ContentDescriptionUtils
import java.math.BigDecimal

class MemberLoyaltyPointView(
    private val rootView: View,
    private val fragment: MemberLoyaltyPointFragment,
    private val loadMoreScrollListener: NewLoadMoreScrollListener
) : MemberLoyaltyPointContract.View {

    /**
     * Both adapters stay null until showLoading runs setupTransactionList and setupExpireDateList,
     * so earlier list callbacks are silently skipped.
     */
    private var transactionAdapter: TransactionViewAdapter? = null
    private var expireDateAdapter: ExpireDateViewAdapter? = null
    private lateinit var presenter: MemberLoyaltyPointContract.Presenter
    private var transactionRefreshView: PullToRefreshView? = null
    private var expireDateRefreshView: PullToRefreshView? = null
    /**
     * Assigned only by showMemberCards; while it is null, tapping the card section does nothing.
     */
    private var switchCardSheet: SwitchCardBottomSheet? = null
    private val totalPointText: TextView = rootView.findViewById(R.id.total_member_loyalty_point)
    private val earliestExpirePointText: TextView = rootView.findViewById(R.id.earliest_expiration_point)
    private val earliestExpireDateText: TextView = rootView.findViewById(R.id.earliest_expire_date)
    private val emptyImage: ImageView = rootView.findViewById(R.id.member_loyalty_point_empty_image)
    private val emptyText: TextView = rootView.findViewById(R.id.member_loyalty_point_empty_text)
    /**
     * The adapter keeps this exact list instance, so additions made here become visible to it only
     * after notifyDataSetChanged.
     */
    private val transactions = mutableListOf<TransactionInfoWrapper>()
    private val recordingLayout: LinearLayout = rootView.findViewById(R.id.member_loyalty_point_recoding_layout)
    private val couponButton: Button = rootView.findViewById(R.id.member_loyalty_point_coupon_btn)
    private val swapGroup: Group = rootView.findViewById(R.id.member_loyalty_point_swap_group)
    private val progressBar: ProgressBar = rootView.findViewById(R.id.progressbar)

    /**
     * Passed into each normal transaction row. The order id may be null and is forwarded unchanged
     * into the detail URL.
     */
    interface TransactionViewClickListener {
        fun onTransactionClick(orderId: String?)
    }

    /**
     * The current item count is used as the offset for the next page, e.g. 20 rows shown leads to
     * loadTransactions(20). If the footer has already been appended, it is counted too.
     */
    override fun loadMoreTransactions() {
        transactionAdapter?.itemCount?.also {
            presenter.loadTransactions(it)
        }
    }

    /**
     * The empty image is shown and the tab area hidden whatever the flag says; the flag decides
     * only whether the empty text appears.
     */
    override fun setEmptyTextVisible(isShowEmptyText: Boolean) {
        emptyImage.visibility = View.VISIBLE
        recordingLayout.visibility = View.INVISIBLE
        if (isShowEmptyText) {
            emptyText.visibility = View.VISIBLE
        } else {
            emptyText.visibility = View.GONE
        }
    }

    override fun showCouponButton() {
        couponButton.visibility = View.VISIBLE
        setupCouponButton()
    }

    /**
     * Touches only the two pull-to-refresh pages, ending their refresh state; progressBar is left
     * as it is.
     */
    override fun showProgress() {
        transactionRefreshView?.stopRefreshing()
        expireDateRefreshView?.stopRefreshing()
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * translationZ 10 lifts the bar above its sibling views so it is not drawn underneath them.
     */
    override fun showRetryError() {
        progressBar.visibility = View.VISIBLE
        progressBar.translationZ = 10f
    }

    override fun showNetworkError() {
        rootView.findViewById<ConstraintLayout>(R.id.member_card_layout).visibility = View.GONE
    }

    override fun setPresenter(presenter: MemberLoyaltyPointContract.Presenter) {
        this.presenter = presenter
    }

    override fun showTotalPoint(totalPoint: BigDecimal) {
        totalPointText.text = LoyaltyPointFormatter.format(totalPoint)
    }

    /**
     * There are three cases. Null shows the no-expiring-points text, a date that
     * LoyaltyPointExpireTime marks as no-expiry shows permanent validity, and any other date is
     * formatted from timeLong into the expire-date template.
     */
    override fun showExpireDate(expireDate: TorlanixDate?) {
        when {
            expireDate == null -> {
                earliestExpireDateText.text =
                    rootView.context.getString(R.string.member_loyalty_point_no_expire_point)
            }

            LoyaltyPointExpireTime.isNoExpiry(expireDate) -> {
                earliestExpireDateText.text =
                    rootView.context.getString(R.string.member_loyalty_point_permanent_validity)
            }

            else -> {
                earliestExpireDateText.text = rootView.context.getString(
                    R.string.member_loyalty_point_expire_date,
                    DateTimeFormatter.format(expireDate.timeLong).toString()
                )
            }
        }
    }

    /**
     * A null or zero amount shows "-" in a fixed dark grey. Any other amount is formatted and
     * drawn in the CMS theme colour.
     */
    override fun showPoint(point: BigDecimal?) {
        if (point != null && !BigDecimalUtils.isEqual(
                point, BigDecimal.ZERO
            )
        ) {
            earliestExpirePointText.text = LoyaltyPointFormatter.format(point)
            earliestExpirePointText.setTextColor(CmsColor.getInstance().getThemeColor())
        } else {
            earliestExpirePointText.text = "-"
            earliestExpirePointText.setTextColor(Color.parseColor("#323232"))
        }
    }

    override fun showPointEmpty() {
        couponButton.visibility = View.GONE
    }

    override fun hideSwapSection() {
        swapGroup.visibility = View.GONE
    }

    /**
     * Adds a page to the rows already held. The footer is added only when the size then equals
     * totalCount exactly, e.g. 20 held plus 5 new with totalCount 25 gives 25 rows plus a footer,
     * 26 items in all. An empty page changes nothing and does not notify the adapter.
     */
    override fun showTransactionList(list: List<TransactionInfoWrapper>, totalCount: Int) {
        if (list.isNotEmpty()) {
            transactions.addAll(list)
            when (transactions.size) {
                totalCount -> transactions.add(createFooterTransaction())
            }
            transactionAdapter?.setTransactions(transactions)
            transactionAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole list rather than adding to it, e.g. 10 rows with totalCount 10 become 10
     * rows plus a footer. An empty result shows the empty view and leaves the old rows in the
     * adapter.
     */
    override fun appendTransactionList(list: List<TransactionInfoWrapper>, totalCount: Int) {
        loadMoreScrollListener.reset()
        if (list.isEmpty()) {
            transactionRefreshView?.showEmptyView(true)
        } else {
            transactionRefreshView?.showEmptyView(false)
            transactions.apply {
                clear()
                addAll(list)
                when (transactions.size) {
                    totalCount -> add(createFooterTransaction())
                }
                transactionAdapter?.setTransactions(this)
                transactionAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * An empty list shows the page's empty view and keeps the previous rows; otherwise the rows
     * are swapped in and the empty view hidden.
     */
    override fun showPointInfoList(list: List<LoyaltyPointInfo>) {
        if (list.isNotEmpty()) {
            expireDateRefreshView?.showEmptyView(false)
            expireDateAdapter?.setPointInfoList(list)
            expireDateAdapter?.notifyDataSetChanged()
        } else {
            expireDateRefreshView?.showEmptyView(true)
        }
    }

    /**
     * The first button reloads through presenter.loadData(false), and the second closes the
     * hosting activity through the fragment.
     */
    override fun showErrorMessage(message: Int) {
        DialogUtils.showDialog(
            rootView.context,
            rootView.context.getString(message),
            false,
            rootView.context.getString(R.string.member_loyalty_point_dialog_reload_btn),
            { _, _ ->
                presenter.loadData(false)
            },
            rootView.context.getString(R.string.member_loyalty_point_dialog_back_btn),
            { _, _ ->
                fragment.finishActivity()
            }
        )
    }

    /**
     * Loads the card image with a default drawable, labels it as name and number, and makes the
     * whole section open the switch-card sheet only when switching is enabled. Clearing the
     * listener in the other branch stops a previously set handler from surviving.
     */
    override fun showMemberDefaultCardSection(card: MemberCardWrapper, isEnableSwitchCard: Boolean) {
        rootView.findViewById<ConstraintLayout>(R.id.member_card_layout).apply {
            visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.card_img).apply {
                ImageLoader.from(rootView.context).loadImage(
                    card.imageUrl, this,
                    R.drawable.default_member_card,
                    MemberDefaultCardSectionListener(this, this@MemberLoyaltyPointView)
                )
            }
            rootView.findViewById<TextView>(R.id.card_info).apply {
                text = card.cardName + " " + card.cardNo
            }
            val iconDown = rootView.findViewById<IconTextView>(R.id.icon_down)
            if (isEnableSwitchCard) {
                iconDown.visibility = View.VISIBLE
                setOnClickListener {
                    switchCardSheet?.show(fragment.parentFragmentManager, "SwitchCardBottomSheet")
                }
            } else {
                iconDown.visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }

    override fun showMemberCards(cardList: List<MemberCardWrapper>) {
        // The sheet is only built and stored here; it is shown later from the card section's click
        // handler. Picking a card dismisses it, selects that card number and reloads the data.
        val sheet = SwitchCardBottomSheet.newInstance(cardList)
        sheet.setListener { cardNo ->
            sheet.dismiss()
            presenter.selectCard(cardNo)
            presenter.loadData(false)
        }
        switchCardSheet = sheet
    }

    /**
     * The setup calls must come before addView, because they are what assign the refresh views.
     * The order of addView makes tab 0 the transaction list and tab 1 the valid-point list, which
     * the two content-description calls rely on.
     */
    override fun showLoading() {
        recordingLayout.visibility = View.VISIBLE
        val adapter = MemberLoyaltyPointPagerAdapter().apply {
            setupTransactionList()
            setupExpireDateList()
            addView(transactionRefreshView)
            addView(expireDateRefreshView)
        }
        val pager = rootView.findViewById<ViewPager>(R.id.member_loyalty_point_viewpager)
        pager.setAdapter(adapter)
        rootView.findViewById<SlidingTabLayout>(R.id.member_loyalty_point_tabs).apply {
            setViewPager(pager)
            ContentDescriptionUtils.setTransactionTabDescription(getTabView(0))
            ContentDescriptionUtils.setValidPointTabDescription(getTabView(1))
        }
    }

    /**
     * Reveals the swap section and applies its theme colours and click handler each time a refresh
     * completes.
     */
    override fun showRefreshDone() {
        swapGroup.visibility = View.VISIBLE
        setupSwapSection()
    }

    /**
     * Pulling down calls loadData(true). Tapping a row opens the trade-detail web page whose URL
     * is built from the order id, with the fragment's activity as the navigation context.
     */
    fun setupTransactionList() {
        transactionRefreshView = object : PullToRefreshView(rootView.context) {
            override fun onRefresh() {
                presenter.loadData(true)
            }
        }.apply {
            emptyView.setEmptyWording(rootView.context.getString(R.string.member_loyalty_point_transaction_empty))
            transactionAdapter = TransactionViewAdapter().apply {
                setClickListener(object : TransactionViewClickListener {
                    override fun onTransactionClick(orderId: String?) {
                        val activity = fragment.activity
                        WebActivityUtils.createRouteMeta(
                            MyTradesDetailV2EntryObj.key,
                            MyTradesDetailFragmentArgs(
                                TorlaNixWSConfig.getLoyaltyPointTradesOrderDetailUrl(orderId)
                            )
                                .toBundle()
                        ).navigate(activity)
                    }
                })
            }
            recyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
            recyclerView.addItemDecoration(MemberLoyaltyPointItemDecoration())
            recyclerView.adapter = transactionAdapter
            // Scroll events pass through NewPauseOnScrollListener to the shared load-more
            // listener, which is what eventually reaches loadMoreTransactions.
            recyclerView.setOnScrollListener(NewPauseOnScrollListener(loadMoreScrollListener))
        }
    }

    /**
     * Mirrors setupTransactionList, but without a click listener or load-more scrolling, since
     * point-expiry rows are shown in a single batch.
     */
    fun setupExpireDateList() {
        expireDateRefreshView = object : PullToRefreshView(rootView.context) {
            override fun onRefresh() {
                presenter.loadData(true)
            }
        }.apply {
            emptyView.setEmptyWording(rootView.context.getString(R.string.member_loyalty_point_valid_point_empty))
            expireDateAdapter = ExpireDateViewAdapter()
            recyclerView.layoutManager = LinearLayoutManager(
                rootView.context,
                RecyclerView.VERTICAL,
                false
            )
            recyclerView.addItemDecoration(MemberLoyaltyPointItemDecoration())
            recyclerView.adapter = expireDateAdapter
        }
    }

    // Placeholder item appended once every transaction has been loaded; shown as the list footer
    fun createFooterTransaction(): TransactionInfoWrapper {
        // The placeholder strings, zero amount and fresh dates are never read to pick the row
        // type; the adapter treats the last position as the footer.
        return TransactionInfoWrapper(
            "footer",
            TorlanixDate(),
            BigDecimal.ZERO,
            OccurTypeEnum.OthersTransaction,
            "footer",
            "footer",
            "footer",
            "footer",
            "footer",
            TorlanixDate(),
            false
        )
    }

    /**
     * Applies the CMS button style and routes a tap to the coupon point-exchange list.
     */
    fun setupCouponButton() {
        CmsColor.getInstance().setButtonStyle(couponButton)
        couponButton.setOnClickListener {
            NyRouter
                .build(com.torlanix.nineyirouter.R.string.routingCouponPointExchangeListActivity)
                .navigate(fragment.context)
        }
    }

    /**
     * Colours the swap layout with the CMS theme background and text colour, and opens the
     * point-swap relay web view with an empty Bundle on tap.
     */
    fun setupSwapSection() {
        rootView.findViewById<ConstraintLayout>(R.id.member_loyalty_point_swap_layout).apply {
            background = CmsColor.getInstance().getThemeBackground(rootView.context)
            rootView.findViewById<IconTextView>(R.id.member_loyalty_point_swap_icon)
                .setTextColor(CmsColor.getInstance().getThemeTextColor())
            rootView.findViewById<TextView>(R.id.member_loyalty_point_swap_text).setTextColor(
                CmsColor.getInstance().getThemeTextColor()
            )
            setOnClickListener {
                WebActivityUtils.createRouteMeta(
                    PointSwapRelayWebViewEntryObj.key,
                    Bundle()
                ).navigate(rootView.context)
            }
        }
    }
}
