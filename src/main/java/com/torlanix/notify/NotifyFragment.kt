/*
 * Lists notification items passed in through the fragment arguments and marks them read through
 * the activity-scoped `NotifyViewModel`. Items are read in `onCreateView` and handed to a lazily
 * created adapter in `onViewCreated`. They are kept in `notifications`, which the click and
 * refresh handlers update in place by index. A click marks the item read, swaps it into the list,
 * records analytics and then navigates, in that order.
 */
package com.torlanix.notify

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.enumator.GcmNotifyMessageTargetType
import com.torlanix.base.enumator.NotifyMessageTargetType
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.multiadapter.MultiAdapterV2
import com.torlanix.data.model.NotifyMessage
import com.torlanix.module.base.R
import com.torlanix.notify.notificationstatus.NotificationItem
import com.torlanix.notify.viewholder.NotifyViewHolder
import com.torlanix.views.TorlanixEmptyView

class NotifyFragment : RetrofitActionBarFragment() {
    lateinit var mEmptyView: TorlanixEmptyView
    lateinit var mRecyclerview: RecyclerView

    val adapter: MultiAdapterV2<NotificationItem> by lazy { createAdapter() }

    var notifications: ArrayList<NotificationItem>? = null

    /**
     * Scoped to the host activity, so it outlives this fragment and is shared with any fragment of
     * that activity that asks for it.
     */
    val viewModel: NotifyViewModel by activityViewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on each attach, before views exist, so the view model is ready when handlers call
        // `markAsRead`.
        viewModel.initialize(context)
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        @Suppress("DEPRECATION")
        notifications = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelableArrayList(
                "com.torlanix.notify.bundle",
                NotificationItem::class.java
            )
        } else {
            arguments?.getParcelableArrayList("com.torlanix.notify.bundle")
        }

        val view = inflater.inflate(com.torlanix.R.layout.notify_layout, null)
        mEmptyView = view.findViewById(com.torlanix.R.id.notify_empty_view)
        mRecyclerview = view.findViewById(com.torlanix.R.id.notify_recyclerview)
        mRecyclerview.layoutManager = LinearLayoutManager(activity)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        // A null or empty list shows the empty view and gives the adapter no items.
        if (notifications != null && notifications!!.isNotEmpty()) {
            mEmptyView.hide()
            adapter.setItems(notifications)
        } else {
            mEmptyView.show()
        }
    }

    fun refreshNotifications() {
        // Only unread items go to `markAsRead`, and a null result leaves that item unchanged. The
        // list is redrawn once afterwards. Nothing happens when no list was given.
        notifications?.let { list ->
            for (i in list.indices) {
                val item = list[i]
                if (!item.isRead) {
                    viewModel.markAsRead(item)?.let { list[i] = it }
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun navigateToTarget(message: NotifyMessage) {
        val classifier = NaviClassifierProvider.getClassifier() ?: return
        when (val navigator = classifier.classify(message)) {
            is FragmentNavigator -> {
                // A `FragmentNavigator` is prepared before navigating. Other navigators navigate
                // directly, and a null result does nothing.
                navigator.prepare()
                navigator.navigate(activity)
            }

            null -> { /* no navigator available */ }
            else -> navigator.navigate(activity)
        }
    }

    fun handleItemClick(clickedItem: NotificationItem, position: Int) {
        // If `markAsRead` returns null, the click is ignored: no list update, analytics or
        // navigation.
        val newItem = viewModel.markAsRead(clickedItem) ?: return
        // just replace item
        notifications?.let { list ->
            list[position] = newItem
            adapter.notifyItemChanged(position)

            val message = newItem.message
            // The type is mapped by ordinal. The `NotifyMessageTargetType` entry with this name
            // picks the `GcmNotifyMessageTargetType` entry at the same position, so both enums
            // must list entries in the same order. This runs before `trackClick`, which reports
            // `TargetTypeCode`.
            if (containsEnum(message.TargetType)) {
                message.TargetTypeCode = GcmNotifyMessageTargetType.entries[
                    NotifyMessageTargetType.valueOf(message.TargetType).ordinal
                ].toString()
            }
            trackClick(message)
            navigateToTarget(message)
        }
    }

    fun trackClick(message: NotifyMessage) {
        AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
            getString(R.string.ga_category_gcm_msg), getString(R.string.ga_push_click), message.Content
        )
        AnalyticsManager.getInstance().trackMessageClick(
            message.Title,
            message.Content,
            "notification_center",
            message.TargetTypeCode,
            message.Cbd
        )
    }

    private fun setupRecyclerView() {
        adapter.register(
            NotificationItem::class.java,
            NotifyViewHolder::class.java,
            com.torlanix.R.layout.notify_list_item
        ) { item, position ->
            handleItemClick(item, position)
        }
        mRecyclerview.adapter = adapter
    }

    companion object {
        /**
         * The name must match exactly, so `valueOf` is only reached for names this check accepted.
         */
        private fun containsEnum(targetType: String): Boolean {
            return NotifyMessageTargetType.entries.any { it.name == targetType }
        }

        private fun createAdapter(): MultiAdapterV2<NotificationItem> = MultiAdapterV2()
    }
}
