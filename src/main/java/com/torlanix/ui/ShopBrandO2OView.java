/*
 * Shows a home-screen brand block with two custom link groups, a point line and a barcode image,
 * and routes each tap by the member status held in memberStatus. When a guest or a logged-in
 * member who is not a location VIP taps a link or the barcode, the wanted target is saved in
 * SharedPreferences through BrandO2OViewPendingHelper. A dialog then sends them to the member
 * center or to member-zone settings. On return, onResume recomputes the status and replays the
 * target only if the user is now a location VIP. bindBrandData must run before any tap, since it
 * supplies the activity, the point data and the click handlers.
 */
package com.torlanix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.modulecontract.ModuleProvider;
import com.torlanix.base.router.args.MemberZoneSettingEntryUtils;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.login.LoginStatusHelper;
import com.torlanix.core.ui.UnitConverter;
import com.torlanix.data.ReturnCodeType;
import com.torlanix.data.model.brand.CustomizeBrandData;
import com.torlanix.data.model.brand.OuterPoint;
import com.torlanix.memberzone.GenerateBarCodeHelper;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;
import com.torlanix.sidebar.helper.MemberHelper;
import com.torlanix.ui.home.IO2oShopBrandView;
import com.torlanix.utils.ActivityNavUtils;

public class ShopBrandO2OView extends ConstraintLayout implements IO2oShopBrandView {

    /**
     * Null until bindBrandData runs; the barcode paths cast it to FragmentActivity.
     */
    public Activity activity;
    public TextView group1Text;
    public TextView group2Text;
    public TextView pointText;
    public ImageView barcodeImage;

    public MemberHelper memberHelper;
    /**
     * Snapshot of login and VIP state, taken at construction and again in each onResume; taps read
     * this field, not a live check.
     */
    public MemberStatus memberStatus;
    /**
     * Null until bindBrandData; may also be null afterwards if the caller passes null, which
     * getSize and getPointText handle.
     */
    public OuterPoint outerPoint;
    public BrandO2OViewPendingHelper pendingHelper;

    public ShopBrandO2OView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    private void initView() {
        // Attaches the layout directly to this view, so the findViewById calls below must come
        // after it.
        inflate(getContext(), com.torlanix.R.layout.layout_o2o_brand_family, this);
        group1Text = findViewById(com.torlanix.R.id.brand_o2o_layout_group1_text);
        group2Text = findViewById(com.torlanix.R.id.brand_o2o_layout_group2_image);
        pointText = findViewById(com.torlanix.R.id.brand_o2o_layout_point_text);
        barcodeImage = findViewById(com.torlanix.R.id.brand_o2o_layout_barcode_img);

        // memberHelper must exist before getMemberStatus runs, because that method calls
        // memberHelper.isLocationVip for logged-in users.
        memberHelper = new MemberHelper(getContext());
        memberStatus = getMemberStatus();
        pendingHelper = new BrandO2OViewPendingHelper(getContext());
    }

    /**
     * Persists a deferred tap across the trip to login or settings in a private preferences file
     * with three string keys: the target kind ("target.url" or "target.barcode"), the URL for
     * "target.url", and the MemberStatus name recorded when the target was saved.
     */
    public static class BrandO2OViewPendingHelper {
        public SharedPreferences sharedPreferences;

        public BrandO2OViewPendingHelper(Context context) {
            sharedPreferences = context.getSharedPreferences("com.torlanix.brand.o2o.view.target",
                    Context.MODE_PRIVATE);
        }

        /**
         * Writes empty strings instead of removing keys, because hasPendingTarget and the getters
         * treat "" as no value.
         */
        public void clearPending() {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pending.target", "");
            editor.putString("target.url.value", "");
            editor.putString("pending.target.member.status.before.login", "");
            editor.apply();
        }

        public String getPendingTarget() {
            return sharedPreferences.getString("pending.target", "");
        }

        public String getPendingStatusBeforeLogin() {
            return sharedPreferences.getString("pending.target.member.status.before.login", "");
        }

        public String getTargetUrlValue() {
            return sharedPreferences.getString("target.url.value", "");
        }

        /**
         * Only the target key decides whether something is pending; the URL and status keys are
         * not checked.
         */
        public boolean hasPendingTarget() {
            return !sharedPreferences.getString("pending.target", "")
                    .equals("");
        }

        /**
         * Leaves target.url.value as it was, which is harmless because onResume reads the URL only
         * for "target.url".
         */
        public void savePendingTarget(MemberStatus beforeLoginStauts, String target) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pending.target.member.status.before.login", beforeLoginStauts.name());
            editor.putString("pending.target", target);
            editor.apply();
        }

        public void savePendingTargetWithUrl(String target, MemberStatus beforeLoginStauts, String url) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pending.target.member.status.before.login", beforeLoginStauts.name());
            editor.putString("pending.target", target);
            editor.putString("target.url.value", url);
            editor.apply();
        }
    }

    public enum MemberStatus {
        NotLogin, // 未登入
        Login, // 已登入
        LocationVip // 登入_該店會員
    }

    /**
     * Checks login first, so isLocationVip is consulted only for logged-in users.
     */
    private MemberStatus getMemberStatus() {
        if (!LoginStatusHelper.isLoggedIn()) {
            return MemberStatus.NotLogin;

        } else if (memberHelper.isLocationVip()) {
            return MemberStatus.LocationVip;

        } else {
            return MemberStatus.Login;

        }
    }

    /**
     * Returns the point text size in pixels, shrinking as the point grows, for example 999 gives
     * 15dp, 12345 gives 14dp and 123456 gives 13dp. A VIP whose point is null or has a failing
     * return code gets 14dp, and other statuses get 11dp. The digit count comes from
     * String.valueOf, so a minus sign counts as a character.
     */
    private int getSize() {
        if(memberStatus == MemberStatus.LocationVip) {
            if (outerPoint != null && !isInvalidPoint(outerPoint)) {
                String numberStr = String.valueOf(outerPoint.Data.Point);
                if(numberStr.length()>=6) {
                    return dpToPx(13);
                } else if(numberStr.length()>=5) {
                    return dpToPx(14);
                } else {
                    return dpToPx(15);
                }
            }
            return dpToPx(14);
        }
        return dpToPx(11);
    }

    /**
     * For a VIP, a point whose decimal string is longer than six characters shows an out-of-range
     * message, so 1234567 is not printed but 123456 is. Unlike getSize, this checks only that Data
     * is present, not the return code.
     */
    public final String getPointText(MemberStatus memberStatus, OuterPoint outerPoint) {
        switch (memberStatus) {
            case NotLogin:
                return getContext().getString(com.torlanix.R.string.shop_brand_o2o_point_register);

            case Login:
                return getContext().getString(com.torlanix.R.string.shop_brand_o2o_point_write_data);

            case LocationVip:
                if (outerPoint != null && outerPoint.Data != null) {
                    if(String.valueOf(outerPoint.Data.Point).length()>6) {
                        return getContext().getString(com.torlanix.R.string.shop_brand_o2o_points_out_of_range);
                    }
                    return getContext().getString(com.torlanix.R.string.shop_brand_o2o_points,
                            Integer.toString(outerPoint.Data.Point));

                } else {
                    return getContext().getString(com.torlanix.R.string.shop_brand_o2o_point);
                }

            default:
                return getContext().getString(com.torlanix.R.string.shop_brand_o2o_point);
        }
    }

    /**
     * Whether {@code outerPoint} is missing or was not returned successfully.
     */
    public final boolean isInvalidPoint(OuterPoint outerPoint) {
        return outerPoint == null || ReturnCodeType.from(outerPoint.ReturnCode) != ReturnCodeType.API0001;
    }

    /**
     * The point text shares the barcode listener, so tapping the number acts like tapping the
     * barcode.
     */
    public final void refreshPointView() {
        pointText.setText(getPointText(this.memberStatus, this.outerPoint));
        pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize());
        pointText.setOnClickListener(barcodeClickListener);
    }

    /**
     * Not cancelable, so OK is the only way out, and it always opens the member center; the
     * pending target saved just before stays stored until onResume handles it.
     */
    public final void showNotLoginDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(com.torlanix.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMemberCenter();
            }
        });
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.show();
    }

    private void openMemberCenter() {
        NyRouteDestinations.toMemberCenter().navigate(this.getContext());
    }

    /**
     * Same dialog pattern as showNotLoginDialog, but OK leads to member-zone settings.
     */
    public final void showNotSettingDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(com.torlanix.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMemberZoneSetting();
            }
        });
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.show();
    }

    public final void openMemberZoneSetting() {
        MemberZoneSettingEntryUtils.toMemberZoneSetting(NyRouteDestinations.INSTANCE).navigate(this.getContext());
    }

    /**
     * Opens the family web view only when the configured O2O brand type is exactly "family"; any
     * other value, including null, uses the generic web view.
     */
    public final void openUrl(String url) {
        ModuleProvider.getBrandCustomWebViewConfig();
        if ("family".equals(NyConfigV2.INSTANCE.getO2oBrandType())) {
            ActivityNavUtils.openFamilyWebView(getContext(), url);
        } else {
            ActivityNavUtils.openWebView(getContext(), url);
        }
    }

    /**
     * Guests and non-VIP members get "target.url" saved together with the URL and their current
     * status before the dialog appears, so onResume can open the URL after they become a VIP. A
     * VIP opens the URL at once.
     */
    public final void handleGroupClick(MemberStatus memberStatus, String targetUrl, String groupTitle) {
        switch (memberStatus) {
            case NotLogin:
                pendingHelper.savePendingTargetWithUrl("target.url", memberStatus, targetUrl);
                this.showNotLoginDialog(getResources().getString(com.torlanix.R.string.shop_brand_o2o_not_login_msg_group, groupTitle));
                break;

            case Login:
                pendingHelper.savePendingTargetWithUrl("target.url", memberStatus, targetUrl);
                this.showNotSettingDialog(getResources().getString(com.torlanix.R.string.shop_brand_o2o_not_setting_msg_group, groupTitle));
                break;

            case LocationVip:
                this.openUrl(targetUrl);
                break;

            default:
                break;
        }
    }

    /**
     * After logging analytics, complete member info shows the barcode whatever the status.
     * Otherwise a guest or plain member gets a pending "target.barcode" and a dialog, while a VIP
     * with incomplete info gets no visible response.
     */
    public View.OnClickListener barcodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //ga tracker
            AnalyticsManager.Companion.getInstance().trackCrashlyticsEventWithLabel(
                    getResources().getString(com.torlanix.module.base.R.string.ga_category_o2o_block),
                    getResources().getString(com.torlanix.module.base.R.string.ga_action_o2o_barcode),
                    getResources().getString(com.torlanix.module.base.R.string.ga_label_o2o_show_barcode));
            // Firebase tracker
            AnalyticsManager.Companion.getInstance().trackContentSelect(getContext()
                            .getString(com.torlanix.module.base.R.string.fa_app_brand_001), null, null,
                            getContext().getString(com.torlanix.module.base.R.string.fa_home), null, null);

            if (isMemberInfoComplete()) {
                new GenerateBarCodeHelper().showBarCode((FragmentActivity) activity);
            }else if (memberStatus == MemberStatus.NotLogin) {
                pendingHelper.savePendingTarget(memberStatus, "target.barcode");
                ShopBrandO2OView.this.showNotLoginDialog(getResources().getString(com.torlanix.R.string.shop_brand_o2o_not_login_msg_point));

            } else if (memberStatus == MemberStatus.Login) {
                pendingHelper.savePendingTarget(memberStatus, "target.barcode");
                ShopBrandO2OView.this.showNotSettingDialog(getResources().getString(com.torlanix.R.string.shop_brand_o2o_not_setting_msg_point));
            }
        }
    };

    /**
     * Because && binds tighter than ||, this is true when both first and last name are non-empty.
     * It is also true when the user is logged in, the member form is required and no required
     * fields remain. For example, a logged-in user with no names but an empty required-field list
     * passes only if the form is required.
     */
    public final boolean isMemberInfoComplete() {
        return !TextUtils.isEmpty(memberHelper.getFirstName()) && !TextUtils.isEmpty(memberHelper.getLastName())
                || LoginStatusHelper.isLoggedIn() && NyConfigV2.INSTANCE.isMemberFormRequired()
                && memberHelper.getRequiredFields().isEmpty();
    }

    /**
     * The argument is a dp value despite its name; the result is pixels for the current display.
     */
    public final int dpToPx(float px) {
        return UnitConverter.INSTANCE.dpToPx(px, getContext()
                .getResources().getDisplayMetrics());
    }

    /**
     * The tags hold localized group titles that handleGroupClick puts into its dialog messages.
     * Both link groups in customizeBrandData are dereferenced without null checks. The point view
     * is refreshed here because outerPoint has just changed.
     */
    @Override
    public void bindBrandData(Activity activity, final CustomizeBrandData customizeBrandData, OuterPoint outerPoint) {
        this.outerPoint = outerPoint;
        this.activity = activity;

        this.group1Text.setText(customizeBrandData.VipMemberCustomLinkGroup01.DisplayText);
        this.group1Text.setTag(getResources().getString(com.torlanix.R.string.o2o_point));
        this.group1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ga tracker
                AnalyticsManager.Companion.getInstance().trackCrashlyticsEventWithLabel(
                        getResources().getString(com.torlanix.module.base.R.string.ga_category_o2o_block),
                        getResources().getString(com.torlanix.module.base.R.string.ga_action_o2o_custom),
                        getResources().getString(com.torlanix.module.base.R.string.ga_label_o2o_group1));
                // Firebase tracker
                AnalyticsManager.Companion.getInstance().trackContentSelect(getContext()
                                .getString(com.torlanix.module.base.R.string.fa_app_brand_002), null, null,
                                getContext().getString(com.torlanix.module.base.R.string.fa_home),null,
                                customizeBrandData.VipMemberCustomLinkGroup01.Url);

                // Passes the field memberStatus as it stands at tap time, refreshed only by
                // onResume.
                ShopBrandO2OView.this.handleGroupClick(memberStatus, customizeBrandData.VipMemberCustomLinkGroup01.Url, group1Text.getTag().toString());
            }
        });

        this.group2Text.setText(customizeBrandData.VipMemberCustomLinkGroup02.DisplayText);
        this.group2Text.setTag(getResources().getString(com.torlanix.R.string.o2o_preorder));
        this.group2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.Companion.getInstance().trackCrashlyticsEventWithLabel(
                        getResources().getString(com.torlanix.module.base.R.string.ga_category_o2o_block),
                        getResources().getString(com.torlanix.module.base.R.string.ga_action_o2o_custom),
                        getResources().getString(com.torlanix.module.base.R.string.ga_label_o2o_group2));
                // Firebase tracker
                AnalyticsManager.Companion.getInstance().trackContentSelect(getContext()
                                .getString(com.torlanix.module.base.R.string.fa_app_brand_003), null, null,
                        getContext().getString(com.torlanix.module.base.R.string.fa_home),null,
                        customizeBrandData.VipMemberCustomLinkGroup02.Url);
                ShopBrandO2OView.this.handleGroupClick(memberStatus, customizeBrandData.VipMemberCustomLinkGroup02.Url, group2Text.getTag().toString());
            }
        });

        this.refreshPointView();
        // The barcode image and the point text share one listener, so both follow the same status
        // checks.
        this.barcodeImage.setOnClickListener(barcodeClickListener);
    }

    @Override
    public void onResume() {
        // Recomputed first, since login or settings may have changed while another screen was in
        // front.
        this.memberStatus = getMemberStatus();
        this.refreshPointView();

        if (this.pendingHelper.hasPendingTarget()) {
            //判斷是否還是未登入／登入
            if (pendingHelper.getPendingStatusBeforeLogin().equals(memberStatus.name())) {
                pendingHelper.clearPending();
                return;
            }

            //取出目標
            String target = pendingHelper.getPendingTarget();
            String urlValue = pendingHelper.getTargetUrlValue();
            //清掉pendingHelper
            pendingHelper.clearPending();

            //登入 => VIP
            switch (memberStatus) {
                // Only a change to LocationVip replays the target; a guest who logs in but is not
                // a VIP just loses it.
                case LocationVip:
                    // The barcode still needs complete member info; if it is missing, the target
                    // is discarded silently.
                    if (target.equals("target.barcode") && isMemberInfoComplete()) {
                        new GenerateBarCodeHelper().showBarCode((FragmentActivity) activity);

                    } else if (target.equals("target.url")) {
                        this.openUrl(urlValue);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }


}
