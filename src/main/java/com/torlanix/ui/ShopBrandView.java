/*
 * Shows a brand banner with two buttons whose links come from NyConfigV2 at tap time. A tap logs
 * analytics and routes the link through navigateToLink. The view's height is fixed to a set ratio
 * of its width. setNavigatorActivity must be called before any tap, because every navigation path
 * uses the stored activity.
 */
package com.torlanix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.modulecontract.NaviClassifierProvider;
import com.torlanix.base.modulecontract.NaviInfoClassifier;
import com.torlanix.base.modulecontract.navigator.INavigator;
import com.torlanix.base.utils.UrlChecker;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.utils.ActivityNavUtils;
import com.torlanix.utils.TargetUtils;
import com.torlanix.web.NavigatorManagerUtils;

public class ShopBrandView extends ConstraintLayout {

	public ShopBrandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View ll = inflater.inflate(R.layout.shop_brand_layout, this);
		ll.setBackgroundColor(CmsColor.getInstance().getBackgroundColor());

		Button brandLinkBtn1 = ll.findViewById(R.id.brand_link_btn1);
		brandLinkBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String link = NyConfigV2.INSTANCE.getBrandLink1();
				// An empty configured link makes the button do nothing, and no analytics event is
				// sent.
				if (!link.isEmpty()) {
					AnalyticsManager.Companion.getInstance().trackContentSelect(getContext()
							.getString(com.torlanix.module.base.R.string.fa_app_brand_001), null, null,
							getContext().getString(com.torlanix.module.base.R.string.fa_home), null, link);

					navigateToLink(link);
				}
			}
		});
		Button brandLinkBtn2 = ll.findViewById(R.id.brand_link_btn2);
		brandLinkBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String link = NyConfigV2.INSTANCE.getBrandLink2();
				if (!link.isEmpty()) {
					AnalyticsManager.Companion.getInstance().trackContentSelect(getContext()
							.getString(com.torlanix.module.base.R.string.fa_app_brand_002), null, null,
							getContext().getString(com.torlanix.module.base.R.string.fa_home), null, link);

					navigateToLink(link);
				}
			}
		});
	}

	/**
	 * Tries, in order, a classifier-built navigator, an internal link, a shop URL or app scheme,
	 * and finally a web view. If no classifier is registered, the tap is ignored entirely.
	 */
	private void navigateToLink(String link) {
		INavigator navigator;
		NaviInfoClassifier naviInfoClassifier = NaviClassifierProvider.getClassifier();
		if (naviInfoClassifier == null) {
			return;
		}
		navigator = naviInfoClassifier.parse(link);
		if (navigator != null) {
			navigator.navigate(getActivity());
		} else if (TargetUtils.isInternalLink(link, false)) {
			NavigatorManagerUtils.navigate(getActivity(), link);
		} else if (UrlChecker.INSTANCE.isShopUrl(link) || UrlChecker.INSTANCE.isAppScheme(link)) {
			NavigatorManagerUtils.navigate(getActivity(), link);
		} else {
			ActivityNavUtils.openWebView(getActivity(), link);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Derives the height from the width, for example a width of 1280 px gives 1280 / 4.740741
		// ≈ 270 px; the result is then forced with EXACTLY so the parent cannot change it.
		int height = Math.round(width / 4.740741f);
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}

	/**
	 * Null until setNavigatorActivity is called.
	 */
	public FragmentActivity activity;

	public void setNavigatorActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	public FragmentActivity getActivity() {
		return this.activity;
	}

}
