/*
 * Feeds the point-exchange RecyclerView from a list of CouponListItem, where each item's
 * getViewType picks the row kind: 889 is a coupon ticket, 4 a separator, 9 the empty container, 5
 * the "my coupon" button, and any other value a blank view. Every ticket view created here shares
 * one CountdownManager. Binding wires each ticket holder to the exchange callback given through
 * setExchangeCallback, and to a click listener that opens coupon or gift coupon detail. The
 * activity replaces the rows by calling clearItems and then setItems.
 */
package com.torlanix.module.coupon.ui.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.base.router.args.coupon.CouponMainNavigator;
import com.torlanix.base.router.args.coupon.CouponMainTabEnum;
import com.torlanix.base.utils.countdown.CountdownManager;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.ecoupon.helper.ECouponUtils;
import com.torlanix.module.coupon.R;
import com.torlanix.module.coupon.model.Coupon;
import com.torlanix.module.coupon.ui.list.viewholder.CouponListItemViewHolder;
import com.torlanix.module.coupon.ui.list.wrapper.CouponListItem;
import com.torlanix.module.coupon.ui.point.viewholder.CouponPointExchangeListEmptyViewHolder;
import com.torlanix.module.coupon.ui.point.viewholder.CouponPointExchangeListMyCouponBtnViewHolder;
import com.torlanix.module.coupon.ui.point.viewholder.CouponPointExchangeListSeparatorViewHolder;
import com.torlanix.module.coupon.ui.point.viewholder.CouponPointTicketViewHolder;
import com.torlanix.module.coupon.ui.point.viewholder.type.CouponPointExchangeListMyCouponBtn;
import com.torlanix.module.coupon.ui.point.viewholder.type.CouponPointExchangeListSeparator;
import com.torlanix.module.coupon.ui.point.viewholder.type.PointExchangeCouponTicket;
import com.torlanix.module.coupon.ui.view.OnClickCouponListener;
import com.torlanix.module.coupon.ui.view.ticket.CouponTicketView;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;

import java.util.ArrayList;
import java.util.List;

public class CouponPointExchangeListAdapter
        extends RecyclerView.Adapter<CouponListItemViewHolder> {

    public final LayoutInflater layoutInflater;
    public final Context context;

    /**
     * One instance for the adapter's lifetime, shared by every CouponTicketView this adapter
     * creates.
     */
    public final CountdownManager countdownManager = new CountdownManager();

    /**
     * setItems swaps in the caller's own list object, so a later clearItems empties that same list
     * for the caller as well.
     */
    public List<CouponListItem> items = new ArrayList<>();
    public OnClickExchangeCallBack exchangeCallback;

    /**
     * Implemented by the activity; fires with the coupon whose exchange action was tapped.
     */
    public interface OnClickExchangeCallBack {
        void onExchange(Coupon coupon);
    }

    public CouponPointExchangeListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public CouponListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cases must match the view types returned by the items, and each case creates the
        // holder that onBindViewHolder later casts to.
        switch (viewType) {

            // coupon ticket
            case 889: {
                // Ticket views are built in code rather than inflated, so the parent is not used
                // for this type.
                CouponTicketView ticketView = new CouponTicketView(context);
                ticketView.setCountdownManager(countdownManager);
                return new CouponPointTicketViewHolder(ticketView);
            }

            // separator
            case 4: {
                View itemView = layoutInflater
                        .inflate(R.layout.coupon_list_item_separator, parent, false);
                return new CouponPointExchangeListSeparatorViewHolder(itemView);
            }
            // empty container
            case 9: {
                View itemView = layoutInflater
                        .inflate(R.layout.coupon_point_exchange_empty, parent, false);
                return new CouponPointExchangeListEmptyViewHolder(itemView);
            }

            // "my coupon" button
            case 5: {
                View itemView = layoutInflater.inflate(R.layout.my_coupon_more_layout, parent, false);
                // The button is tinted and wired once at creation, because every row of this type
                // opens the same collected coupon tab.
                Button button = itemView.findViewById(R.id.my_coupon_more_button);
                CmsColor.getInstance().applyButtonColor(button);
                button.setOnClickListener(this::onMyCouponButtonClick);
                return new CouponPointExchangeListMyCouponBtnViewHolder(itemView);
            }

            default:
                // An unknown view type gets a bare View, so the list still lays out; such rows are
                // never bound.
                return new CouponListItemViewHolder(new View(context));
        }
    }

    public final OnClickCouponListener createCouponClickListener() {
        // Bound to this adapter, so tapping a ticket opens detail through onCouponClick.
        return CouponPointExchangeListAdapter.this::onCouponClick;
    }

    public final void onCouponClick(Coupon coupon) {
        // Gift coupons open gift coupon detail and all others open coupon detail. Both pass 0L as
        // the member coupon id, together with a point-exchange source tag.
        if (ECouponUtils.isGiftCoupon(coupon.getDiscountTypeDef())) {
            NyRouteDestinations.toGiftCouponDetail(coupon.getCouponId(), 0L, "arg_from_point_exchange_gift_coupon")
                    .navigate(context);
        } else {
            NyRouteDestinations.toCouponDetail(coupon.getCouponId(), 0L, "arg_from_point_exchange")
                    .navigate(context);
        }
    }

    public final void onMyCouponButtonClick(View view) {
        new CouponMainNavigator(context)
                .routeToTab(CouponMainTabEnum.CollectedCouponList)
                .navigate(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item, so the item type and its view type have to agree for the casts in
        // onBindViewHolder to hold.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(CouponListItemViewHolder holder, int position) {
        // Only types 4, 889 and 5 are bound; the empty container, type 9, keeps its inflated
        // content as it is.
        switch (holder.getItemViewType()) {
            case 4: {
                CouponPointExchangeListSeparator listItemSeparator =
                        (CouponPointExchangeListSeparator) items.get(position);
                CouponPointExchangeListSeparatorViewHolder separatorViewHolder =
                        (CouponPointExchangeListSeparatorViewHolder) holder;
                separatorViewHolder.title.setText(listItemSeparator.getTitle());
                break;
            }
            case 889: {
                PointExchangeCouponTicket couponTicket =
                        (PointExchangeCouponTicket) items.get(position);
                CouponPointTicketViewHolder viewHolder = (CouponPointTicketViewHolder) holder;
                // Both listeners are set again on every bind, so a recycled holder always carries
                // the current callback and never a stale one.
                viewHolder.setOnClickExchangeCallBack(exchangeCallback);
                viewHolder.setOnClickCouponListener(createCouponClickListener());
                viewHolder.bind(couponTicket);
                break;
            }

            case 5: {
                CouponPointExchangeListMyCouponBtn listItemMyCouponBtn =
                        (CouponPointExchangeListMyCouponBtn) items.get(position);
                CouponPointExchangeListMyCouponBtnViewHolder myCouponBtnViewHolder =
                        (CouponPointExchangeListMyCouponBtnViewHolder) holder;
                myCouponBtnViewHolder.button.setText(listItemMyCouponBtn.getTitle());
                break;
            }
        }
    }

    /**
     * Does not notify the adapter; the activity calls clearItems right before this, and that call
     * is the one that notifies.
     */
    public void setItems(List<CouponListItem> items) {
        this.items = items;
    }

    public void setExchangeCallback(OnClickExchangeCallBack callback) {
        this.exchangeCallback = callback;
    }

}
