/*
 * Pairs the point-exchange screen's Presenter and View. The Presenter adds nothing beyond
 * BasePresenter. The View lists every update the screen can show: point totals and expiry, the
 * coupon list or empty state, loading, errors and exchange success.
 */
package com.torlanix.module.coupon.ui.point;

import com.torlanix.BasePresenter;
import com.torlanix.core.model.date.TorlanixDate;
import com.torlanix.module.coupon.model.Coupon;
import com.torlanix.module.coupon.service.GetCouponPointListException;
import com.torlanix.module.coupon.ui.list.wrapper.CouponListItem;

import io.reactivex.annotations.NonNull;

import java.math.BigDecimal;
import java.util.List;

public interface CouponPointExchangeListContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View {

        void showTotalPoint(BigDecimal point);
        void showEmptyState();
        void showLoadErrorDialog();
        void showPointListError(GetCouponPointListException e);
        void showLoading();
        void hideLoading();
        void showCouponList(@NonNull List<CouponListItem> itemList);
        /**
         * The activity accepts null here and shows the no-expiring-points text for it.
         */
        void showExpireDate(TorlanixDate expiryDate);
        /**
         * A null or zero amount is shown by the activity as "-".
         */
        void showEarliestExpirePoint(BigDecimal point);
        /**
         * The message is the coupon serial number, which the gift success dialog displays.
         */
        void showExchangeSuccess(Coupon coupon, String message);
        void showErrorMessage(String msg);

    }
}
