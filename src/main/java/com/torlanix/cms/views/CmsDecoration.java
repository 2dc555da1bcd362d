/*
 * RecyclerView item decoration that owns one two-seat and one three-seat provider, resets both
 * together on request, and sets zero offsets on every side of every child view.
 */
package com.torlanix.cms.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.TorlaNixApp;
import com.torlanix.core.ui.UnitConverter;
import com.torlanix.layout.ShopHomeThreeSeatProvider;
import com.torlanix.layout.ShopHomeTwoSeatProvider;

public class CmsDecoration extends RecyclerView.ItemDecoration {

	public ShopHomeTwoSeatProvider twoSeatProvider = new ShopHomeTwoSeatProvider();
	public ShopHomeThreeSeatProvider threeSeatProvider = new ShopHomeThreeSeatProvider();
	/**
	 * Resets the two-seat provider, then the three-seat one; the same instances stay in the public
	 * fields afterwards.
	 */
	public void releaseProviders() {
		twoSeatProvider.reset();
		threeSeatProvider.reset();
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		parent.getChildViewHolder(view).getItemViewType();
		parent.getChildAdapterPosition(view);
		UnitConverter.INSTANCE.dpToPx(10f, TorlaNixApp.getAppResources().getDisplayMetrics());
		UnitConverter.INSTANCE.dpToPx(5f, TorlaNixApp.getAppResources().getDisplayMetrics());

		// No offsets are applied to any tile
		outRect.set(0, 0, 0, 0);
	}
}
