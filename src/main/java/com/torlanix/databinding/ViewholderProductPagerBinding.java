/*
 * Looks up the child views of a product-pager item layout once and keeps them in final fields, so
 * callers reach views through this object instead of searching again. bind walks a fixed list of
 * resource IDs under the given root and stops at the first ID with no matching view, throwing an
 * exception that names it. The root is cast to LinearLayout and the constructor is called with all
 * views only when every lookup succeeds, so a returned binding never holds a null field. getRoot
 * returns that same root so callers can attach it to a parent or holder.
 */
package com.torlanix.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.torlanix.R;
import com.torlanix.base.views.custom.FavoriteButton;
import com.torlanix.base.views.custom.IconTextView;
import com.torlanix.customfield.productpage.ProductPageCustomFieldView;
import com.torlanix.product.firstscreen.ui.ProductTagView;
import com.torlanix.product.firstscreen.ui.ProductYoutubeLayout;
import com.torlanix.product.firstscreen.ui.VirtualProductDescriptionView;
import com.torlanix.product.ui.ProductPriceView;
import com.torlanix.productcard.view.salepagegroup.SalePageGroupView;

/**
 * Instances come from bind or the public constructor. Every field is final, so a binding stays
 * tied to one inflated view tree and has to be rebuilt if that tree is inflated again.
 */
public final class ViewholderProductPagerBinding implements ViewBinding {
  /**
   * The bound layout's root; bind casts it to LinearLayout only after all child lookups succeed.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final VirtualProductDescriptionView customVirtualProductDescriptionView;

  /**
   * A Barrier only helps a ConstraintLayout place other views, yet it is still looked up by ID, so
   * the layout must keep it or bind fails.
   */
  @NonNull
  public final Barrier priceBarrier;

  @NonNull
  public final TextView productOrderTypeDescription;

  /**
   * Many fields share the TextView type, so the compiler cannot catch two of them being swapped in
   * the constructor call; only the parameter order keeps them correct.
   */
  @NonNull
  public final TextView productPartialPickupLimitDescription;

  @NonNull
  public final TextView productPartialPickupLimitTitle;

  /**
   * Typed as plain View, so only View methods such as setVisibility are available without a cast.
   */
  @NonNull
  public final View productRegularOrderDivider;

  @NonNull
  public final TextView productWhatIsThisOrder;

  @NonNull
  public final TextView regularOrderInstructionTitle;

  @NonNull
  public final SalePageGroupView salePageGroupLayout;

  @NonNull
  public final Barrier shippingTypeBarrier;

  @NonNull
  public final TextView viewholderProductCheckNearbyStoreLink;

  @NonNull
  public final TextView viewholderProductOnlyInStoreHint;

  /**
   * The hint area and the hint text are separate fields; hiding the area hides everything inside
   * it, because a parent's visibility applies to its children.
   */
  @NonNull
  public final ConstraintLayout viewholderProductOnlyInStoreHintArea;

  @NonNull
  public final TextView viewholderProductPagerBuyerListTextview;

  @NonNull
  public final ProductPageCustomFieldView viewholderProductPagerCustomField;

  /**
   * The exclusion rows pair a LinearLayout container with a TextView. This lets callers hide the
   * whole row through the container while still setting text on the TextView.
   */
  @NonNull
  public final LinearLayout viewholderProductPagerExcludeEcouponDetailLayout;

  @NonNull
  public final TextView viewholderProductPagerExcludeEcouponDetailTextview;

  @NonNull
  public final LinearLayout viewholderProductPagerExcludeEcouponLayout;

  @NonNull
  public final TextView viewholderProductPagerExcludeEcouponTextview;

  @NonNull
  public final LinearLayout viewholderProductPagerExcludeLoyaltyPointLayout;

  @NonNull
  public final TextView viewholderProductPagerExcludeLoyaltyPointTextview;

  @NonNull
  public final FavoriteButton viewholderProductPagerFavoritePopBox;

  @NonNull
  public final ConstraintLayout viewholderProductPagerHeaderview;

  @NonNull
  public final TextView viewholderProductPagerIndicator;

  @NonNull
  public final LinearLayout viewholderProductPagerInfoLayout;

  @NonNull
  public final ConstraintLayout viewholderProductPagerLayout;

  @NonNull
  public final LinearLayout viewholderProductPagerOnsaleContainer;

  @NonNull
  public final TextView viewholderProductPagerOnsaleTextview;

  /**
   * Only the reference is stored; the binding attaches no adapter or listener, so callers set
   * those up themselves.
   */
  @NonNull
  public final ViewPager viewholderProductPagerPager;

  @NonNull
  public final ProductPriceView viewholderProductPagerPriceLayout;

  @NonNull
  public final LinearLayout viewholderProductPagerPurchaseExtraThresholdLayout;

  @NonNull
  public final TextView viewholderProductPagerPurchaseExtraThresholdTextview;

  @NonNull
  public final TextView viewholderProductPagerShippingInfoTextview;

  @NonNull
  public final TextView viewholderProductPagerShippingTypeTextview;

  @NonNull
  public final ProductYoutubeLayout viewholderProductPagerYoutubeButton;

  @NonNull
  public final IconTextView viewholderProductPointsPayArrow;

  /**
   * The points-pay views are bound one by one alongside this container, so callers can style each
   * view while toggling the group through the container.
   */
  @NonNull
  public final ConstraintLayout viewholderProductPointsPayContent;

  @NonNull
  public final TextView viewholderProductPointsPayDescription;

  @NonNull
  public final TextView viewholderProductPointsPayTitle;

  @NonNull
  public final ProductTagView viewholderProductPointsPayType;

  @NonNull
  public final TextView viewholderProductSoldAmountTextview;

  @NonNull
  public final TextView viewholderProductStockTextview;

  /**
   * Assigns each argument to its field without checking. The NonNull annotations are hints only,
   * so a caller that builds a binding by hand must supply real views.
   */
  public ViewholderProductPagerBinding(@NonNull LinearLayout rootView,
      @NonNull VirtualProductDescriptionView customVirtualProductDescriptionView,
      @NonNull Barrier priceBarrier, @NonNull TextView productOrderTypeDescription,
      @NonNull TextView productPartialPickupLimitDescription,
      @NonNull TextView productPartialPickupLimitTitle, @NonNull View productRegularOrderDivider,
      @NonNull TextView productWhatIsThisOrder, @NonNull TextView regularOrderInstructionTitle,
      @NonNull SalePageGroupView salePageGroupLayout, @NonNull Barrier shippingTypeBarrier,
      @NonNull TextView viewholderProductCheckNearbyStoreLink,
      @NonNull TextView viewholderProductOnlyInStoreHint,
      @NonNull ConstraintLayout viewholderProductOnlyInStoreHintArea,
      @NonNull TextView viewholderProductPagerBuyerListTextview,
      @NonNull ProductPageCustomFieldView viewholderProductPagerCustomField,
      @NonNull LinearLayout viewholderProductPagerExcludeEcouponDetailLayout,
      @NonNull TextView viewholderProductPagerExcludeEcouponDetailTextview,
      @NonNull LinearLayout viewholderProductPagerExcludeEcouponLayout,
      @NonNull TextView viewholderProductPagerExcludeEcouponTextview,
      @NonNull LinearLayout viewholderProductPagerExcludeLoyaltyPointLayout,
      @NonNull TextView viewholderProductPagerExcludeLoyaltyPointTextview,
      @NonNull FavoriteButton viewholderProductPagerFavoritePopBox,
      @NonNull ConstraintLayout viewholderProductPagerHeaderview,
      @NonNull TextView viewholderProductPagerIndicator,
      @NonNull LinearLayout viewholderProductPagerInfoLayout,
      @NonNull ConstraintLayout viewholderProductPagerLayout,
      @NonNull LinearLayout viewholderProductPagerOnsaleContainer,
      @NonNull TextView viewholderProductPagerOnsaleTextview,
      @NonNull ViewPager viewholderProductPagerPager,
      @NonNull ProductPriceView viewholderProductPagerPriceLayout,
      @NonNull LinearLayout viewholderProductPagerPurchaseExtraThresholdLayout,
      @NonNull TextView viewholderProductPagerPurchaseExtraThresholdTextview,
      @NonNull TextView viewholderProductPagerShippingInfoTextview,
      @NonNull TextView viewholderProductPagerShippingTypeTextview,
      @NonNull ProductYoutubeLayout viewholderProductPagerYoutubeButton,
      @NonNull IconTextView viewholderProductPointsPayArrow,
      @NonNull ConstraintLayout viewholderProductPointsPayContent,
      @NonNull TextView viewholderProductPointsPayDescription,
      @NonNull TextView viewholderProductPointsPayTitle,
      @NonNull ProductTagView viewholderProductPointsPayType,
      @NonNull TextView viewholderProductSoldAmountTextview,
      @NonNull TextView viewholderProductStockTextview) {
    // Only references are copied; no view state, listener or layout parameter is touched.
    this.rootView = rootView;
    this.customVirtualProductDescriptionView = customVirtualProductDescriptionView;
    this.priceBarrier = priceBarrier;
    this.productOrderTypeDescription = productOrderTypeDescription;
    this.productPartialPickupLimitDescription = productPartialPickupLimitDescription;
    this.productPartialPickupLimitTitle = productPartialPickupLimitTitle;
    this.productRegularOrderDivider = productRegularOrderDivider;
    this.productWhatIsThisOrder = productWhatIsThisOrder;
    this.regularOrderInstructionTitle = regularOrderInstructionTitle;
    this.salePageGroupLayout = salePageGroupLayout;
    this.shippingTypeBarrier = shippingTypeBarrier;
    this.viewholderProductCheckNearbyStoreLink = viewholderProductCheckNearbyStoreLink;
    this.viewholderProductOnlyInStoreHint = viewholderProductOnlyInStoreHint;
    this.viewholderProductOnlyInStoreHintArea = viewholderProductOnlyInStoreHintArea;
    this.viewholderProductPagerBuyerListTextview = viewholderProductPagerBuyerListTextview;
    this.viewholderProductPagerCustomField = viewholderProductPagerCustomField;
    this.viewholderProductPagerExcludeEcouponDetailLayout = viewholderProductPagerExcludeEcouponDetailLayout;
    this.viewholderProductPagerExcludeEcouponDetailTextview = viewholderProductPagerExcludeEcouponDetailTextview;
    this.viewholderProductPagerExcludeEcouponLayout = viewholderProductPagerExcludeEcouponLayout;
    this.viewholderProductPagerExcludeEcouponTextview = viewholderProductPagerExcludeEcouponTextview;
    this.viewholderProductPagerExcludeLoyaltyPointLayout = viewholderProductPagerExcludeLoyaltyPointLayout;
    this.viewholderProductPagerExcludeLoyaltyPointTextview = viewholderProductPagerExcludeLoyaltyPointTextview;
    this.viewholderProductPagerFavoritePopBox = viewholderProductPagerFavoritePopBox;
    this.viewholderProductPagerHeaderview = viewholderProductPagerHeaderview;
    this.viewholderProductPagerIndicator = viewholderProductPagerIndicator;
    this.viewholderProductPagerInfoLayout = viewholderProductPagerInfoLayout;
    this.viewholderProductPagerLayout = viewholderProductPagerLayout;
    this.viewholderProductPagerOnsaleContainer = viewholderProductPagerOnsaleContainer;
    this.viewholderProductPagerOnsaleTextview = viewholderProductPagerOnsaleTextview;
    this.viewholderProductPagerPager = viewholderProductPagerPager;
    this.viewholderProductPagerPriceLayout = viewholderProductPagerPriceLayout;
    this.viewholderProductPagerPurchaseExtraThresholdLayout = viewholderProductPagerPurchaseExtraThresholdLayout;
    this.viewholderProductPagerPurchaseExtraThresholdTextview = viewholderProductPagerPurchaseExtraThresholdTextview;
    this.viewholderProductPagerShippingInfoTextview = viewholderProductPagerShippingInfoTextview;
    this.viewholderProductPagerShippingTypeTextview = viewholderProductPagerShippingTypeTextview;
    this.viewholderProductPagerYoutubeButton = viewholderProductPagerYoutubeButton;
    this.viewholderProductPointsPayArrow = viewholderProductPointsPayArrow;
    this.viewholderProductPointsPayContent = viewholderProductPointsPayContent;
    this.viewholderProductPointsPayDescription = viewholderProductPointsPayDescription;
    this.viewholderProductPointsPayTitle = viewholderProductPointsPayTitle;
    this.viewholderProductPointsPayType = viewholderProductPointsPayType;
    this.viewholderProductSoldAmountTextview = viewholderProductSoldAmountTextview;
    this.viewholderProductStockTextview = viewholderProductStockTextview;
  }

  /**
   * Returns the same LinearLayout that bind received, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Searches for each required child under rootView in the order of the statements below, and
   * either returns a complete binding or throws. Each search starts again from the root, so the
   * work grows with the number of IDs times the size of the tree. Calling this once per inflated
   * layout and keeping the result avoids repeating that walk on every data update.
   */
  @NonNull
  public static ViewholderProductPagerBinding bind(@NonNull View rootView) {
    // Always holds the ID of the lookup in progress. When a break leaves the block early, it still
    // names the view that was not found, and the error path builds its message from it.
    int id;
    // The labelled block sends every failed lookup to one shared error path through break. Normal
    // flow never falls out of its end, because the block finishes with a return.
    missingId: {
      // findChildViewById searches each direct child of rootView and that child's descendants, so
      // the root's own ID never matches. If rootView is not a ViewGroup, every lookup returns null
      // and this first ID is the one reported.
      id = R.id.custom_virtual_product_description_view;
      VirtualProductDescriptionView customVirtualProductDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (customVirtualProductDescriptionView == null) {
        break missingId;
      }

      id = R.id.price_barrier;
      Barrier priceBarrier = ViewBindings.findChildViewById(rootView, id);
      // Example: if a layout lacks only price_barrier, the first lookup succeeds and this one
      // returns null. The break leaves id equal to R.id.price_barrier, and the exception names
      // that entry.
      if (priceBarrier == null) {
        break missingId;
      }

      id = R.id.product_order_type_description;
      TextView productOrderTypeDescription = ViewBindings.findChildViewById(rootView, id);
      if (productOrderTypeDescription == null) {
        break missingId;
      }

      id = R.id.product_partial_pickup_limit_description;
      TextView productPartialPickupLimitDescription = ViewBindings.findChildViewById(rootView, id);
      if (productPartialPickupLimitDescription == null) {
        break missingId;
      }

      id = R.id.product_partial_pickup_limit_title;
      TextView productPartialPickupLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (productPartialPickupLimitTitle == null) {
        break missingId;
      }

      // Because the result is taken as plain View, any view class carrying this ID satisfies the
      // lookup.
      id = R.id.product_regular_order_divider;
      View productRegularOrderDivider = ViewBindings.findChildViewById(rootView, id);
      if (productRegularOrderDivider == null) {
        break missingId;
      }

      id = R.id.product_what_is_this_order;
      TextView productWhatIsThisOrder = ViewBindings.findChildViewById(rootView, id);
      if (productWhatIsThisOrder == null) {
        break missingId;
      }

      id = R.id.regular_order_instruction_title;
      TextView regularOrderInstructionTitle = ViewBindings.findChildViewById(rootView, id);
      if (regularOrderInstructionTitle == null) {
        break missingId;
      }

      id = R.id.sale_page_group_layout;
      // The generic lookup inserts a cast when assigning to SalePageGroupView. If the layout puts
      // another class under this ID, this line throws ClassCastException rather than the
      // missing-view exception at the end.
      SalePageGroupView salePageGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (salePageGroupLayout == null) {
        break missingId;
      }

      id = R.id.shipping_type_barrier;
      Barrier shippingTypeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (shippingTypeBarrier == null) {
        break missingId;
      }

      id = R.id.viewholder_product_check_nearby_store_link;
      TextView viewholderProductCheckNearbyStoreLink = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductCheckNearbyStoreLink == null) {
        break missingId;
      }

      id = R.id.viewholder_product_only_in_store_hint;
      TextView viewholderProductOnlyInStoreHint = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductOnlyInStoreHint == null) {
        break missingId;
      }

      id = R.id.viewholder_product_only_in_store_hint_area;
      // Both this area and the hint TextView are searched from the root, so bind succeeds whether
      // or not the hint sits inside this area.
      ConstraintLayout viewholderProductOnlyInStoreHintArea = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductOnlyInStoreHintArea == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_buyer_list_textview;
      TextView viewholderProductPagerBuyerListTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerBuyerListTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_custom_field;
      ProductPageCustomFieldView viewholderProductPagerCustomField = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerCustomField == null) {
        break missingId;
      }

      // Lookup order decides only which ID is reported when several are missing. If both
      // exclude-ecoupon layouts were absent, this detail layout would be named, because it is
      // searched first.
      id = R.id.viewholder_product_pager_exclude_ecoupon_detail_layout;
      LinearLayout viewholderProductPagerExcludeEcouponDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerExcludeEcouponDetailLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_exclude_ecoupon_detail_textview;
      TextView viewholderProductPagerExcludeEcouponDetailTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerExcludeEcouponDetailTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_exclude_ecoupon_layout;
      LinearLayout viewholderProductPagerExcludeEcouponLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerExcludeEcouponLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_exclude_ecoupon_textview;
      TextView viewholderProductPagerExcludeEcouponTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerExcludeEcouponTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_exclude_loyalty_point_layout;
      LinearLayout viewholderProductPagerExcludeLoyaltyPointLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerExcludeLoyaltyPointLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_exclude_loyalty_point_textview;
      TextView viewholderProductPagerExcludeLoyaltyPointTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerExcludeLoyaltyPointTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_FavoritePopBox;
      // The resource ID uses mixed case, viewholder_product_pager_FavoritePopBox, and must be
      // referenced by that exact spelling.
      FavoriteButton viewholderProductPagerFavoritePopBox = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerFavoritePopBox == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_headerview;
      ConstraintLayout viewholderProductPagerHeaderview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerHeaderview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_indicator;
      TextView viewholderProductPagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerIndicator == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_info_layout;
      LinearLayout viewholderProductPagerInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerInfoLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_layout;
      // This ConstraintLayout is a child found under the root, never the root itself, which is the
      // LinearLayout passed to bind.
      ConstraintLayout viewholderProductPagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_onsale_container;
      LinearLayout viewholderProductPagerOnsaleContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerOnsaleContainer == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_onsale_textview;
      TextView viewholderProductPagerOnsaleTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerOnsaleTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_pager;
      // If several views share this ID, the one bound is the first found when the root's children
      // are searched in index order, each depth first.
      ViewPager viewholderProductPagerPager = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerPager == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_price_layout;
      ProductPriceView viewholderProductPagerPriceLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerPriceLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_purchase_extra_threshold_layout;
      // Example: a layout missing both this threshold layout and its TextView reports only
      // viewholder_product_pager_purchase_extra_threshold_layout, because the search stops at the
      // first miss.
      LinearLayout viewholderProductPagerPurchaseExtraThresholdLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerPurchaseExtraThresholdLayout == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_purchase_extra_threshold_textview;
      TextView viewholderProductPagerPurchaseExtraThresholdTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerPurchaseExtraThresholdTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_shipping_info_textview;
      TextView viewholderProductPagerShippingInfoTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerShippingInfoTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_shipping_type_textview;
      TextView viewholderProductPagerShippingTypeTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerShippingTypeTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_pager_youtube_button;
      ProductYoutubeLayout viewholderProductPagerYoutubeButton = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPagerYoutubeButton == null) {
        break missingId;
      }

      id = R.id.viewholder_product_points_pay_arrow;
      // Bound by its declared IconTextView type, so callers can use that class's own methods
      // without casting.
      IconTextView viewholderProductPointsPayArrow = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPointsPayArrow == null) {
        break missingId;
      }

      id = R.id.viewholder_product_points_pay_content;
      ConstraintLayout viewholderProductPointsPayContent = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPointsPayContent == null) {
        break missingId;
      }

      id = R.id.viewholder_product_points_pay_description;
      TextView viewholderProductPointsPayDescription = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPointsPayDescription == null) {
        break missingId;
      }

      id = R.id.viewholder_product_points_pay_title;
      TextView viewholderProductPointsPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPointsPayTitle == null) {
        break missingId;
      }

      id = R.id.viewholder_product_points_pay_type;
      ProductTagView viewholderProductPointsPayType = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductPointsPayType == null) {
        break missingId;
      }

      id = R.id.viewholder_product_sold_amount_textview;
      TextView viewholderProductSoldAmountTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductSoldAmountTextview == null) {
        break missingId;
      }

      id = R.id.viewholder_product_stock_textview;
      // Last lookup; reaching the return below means every listed ID resolved to a non-null view.
      TextView viewholderProductStockTextview = ViewBindings.findChildViewById(rootView, id);
      if (viewholderProductStockTextview == null) {
        break missingId;
      }

      // The root is cast only after all lookups. A root that is some other ViewGroup passes every
      // check and then throws ClassCastException here. The arguments must follow the constructor's
      // parameter order exactly, since a swap between same-typed views would still compile.
      return new ViewholderProductPagerBinding((LinearLayout) rootView,
          customVirtualProductDescriptionView, priceBarrier, productOrderTypeDescription,
          productPartialPickupLimitDescription, productPartialPickupLimitTitle,
          productRegularOrderDivider, productWhatIsThisOrder, regularOrderInstructionTitle,
          salePageGroupLayout, shippingTypeBarrier, viewholderProductCheckNearbyStoreLink,
          viewholderProductOnlyInStoreHint, viewholderProductOnlyInStoreHintArea,
          viewholderProductPagerBuyerListTextview, viewholderProductPagerCustomField,
          viewholderProductPagerExcludeEcouponDetailLayout,
          viewholderProductPagerExcludeEcouponDetailTextview,
          viewholderProductPagerExcludeEcouponLayout, viewholderProductPagerExcludeEcouponTextview,
          viewholderProductPagerExcludeLoyaltyPointLayout,
          viewholderProductPagerExcludeLoyaltyPointTextview, viewholderProductPagerFavoritePopBox,
          viewholderProductPagerHeaderview, viewholderProductPagerIndicator,
          viewholderProductPagerInfoLayout, viewholderProductPagerLayout,
          viewholderProductPagerOnsaleContainer, viewholderProductPagerOnsaleTextview,
          viewholderProductPagerPager, viewholderProductPagerPriceLayout,
          viewholderProductPagerPurchaseExtraThresholdLayout,
          viewholderProductPagerPurchaseExtraThresholdTextview,
          viewholderProductPagerShippingInfoTextview, viewholderProductPagerShippingTypeTextview,
          viewholderProductPagerYoutubeButton, viewholderProductPointsPayArrow,
          viewholderProductPointsPayContent, viewholderProductPointsPayDescription,
          viewholderProductPointsPayTitle, viewholderProductPointsPayType,
          viewholderProductSoldAmountTextview, viewholderProductStockTextview);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full resource
    // name, so the message names the layout entry instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partial binding, and any
    // caller that catches the exception still learns the missing ID from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
