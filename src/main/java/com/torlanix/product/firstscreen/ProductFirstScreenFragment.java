/*
 * Builds the first screen of a product page as one vertical RecyclerView whose rows are added in a
 * fixed order, with the image pager first and a pull-up prompt last. Data comes from the fragment
 * arguments packed by newInstance, from the hosting ProductPageActivity and from view models
 * shared with that activity. onCreateView unpacks the arguments and creates an empty adapter, and
 * onViewCreated fills it only once the activity reports that all its requests are done. Row clicks
 * open dialogs, routes or callbacks on host listeners captured in onAttach and cleared in
 * onDetach. The scroll offset and the cached pager height are kept across recreation and drive the
 * parallax and the "pager fully scrolled" check.
 */
package com.torlanix.product.firstscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.helper.YoutubeVideoHelper;
import com.torlanix.base.router.args.ContentRedirectUtils;
import com.torlanix.base.router.args.LegacyDcWebEntryUtils;
import com.torlanix.base.router.args.O2OLocationListFragmentArgs;
import com.torlanix.base.router.args.StoreStockQueryFragmentArg;
import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.views.appcompat.ActionBarFragment;
import com.torlanix.base.views.multiadapter.OnItemClickListener;
import com.torlanix.base.views.overlapimage.OverlapImage;
import com.torlanix.category.productcardcomponent.ProductCardEntityConverterKt;
import com.torlanix.core.global.config.TorlaNixWSConfig;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.model.salepage.RegularOrderProvider;
import com.torlanix.core.model.salepagev2info.SoldOutActionType;
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper;
import com.torlanix.core.ui.UnitConverter;
import com.torlanix.customfield.CustomFieldTemplateSource;
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData;
import com.torlanix.data.enumator.SalePageStatus;
import com.torlanix.data.model.salepage.SalePageSmartTagData;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.graphql.api.Android_smartTagDataQuery;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;
import com.torlanix.product.FirstScreenScrollListener;
import com.torlanix.product.IProduct;
import com.torlanix.product.ProductDecoration;
import com.torlanix.product.ProductPageActivity;
import com.torlanix.product.ProductPageSKUShower;
import com.torlanix.product.ProductPageViewModel;
import com.torlanix.product.ProductPageWebViewNavigator;
import com.torlanix.product.ProductRecyclerView;
import com.torlanix.product.SalePageGroupControl;
import com.torlanix.product.activities.ApplicableActivityOnClickHelper;
import com.torlanix.product.data.BundleInfoData;
import com.torlanix.product.data.RelatedBrandInfo;
import com.torlanix.product.data.SalePageAddOnsInfo;
import com.torlanix.product.data.SalePageReviewPreview;
import com.torlanix.product.data.SpecChartData;
import com.torlanix.product.data.SpecChartViewData;
import com.torlanix.product.deliverypayment.DeliveryPaymentDialogFragment;
import com.torlanix.product.firstscreen.model.AddOnsModel;
import com.torlanix.product.firstscreen.model.ProductAdModel;
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel;
import com.torlanix.product.firstscreen.model.ProductApplicableActivityHeaderModel;
import com.torlanix.product.firstscreen.model.ProductBrandTagModel;
import com.torlanix.product.firstscreen.model.ProductDeliveryModel;
import com.torlanix.product.firstscreen.model.ProductDividerModel;
import com.torlanix.product.firstscreen.model.ProductPleasePullUpModel;
import com.torlanix.product.firstscreen.model.ProductRecommendProductModel;
import com.torlanix.product.firstscreen.model.ProductSKUModel;
import com.torlanix.product.firstscreen.model.ProductSmartTagModel;
import com.torlanix.product.firstscreen.model.ProductSpecChartModel;
import com.torlanix.product.firstscreen.model.ProductStaffBoardModel;
import com.torlanix.product.firstscreen.model.ProductStoreStockModel;
import com.torlanix.product.firstscreen.model.ProductViewPagerModel;
import com.torlanix.product.firstscreen.model.SalePageBundleModel;
import com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter;
import com.torlanix.product.firstscreen.viewholder.AddOnsViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductAdViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductApplicableActivityDetailViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductApplicableActivityHeaderViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductBrandTagViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductDeliveryViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductDividerViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductPageSKUViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductPagerViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductPleasePullUpViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductRecommendViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductSmartTagViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductSpecChartViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductStaffBoardViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductStoreStockViewHolder;
import com.torlanix.product.firstscreen.viewholder.SalePageBundleViewHolder;
import com.torlanix.product.firstscreen.viewmodel.ProductApplicableActivityDetailViewModel;
import com.torlanix.product.model.ProductDottedTextModel;
import com.torlanix.product.model.ProductSimpleBoldHeaderModel;
import com.torlanix.product.sku.ProductSKUDialogFragment;
import com.torlanix.product.sku.repo.SkuConfirmBehavior;
import com.torlanix.product.viewholder.ProductDottedTextViewHolder;
import com.torlanix.product.viewholder.ProductSimpleBoldHeaderViewHolder;
import com.torlanix.productcard.viewmodel.ProductCardViewModel;
import com.torlanix.routeargs.argsgen.O2OLocationListFragmentEntryObj;
import com.torlanix.routeargs.argsgen.StoreStockQueryFragmentEntryObj;
import com.torlanix.staffboard.RelatedWorksClickListener;
import com.torlanix.ui.AddShoppingCartMode;
import com.torlanix.ui.AddShoppingCartModeDefault;
import com.torlanix.ui.ProductContentMode;
import com.torlanix.ui.ShoppingCartProductContentMode;
import com.torlanix.utils.ActivityNavUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

public class ProductFirstScreenFragment extends ActionBarFragment {

    /**
     * Argument and saved-state keys are prefixed with the class's simple name so they do not
     * collide with other entries in the same Bundle. scrollYKey and viewPagerHeightKey are written
     * only to saved instance state, while the rest are filled by newInstance.
     */
    public static final String isShoppingCartKey = ProductFirstScreenFragment.class.getSimpleName() + ".is.shoppingcart";
    public static final String salePageIdKey = ProductFirstScreenFragment.class.getSimpleName() + ".sale.page.id";
    public static final String salePageKey = ProductFirstScreenFragment.class.getSimpleName() + ".sale.page";
    public static final String activitiesKey = ProductFirstScreenFragment.class.getSimpleName() + ".activities";
    public static final String tagsKey = ProductFirstScreenFragment.class.getSimpleName() + ".tags";
    public static final String descriptionsKey = ProductFirstScreenFragment.class.getSimpleName() + ".descriptions";
    public static final String adsKey = ProductFirstScreenFragment.class.getSimpleName() + ".ads";
    public static final String reviewPreviewKey = ProductFirstScreenFragment.class.getSimpleName() + ".review_preview";
    public static final String stockQtyKey = ProductFirstScreenFragment.class.getSimpleName() + ".stock.qty";
    public static final String regularOrderProviderKey = ProductFirstScreenFragment.class.getSimpleName() + ".regular.order.provider";
    public static final String specChartViewDataKey = ProductFirstScreenFragment.class.getSimpleName() + ".spec.chart.view.data";
    public static final String addOnsInfoKey = ProductFirstScreenFragment.class.getSimpleName() + ".add.ons.info";
    public static final String bundleInfoKey = ProductFirstScreenFragment.class.getSimpleName() + ".bundle.info";
    public static final String scrollYKey = ProductFirstScreenFragment.class.getSimpleName() + ".scrollY";
    public static final String viewPagerHeightKey = ProductFirstScreenFragment.class.getSimpleName() + ".viewpager.height";
    public static final String isFromShoppingCartKey = ProductFirstScreenFragment.class.getSimpleName() + ".is.from.shopping.cart";
    public static final String isOnlyInStoreKey = ProductFirstScreenFragment.class.getSimpleName() + ".is.only.in.store";
    public boolean isShoppingCart;
    public boolean isFromShoppingCart;
    /**
     * Read from the arguments in onCreateView. It is used both as the numeric id in analytics
     * labels and as the string id of several row models.
     */
    public int salePageId;
    /**
     * Created in onCreateView. Every method that touches the list or the adapter assumes the view
     * exists, so none of them is usable before onCreateView or after the view is destroyed.
     */
    public ProductRecyclerView recyclerView;
    public ProductFirstScreenAdapter adapter;
    public ProductPageViewModel productPageViewModel;
    public ProductCardViewModel productCardViewModel;
    public RegularOrderProvider regularOrderProvider;
    public SalePageSmartTagData smartTagData;
    /**
     * The two staff-board lists are copied from the activity in setupAdapter. Each produces its
     * own board row only when it is non-null and non-empty, with a country-specific title and
     * detail URL.
     */
    public List<StaffBoardCardData> jpStaffBoardCards;
    public List<StaffBoardCardData> twStaffBoardCards;
    @Nullable
    public SpecChartViewData specChartData = null;
    @Nullable
    public SalePageAddOnsInfo addOnsInfo = null;
    @Nullable
    public List<BundleInfoData> bundleInfoList = null;
    public boolean isOnlyInStore = false;

    /**
     * Taken from the activity in setupAdapter, so it is null until the adapter has been built.
     * openStoreStockQuery, the delivery dialog and the add-to-cart dialog all read it.
     */
    public SalePageWrapper salePage;
    @NonNull
    public SalePageStatus salePageStatus;
    @Nullable
    public ArrayList<String> tags;
    public String[] descriptions;
    @Nullable
    public String[] ads;
    /**
     * Starts as the empty preview so the pager model always receives a non-null value, even when
     * the argument is missing.
     */
    @NonNull
    public SalePageReviewPreview reviewPreview = SalePageReviewPreview.empty();
    public int stockQty;
    @Nullable
    public ProductSKUModel skuModel;

    /**
     * Copied from the sale page in setupAdapter. When true, it turns the back-in-stock alert off
     * on the first SKU row and lets refreshSkuModel swap in an alert-enabled row.
     */
    public boolean isShareToBuy = false;

    @NonNull
    public ArrayList<ProductApplicableActivityDetailModel> applicableActivities = new ArrayList<>();

    public ProductPageWebViewNavigator webViewNavigator;

    public DeliveryPaymentDialogFragment deliveryPaymentDialog;
    public FirstScreenScrollListener scrollListener;
    public ProductPageSKUShower skuShower;

    /**
     * Current image index of the pager. It is updated by the page-selected callback and by the
     * image-viewer result in onActivityResult, and it is pushed back into the adapter on every
     * onResume.
     */
    public int selectedPageIndex;

    /**
     * @param isShoppingCart          true, if this fragment is in ShoppingCart.
     * @param salePageId              The SalePage id.
     * @param specChartView           The spec chart view data.
     * @param addOnsInfo              The SalePage addOnsInfo info.
     * @param isFromShoppingCart      是否是在購物車中的 Product Page
     * @param isOnlyInStore           是否為限定門市
     */
    public static ProductFirstScreenFragment newInstance(boolean isShoppingCart,
            int salePageId,
            @Nullable ArrayList<String> tags,
            String[] descriptions,
            String[] ads,
            SalePageReviewPreview reviewPreview,
            int stockQty,
            @Nullable RegularOrderProvider regularOrderProvider,
            @Nullable SpecChartViewData specChartView,
            @Nullable SalePageAddOnsInfo addOnsInfo,
            @NonNull List<BundleInfoData> bundleInfoList,
            boolean isFromShoppingCart,
            boolean isOnlyInStore) {
        // bundleInfoList is copied into an ArrayList because Bundle accepts only ArrayList for
        // parcelable lists. Passing null here would throw from the ArrayList constructor, which is
        // why the parameter is marked NonNull.
        Bundle args = new Bundle();
        args.putBoolean(isShoppingCartKey, isShoppingCart);
        args.putInt(salePageIdKey, salePageId);
        args.putStringArrayList(tagsKey, tags);
        args.putStringArray(descriptionsKey, descriptions);
        args.putStringArray(adsKey, ads);
        args.putParcelable(reviewPreviewKey, reviewPreview);
        args.putInt(stockQtyKey, stockQty);
        args.putSerializable(regularOrderProviderKey, regularOrderProvider);
        args.putParcelable(specChartViewDataKey, specChartView);
        args.putParcelable(addOnsInfoKey, addOnsInfo);
        ArrayList<BundleInfoData> bundleInfoListArgs = new ArrayList<>(bundleInfoList);
        args.putParcelableArrayList(bundleInfoKey, bundleInfoListArgs);
        args.putBoolean(isFromShoppingCartKey, isFromShoppingCart);
        args.putBoolean(isOnlyInStoreKey, isOnlyInStore);

        ProductFirstScreenFragment fragment = new ProductFirstScreenFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Share to Buy 狀況更新 ProductAdapter 內的 SKUModel 的 isAlert 屬性.
     */
    public void refreshSkuModel() {
        // Acts only on share-to-buy pages that already have an SKU row. On such pages setupAdapter
        // built the row with the alert disabled, and this swaps in a new model whose first
        // argument is true.
        if (null != skuModel &&
                isShareToBuy) {
            ProductSKUModel oldSkuModel = skuModel;
            skuModel = new ProductSKUModel(true,
                    NyConfigV2.INSTANCE.isStoreStockQueryEnabled(),
                    isOnlyInStore);

            // Scans the adapter's backing list for the old instance by identity, replaces it in
            // place and notifies just that position. The loop stops at the first match, so a
            // missing row leaves the list unchanged.
            List<IProduct> productList = adapter.getItems();
            for (int i = 0; i < productList.size(); i++) {
                IProduct product = productList.get(i);

                if (product == oldSkuModel) {
                    productList.set(i, this.skuModel);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void refreshAllItems() {
        // Rebinds every row without changing the item count or the identity of any item, for
        // example after shared state that the view holders read has changed.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    public void scrollToTop() {
        // If the first row is laid out, its top is negative by the amount it has scrolled off, so
        // smoothScrollBy with that value brings it back to the top, for example -420 scrolls up by
        // 420 px. Otherwise the layout manager scrolls to position 0.
        View marginTopHack = recyclerView.getLayoutManager().findViewByPosition(0);
        if (marginTopHack != null) {
            recyclerView.smoothScrollBy(0, marginTopHack.getTop());
        } else {
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    public void showPleasePullUp() {
        // The pull-up prompt is located by class, and its visibility flag is set on the model so
        // that a later bind shows the right state. The live view is changed directly only when its
        // holder is currently attached.
        int position = adapter.getPositionOf(ProductPleasePullUpModel.class);
        ProductPleasePullUpModel product = (ProductPleasePullUpModel) adapter.getItem(position);
        product.setVisible(true);
        // if ViewHolder is exist
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            view.findViewById(R.id.viewholder_product_please_pull_up_layout).setVisibility(View.VISIBLE);
        }
    }

    public void hidePleasePullUp() {
        int position = adapter.getPositionOf(ProductPleasePullUpModel.class);
        ProductPleasePullUpModel product = (ProductPleasePullUpModel) adapter.getItem(position);
        product.setVisible(false);
        // if ViewHolder is exist
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            // INVISIBLE rather than GONE keeps the row's space, so hiding the prompt does not
            // shift the list or change its scroll offset.
            view.findViewById(R.id.viewholder_product_please_pull_up_layout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the list's scroll offset with the threshold from getViewPagerHeight. With a 900 px
     * pager the threshold is 600, so 450 px scrolled gives 0.75 (false) and 600 px gives 1.0
     * (true). An unknown height (0) counts as fully scrolled.
     */
    public boolean isPagerFullyScrolled() {
        int viewPagerHeight = getViewPagerHeight();
        if (viewPagerHeight <= 0) {
            return true;
        }
        float percent = getRecyclerScrollY() / (float) viewPagerHeight;
        return percent >= 1f;
    }

    /**
     * Returns two thirds of the pager's measured height. When the pager row is on screen, its live
     * height is also stored in the RecyclerView's cache. When the row is off screen, the cached
     * value is used instead, for example 900 gives 600. Without an adapter or view, or with
     * nothing cached, it returns 0.
     */
    public final int getViewPagerHeight() {
        if (adapter != null && recyclerView != null) {

            int posViewPager = adapter.getPositionOf(ProductViewPagerModel.class);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            View view = manager.findViewByPosition(posViewPager);
            if (view != null) {
                View viewPager = view.findViewById(R.id.viewholder_product_pager_pager);
                if (viewPager != null) {
                    recyclerView.setViewPagerCacheHeight(viewPager.getMeasuredHeight());
                    return Math.max(viewPager.getMeasuredHeight() * 2 / 3, 0);
                }
            } else {
                int height = recyclerView.getViewPagerCacheHeight();
                if (height > 0) {
                    return Math.max((height * 2) / 3, 0);
                }
            }
        }
        return 0;
    }

    public final int getRecyclerScrollY() {
        if (recyclerView == null) {
            return 0;
        }
        // The offset comes from the custom RecyclerView, which tracks it itself.
        // onSaveInstanceState and onViewStateRestored persist the same value.
        return recyclerView.getComputedScrollY();
    }

    @Override
    public Elevation getElevation() {
        return Elevation.DontChange;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the last argument that the pager image click passes to
        // ActivityNavUtils.openImagePager. The page index the viewer returns becomes the pager's
        // selected page, with 0 if the extra is missing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("resultExtraPageIndex", 0);
            selectedPageIndex = pos;
            adapter.setSelectedPageIndex(pos);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each host interface is optional and is captured only if the context implements it. Every
        // use of these fields checks for null, so a host that implements none of them simply turns
        // those clicks into no-ops.
        if (context instanceof FirstScreenScrollListener) {
            this.scrollListener = (FirstScreenScrollListener) context;
        }
        if (context instanceof ProductPageSKUShower) {
            this.skuShower = (ProductPageSKUShower) context;
        }
        if (context instanceof ProductPageWebViewNavigator) {
            webViewNavigator = (ProductPageWebViewNavigator) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both view models are scoped to the activity, so this fragment sees the same
        // recommendation and product-card state as the activity and its other fragments.
        productPageViewModel = new ViewModelProvider(requireActivity()).get(ProductPageViewModel.class);
        productCardViewModel = new ViewModelProvider(requireActivity()).get(ProductCardViewModel.class);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isShoppingCart = bundle.getBoolean(isShoppingCartKey);
            salePageId = bundle.getInt(salePageIdKey);
            tags = bundle.getStringArrayList(tagsKey);
            descriptions = bundle.getStringArray(descriptionsKey);
            ads = bundle.getStringArray(adsKey);

            // A missing preview keeps the empty default set in the field initializer instead of
            // overwriting it with null.
            SalePageReviewPreview reviewPreview =
                    bundle.getParcelable(reviewPreviewKey);
            if (reviewPreview != null) {
                this.reviewPreview = reviewPreview;
            }

            // Only the arguments are read here. The adapter is created empty, and its rows are
            // added later by setupAdapter.
            stockQty = bundle.getInt(stockQtyKey, 0);
            regularOrderProvider = (RegularOrderProvider) bundle.getSerializable(regularOrderProviderKey);
            specChartData = bundle.getParcelable(specChartViewDataKey);
            addOnsInfo = bundle.getParcelable(addOnsInfoKey);
            bundleInfoList = bundle.getParcelableArrayList(bundleInfoKey);
            isFromShoppingCart = bundle.getBoolean(isFromShoppingCartKey);
            isOnlyInStore = bundle.getBoolean(isOnlyInStoreKey);
        }

        View view = inflater.inflate(R.layout.fragment_product_first_screen, container, false);
        recyclerView = view.findViewById(R.id.fragment_product_first_screen_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ProductFirstScreenAdapter();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host references taken in onAttach so that callbacks arriving after detach
        // find null and do nothing.
        scrollListener = null;
        skuShower = null;
        webViewNavigator = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shared product cards and reapplies the remembered pager page. The page may
        // have changed in the image viewer while this fragment was paused.
        productCardViewModel.refreshProductCards();
        adapter.setSelectedPageIndex(selectedPageIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the scroll offset and the cached pager height. This lets getViewPagerHeight and
        // isPagerFullyScrolled give the same answers after recreation, before the pager row has
        // been measured again.
        outState.putInt(scrollYKey, recyclerView.getComputedScrollY());
        outState.putInt(viewPagerHeightKey, recyclerView.getViewPagerCacheHeight());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the list now if the activity's data is ready. The observer is tied to the view
        // lifecycle, so recommendation results that arrive later update the existing
        // recommendation row and stop once the view is destroyed.
        setupAdapterIfReady();
        productPageViewModel.getEventLiveData().observe(getViewLifecycleOwner(), this::onRecommendProductRequestFinished);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onViewCreated, so restored values overwrite whatever the freshly built
            // list reported until then.
            recyclerView.setComputedScrollY(savedInstanceState.getInt(scrollYKey));
            recyclerView.setViewPagerCacheHeight(savedInstanceState.getInt(viewPagerHeightKey));
        }
    }

    public final boolean isEmptyArray(@Nullable String[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A bundle entry counts as informative when it carries at least one of a discount, price or
     * gift rule.
     */
    public static boolean hasBundleInfo(@NonNull BundleInfoData bundleInfoData) {
        return bundleInfoData.hasDiscountRule()
                || bundleInfoData.hasPriceRule()
                || bundleInfoData.hasGiftRule();
    }

    /**
     * True when any bundle entry passes hasBundleInfo. setupAdapter uses this to suppress the
     * add-ons row, so the page never shows both.
     */
    public final boolean hasBundleDiscountInfo() {
        if (bundleInfoList == null || bundleInfoList.isEmpty()) {
            return false;
        }

        return bundleInfoList.stream().anyMatch(ProductFirstScreenFragment::hasBundleInfo);
    }

    public final String getStaffRecommendedTitle(){
        // Taiwan shops get their own wording for the second staff-board row's title. Every other
        // country uses the general string.
        if (NyConfigV2.INSTANCE.getShopCountry().isTaiwan()) {
            return getString(R.string.tw_staff_recommended_outfits);
        } else {
            return getString(R.string.staff_recommended_outfits);
        }
    }

    private void setupAdapter() {
        // Requires the host to be ProductPageActivity, since the cast is unchecked. It copies sale
        // page data, staff boards, smart tags and applicable activities out of the activity before
        // any rows are built.
        ProductPageActivity activity = (ProductPageActivity) getActivity();
        salePage = activity.getSalePageWrapper();
        jpStaffBoardCards = activity.getStaffBoardCards();
        twStaffBoardCards = activity.getStaffBoardCoordinateCards();
        smartTagData = activity.getSmartTagData();
        // The list is cleared and then the field is pointed at the activity's own list, so later
        // size checks and row models read the activity's data.
        applicableActivities.clear();
        applicableActivities = activity.getApplicableActivityDetailModels();
        salePageStatus = SalePageStatus.valueOf(salePage.getStatusDef());
        isShareToBuy = salePage.isShareToBuy();

        // Each model class is mapped to a view-holder class, a layout and an optional click
        // listener. These registrations have to exist before the matching items are added and
        // bound.
        adapter.registerViewHolder(ProductViewPagerModel.class, ProductPagerViewHolder.class, R.layout.viewholder_product_pager, null);

        adapter.registerViewHolder(ProductSKUModel.class, ProductPageSKUViewHolder.class, R.layout.viewholder_product_options_bar,
                new OnItemClickListener<ProductSKUModel>() {
                    @Override
                    public void onItemClick(ProductSKUModel data, int position) {
                        // A non-clickable SKU bar ignores taps. An in-store-only item with store
                        // stock query enabled opens the stock query instead of the SKU selection.
                        if (!data.isClickable()) {
                            return;
                        }
                        if (data.isStoreStockQueryEnabled() && data.isOnlyInStore()) {
                            openStoreStockQuery();
                        } else {
                            trackSkuSelection();
                        }
                    }
                });

        adapter.registerViewHolder(SalePageBundleModel.class, SalePageBundleViewHolder.class, R.layout.viewholder_salepage_bundle, null);

        // The spec chart holder is registered only when chart data exists, which matches the
        // condition under which its row is added further down.
        if (specChartData != null) {
            adapter.registerViewHolder(ProductSpecChartModel.class, ProductSpecChartViewHolder.class, R.layout.viewholder_product_options_bar,
                    new OnItemClickListener<ProductSpecChartModel>() {
                        @Override
                        public void onItemClick(ProductSpecChartModel data, int position) {
                            showSpecChart(specChartData);
                        }
                    });
        }

        adapter.registerViewHolder(ProductStoreStockModel.class,
                ProductStoreStockViewHolder.class,
                R.layout.viewholder_product_options_bar,
                new OnItemClickListener<ProductStoreStockModel>() {
                    @Override
                    public void onItemClick(ProductStoreStockModel data, int position) {
                        openStoreStockQuery();
                    }
                });

        adapter.registerViewHolder(ProductDeliveryModel.class, ProductDeliveryViewHolder.class, R.layout.viewholder_product_delivery, new OnItemClickListener<ProductDeliveryModel>() {
            @Override
            public void onItemClick(ProductDeliveryModel data, int position) {
                showDeliveryPaymentDialog();
                AnalyticsManager.Companion.getInstance()
                        .trackGaEvent(
                                getContext().getString(com.torlanix.module.base.R.string.ga_category_product_page),
                                getContext().getString(com.torlanix.module.base.R.string.ga_action_product_page_click_delivery));
            }
        });

        adapter.registerViewHolder(ProductApplicableActivityHeaderModel.class,
                ProductApplicableActivityHeaderViewHolder.class,
                R.layout.viewholder_product_applicable_activity_header,
                null);

        adapter.registerViewHolder(ProductApplicableActivityDetailViewModel.class,
                ProductApplicableActivityDetailViewHolder.class,
                R.layout.viewholder_product_applicable_activity_detail,
                new OnItemClickListener<ProductApplicableActivityDetailViewModel>() {
                    @Override
                    public void onItemClick(ProductApplicableActivityDetailViewModel data, int position) {
                        new ApplicableActivityOnClickHelper()
                                .onActivityClick(data.getDetailModel(), ProductFirstScreenFragment.this.requireContext());
                    }
                });

        adapter.registerViewHolder(ProductAdModel.class, ProductAdViewHolder.class, R.layout.viewholder_product_ad, null);
        adapter.registerViewHolder(ProductBrandTagModel.class, ProductBrandTagViewHolder.class, R.layout.viewholder_product_brand_tag, null);
        adapter.registerViewHolder(ProductSimpleBoldHeaderModel.class, ProductSimpleBoldHeaderViewHolder.class, R.layout.viewholder_product_simple_header, null);
        adapter.registerViewHolder(ProductDottedTextModel.class, ProductDottedTextViewHolder.class, R.layout.viewholder_product_dotted_textview, null);
        adapter.registerViewHolder(ProductStaffBoardModel.class, ProductStaffBoardViewHolder.class, R.layout.viewholder_compose_product_board_module, null);

        adapter.registerViewHolder(AddOnsModel.class, AddOnsViewHolder.class, R.layout.viewholder_product_add_ons, null);
        adapter.registerViewHolder(ProductSmartTagModel.class, ProductSmartTagViewHolder.class, R.layout.viewholder_product_smart_tag_module, null);
        adapter.registerViewHolder(ProductRecommendProductModel.class, ProductRecommendViewHolder.class, R.layout.viewholder_product_recommend_product, null);
        adapter.registerViewHolder(ProductPleasePullUpModel.class, ProductPleasePullUpViewHolder.class, R.layout.viewholder_product_please_pull_up, new OnItemClickListener<ProductPleasePullUpModel>() {
            @Override
            public void onItemClick(ProductPleasePullUpModel data, int position) {
                if (scrollListener != null) {
                    scrollListener.scrollToSecondScreen();
                    AnalyticsManager.Companion.getInstance()
                            .trackGaEventWithLabel(
                                    getContext().getString(com.torlanix.module.base.R.string.ga_category_product_page),
                                    getContext().getString(com.torlanix.module.base.R.string.ga_action_product_page_page_change),
                                    getContext().getString(com.torlanix.module.base.R.string.ga_label_product_page_page_change_click_to_second));
                }
            }
        });
        adapter.registerViewHolder(ProductDividerModel.class, ProductDividerViewHolder.class, R.layout.viewholder_product_divider, null);

        // The pager model always comes first (index 0). The scroll listeners and scrollToTop rely
        // on position 0 being this row.
        ProductViewPagerModel model = ProductViewPagerModel.create(salePageId, salePage, tags, reviewPreview, stockQty, regularOrderProvider, activity.getSalePageExtraData(), activity.getPagerExtraData(), isOnlyInStore, CustomFieldTemplateSource.INSTANCE.getTemplate());
        UnitConverter unitConverter = UnitConverter.INSTANCE;
        // Spacing values are converted from dp to pixels with the current display metrics, so the
        // gaps passed to addItem scale with screen density.
        int eightDpInPx = unitConverter.dpToPx(8f, requireContext().getResources().getDisplayMetrics());
        int thirtyTwoDpInPx = unitConverter.dpToPx(32f, requireContext().getResources().getDisplayMetrics());
        adapter.addItem(model, 0, 0, 0);

        if (salePage.hasSKU()) {
            // The alert is enabled for Normal and NoStart pages, and for SoldOut pages only when
            // their sold-out action is the back-in-stock alert (compared ignoring case). It is
            // disabled in every case when the page is share-to-buy.
            boolean isAlertEnabled = (this.salePageStatus == SalePageStatus.Normal ||
                    this.salePageStatus == SalePageStatus.NoStart ||
                    (this.salePageStatus == SalePageStatus.SoldOut &&
                            salePage.getSoldOutActionType().equalsIgnoreCase(SoldOutActionType.BACK_IN_STOCK_ALERT.getValue()))) &&
                    !isShareToBuy;

            skuModel = new ProductSKUModel(isAlertEnabled,
                    NyConfigV2.INSTANCE.isStoreStockQueryEnabled(),
                    isOnlyInStore);
            adapter.addItem(skuModel, 0, eightDpInPx, 0);
            adapter.addItem(new ProductDividerModel(), 0, eightDpInPx, 0);
        }

        // The bundle row is shown only for a non-empty list. It identifies the page by both its
        // numeric id and its hidden code.
        if (bundleInfoList != null && !bundleInfoList.isEmpty()) {
            adapter.addItem(new SalePageBundleModel(
                            Integer.toString(salePageId),
                            salePage.getHiddenCode(),
                            bundleInfoList,
                            salePage.isShareToBuy()
                    ),
                    0,
                    thirtyTwoDpInPx,
                    0
            );
        }

        if (specChartData != null) {
            String title = specChartData.getTitle();
            adapter.addItem(new ProductSpecChartModel(title), 0, eightDpInPx, 0);
            adapter.addItem(new ProductDividerModel(), 0, eightDpInPx, 0);
        }

        // The store stock row depends only on the global config flag, while the SKU bar's in-store
        // redirect also needs isOnlyInStore.
        if (NyConfigV2.INSTANCE.isStoreStockQueryEnabled()) {
            String title = getString(R.string.store_stock_query_title);
            adapter.addItem(new ProductStoreStockModel(title), 0, eightDpInPx, 0);
            adapter.addItem(new ProductDividerModel(), 0, eightDpInPx, 0);
        }

        // The delivery row and the applicable-activities block are both left out for in-store-only
        // pages. The delivery row is also left out when the custom UI hides delivery.
        if (!NyConfigV2.CustomUi.INSTANCE.isDeliveryHidden() && !isOnlyInStore) {
            adapter.addItem(new ProductDeliveryModel(salePage.getPayProfileTypeList(), salePage.getFreeShippingTag()), 0, eightDpInPx, 0);
        }

        if (hasApplicableActivities(applicableActivities) && !isOnlyInStore) {
            final int applicableActivitiesSize = applicableActivities.size();
            // A header row carrying the activity count is added first, followed by one detail row
            // per activity. The detail rows are produced by the header model from the same list.
            ProductApplicableActivityHeaderModel applicableActivityHeader = new ProductApplicableActivityHeaderModel(applicableActivitiesSize, applicableActivities);
            adapter.addItem(applicableActivityHeader, 0, thirtyTwoDpInPx, 0);
            adapter.addItems(applicableActivityHeader.toDetailViewModels(applicableActivities), 0, eightDpInPx, 0);
        }

        if (!isEmptyArray(ads)) {
            // Ads are joined into one string separated by newlines, and the trailing newline is
            // then removed. For example ["A","B"] becomes "A\nB". isEmptyArray guarantees at least
            // one element, so there is always a character to delete.
            StringBuilder adsBuilder = new StringBuilder();
            for (String ad : ads) {
                adsBuilder.append(ad).append("\n");
            }
            adsBuilder.deleteCharAt(adsBuilder.length() - 1); // delete last line break
            adapter.addItem(new ProductAdModel(adsBuilder.toString()), 0, thirtyTwoDpInPx, 0);
        }

        // Add-ons appear only when at least one add-on product exists and no bundle has discount,
        // price or gift info.
        if (null != addOnsInfo &&
                0 != addOnsInfo.getAddOnsProducts()
                        .size() &&
                !hasBundleDiscountInfo()) {

            // Hidden sale pages are identified by their hidden code rather than the numeric id, so
            // the add-ons row references the page the same way the page itself is addressed.
            String salePageIdText = salePage.isHiddenSalePage() ?
                    salePage.getHiddenCode()
                    : String.valueOf(salePageId);
            int addOnsLimit = addOnsInfo.getLimit();
            List addOnsArray = addOnsInfo.getAddOnsProducts()
                    .stream()
                    .map(ProductCardEntityConverterKt::fromAddOnsProduct)
                    .collect(Collectors.toList());
            adapter.addItem(new AddOnsModel(salePageIdText,
                            addOnsLimit,
                            addOnsArray),
                    0,
                    thirtyTwoDpInPx,
                    0);
        }

        if (!activity.getRelatedBrandList()
                .isEmpty()) {
            String salePageIdText = String.valueOf(salePageId);
            List<RelatedBrandInfo> relatedBrands = activity.getRelatedBrandList();
            adapter.addItem(new ProductBrandTagModel(salePageIdText,
                            relatedBrands),
                    0,
                    thirtyTwoDpInPx,
                    0);
        }

        if (!isEmptyArray(descriptions)) {
            String featuresTitle = getString(R.string.product_features);
            adapter.addItem(new ProductSimpleBoldHeaderModel(featuresTitle),
                    0,
                    thirtyTwoDpInPx,
                    0);

            for (String featureText : descriptions) {
                adapter.addItem(new ProductDottedTextModel(featureText), 0, eightDpInPx, 0);
            }
        }

        if (null != smartTagData &&
                !smartTagData.getTags()
                        .isEmpty()) {
            List<Android_smartTagDataQuery.Tag> tags = smartTagData.getTags();
            adapter.addItem(new ProductSmartTagModel(tags,
                            salePageId),
                    0,
                    thirtyTwoDpInPx,
                    0);
        }

        // The recommendation row is added only if the view model already has recommendations when
        // the list is built. refreshRecommendProducts later updates or removes this row.
        if (productPageViewModel.hasRecommendProducts()) {
            RecommendProductWrapper recommendProductWrapper = productPageViewModel.getRecommendProductWrapper();
            adapter.addItem(new ProductRecommendProductModel(true, recommendProductWrapper), 0, thirtyTwoDpInPx, 0);
        }

        if (null != jpStaffBoardCards && !jpStaffBoardCards.isEmpty()) {
            String title = getString(R.string.jp_staff_recommended_outfits);
            List<StaffBoardCardData> cards = jpStaffBoardCards;
            // The Japan board opens detail pages built with the "jp" code. The second board below
            // uses "tw" and the country-dependent title.
            RelatedWorksClickListener onRelatedWorksClickListener =
                    data -> openJpStaffBoardDetail(data);
            adapter.addItem(new ProductStaffBoardModel(title,
                    cards,
                    onRelatedWorksClickListener), 0, thirtyTwoDpInPx, 0);
        }

        if (null != twStaffBoardCards && !twStaffBoardCards.isEmpty()) {
            adapter.addItem(new ProductStaffBoardModel(getStaffRecommendedTitle(),
                    twStaffBoardCards,
                    data -> openTwStaffBoardDetail(data)), 0, thirtyTwoDpInPx, 0);
        }

        // The pull-up prompt is always the last row and starts visible. showPleasePullUp and
        // hidePleasePullUp find it by class.
        adapter.setActivity(requireActivity());
        adapter.addItem(new ProductPleasePullUpModel(true), 0, 0, 0);

        // 設定圖片頁的監聽事件
        adapter.setOnPagerImageClickListener(new ProductImagePagerAdapter.OnPagerImageClickListener() {
            @Override
            public void onPagerImageClick(List<OverlapImage> imageList, int position) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Image URLs are prefixed with "https:", so a value starting with "//" becomes an
                // https URL. The viewer is opened with request code 1, and its result is handled
                // in onActivityResult.
                ArrayList<String> mImageList = new ArrayList<String>();

                imageList.forEach(overlapImage -> mImageList.add("https:" + overlapImage.getImageUrl()));

                ActivityNavUtils.openImagePager(
                        activity,
                        mImageList,
                        position,
                        null,
                        1);
            }
        });
        // 設定商品圖片頁 ViewHolder 的監聽事件
        adapter.setOnPagerViewHolderItemClickListener(new ProductPagerViewHolder.OnPagerViewHolderItemClickListener() {

            @Override
            public void onLinkClick(String url) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                ActivityNavUtils.navigateToUrl(activity, url, isShoppingCart);
            }

            // 點擊併入購物車
            @Override
            public void onAddToCartClick() {
                // The cart mode here follows isFromShoppingCart, whereas trackSkuSelection chooses
                // its mode from isShoppingCart.
                ProductPageActivity activity = ((ProductPageActivity) getActivity());
                AddShoppingCartModeDefault addShoppingCartMode = isFromShoppingCart ? new ShoppingCartProductContentMode() :
                        new ProductContentMode();

                // The nullable view data is converted into the SpecChartData type the SKU dialog
                // expects, copying its title, URL and content. When there is no chart, null is
                // passed.
                SpecChartData specChartData = null;
                if (null != ProductFirstScreenFragment.this.specChartData) {
                    specChartData = new SpecChartData(ProductFirstScreenFragment.this.specChartData.getTitle(),
                            ProductFirstScreenFragment.this.specChartData.getUrl(),
                            ProductFirstScreenFragment.this.specChartData.getContent());
                }
                ProductSKUDialogFragment fragment = ProductSKUDialogFragment.Companion.newInstance(
                        salePage,
                        activity.getSelectedSkuData(),
                        addShoppingCartMode,
                        SkuConfirmBehavior.AddToCart,
                        null,
                        specChartData,
                        activity.getSalePageExtraData());

                try {
                    // The finish listener is a Kotlin function type, so the lambda returns
                    // Unit.INSTANCE. Its only job is to close the dialog.
                    fragment.setOnFinishListener(() -> {
                        fragment.dismiss();
                        return Unit.INSTANCE;
                    });
                    fragment.show(ProductFirstScreenFragment.this.getActivity().getSupportFragmentManager(), "TagSKU");
                } catch (ClassCastException e) {
                    // the SKU dialog is not shown in this case
                }
            }

            @Override
            public void onLocationClick() {
                openO2OLocationList();
            }

            @Override
            public void onYoutubeClick(@NonNull String videoUrl) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                AnalyticsManager.Companion.getInstance()
                        .trackGaEvent(
                                getString(com.torlanix.module.base.R.string.ga_category_product_page),
                                getString(com.torlanix.module.base.R.string.ga_action_product_page_click_youtube));
                openYoutubeVideo(activity, videoUrl);
            }
        });
        adapter.setOnPagerImagePageSelected(new ProductPagerViewHolder.OnPagerImagePageSelected() {
            @Override
            public void onPageSelected(int position) {
                // Remembers the swiped image index so that onResume can restore it after the
                // fragment is paused.
                selectedPageIndex = position;
            }
        });
        // Group selection is forwarded to the host only when the host implements
        // SalePageGroupControl. Otherwise it is dropped.
        adapter.setOnSalePageGroupSelected(integer -> onSalePageGroupSelected(integer));
        adapter.setShoppingCart(isShoppingCart);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrolledListener(new ProductRecyclerView.OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int offsetY, int delta) {
                // Parallax effect: while the pager row is attached, its pager is shifted down by a
                // third of the second callback argument. For example, 300 becomes a 100 px
                // translation, so the images trail behind the list as it scrolls.
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    int position = 0;
                    View view = ((LinearLayoutManager) manager).findViewByPosition(position);
                    if (view != null) {
                        View imagePager = view.findViewById(R.id.viewholder_product_pager_pager);
                        imagePager.setTranslationY(offsetY / 3f);
                    }
                }
            }
        });
        recyclerView.addOnScrolledListener(new ProductRecyclerView.OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int scrollY) {
                // This listener forwards the third callback argument, not the second one used
                // above, to the host's first-screen scroll handler.
                if (scrollListener != null) {
                    scrollListener.onFirstScreenScroll(scrollY);
                }
            }
        });
        recyclerView.addItemDecoration(new ProductDecoration());
        // The whole list is announced at once after all rows are added, because the adapter was
        // attached to the RecyclerView only after items were queued.
        adapter.notifyDataSetChanged();
    }

    public final Unit onSalePageGroupSelected(Integer integer) {
        FragmentActivity activity = getActivity();
        // Returns Unit because it is used as a Kotlin function callback. A null or
        // non-implementing host makes it a no-op.
        if (activity instanceof SalePageGroupControl) {
            ((SalePageGroupControl) activity).onSalePageChanged(integer);
        }
        return Unit.INSTANCE;
    }

    public final void onRecommendProductRequestFinished(ProductPageViewModel.Event.OnRecommendProductRequestFinished event) {
        refreshRecommendProducts();
    }

    public final void refreshRecommendProducts() {
        // Acts only if a recommendation row was added during setup. An empty result removes the
        // row from the backing list and notifies the removal. Otherwise the row leaves its loading
        // state, takes the new wrapper, refreshes the shared cards, is rebound and is reported as
        // viewed.
        int posProductRecommend = adapter.getPositionOf(ProductRecommendProductModel.class);
        if (posProductRecommend != -1) {
            IProduct product = adapter.getItem(posProductRecommend);
            if (product instanceof ProductRecommendProductModel) {
                if (productPageViewModel.getRecommendProductWrapper().getProducts().isEmpty()) {
                    adapter.getItems().remove(posProductRecommend);
                    adapter.notifyItemRemoved(posProductRecommend);
                } else {
                    ProductRecommendProductModel model = (ProductRecommendProductModel) product;
                    model.setLoading(false);
                    model.setRecommendProductWrapper(productPageViewModel.getRecommendProductWrapper());
                    productCardViewModel.refreshProductCards();
                    adapter.notifyItemChanged(posProductRecommend);
                    AnalyticsManager.Companion.getInstance().trackRecommendProductsView(productPageViewModel.getRecommendProductWrapper());
                }
            }
        }
    }

    public void setupAdapterIfReady() {
        // The cast requires a ProductPageActivity host. While the activity reports its requests
        // unfinished, nothing is built here and the adapter stays empty.
        boolean isAllApiFinished = ((ProductPageActivity) getActivity()).isAllApiFinished();
        if (isAllApiFinished) {
            setupAdapter();
        }
    }

    /**
     * Null and empty lists both count as having no applicable activities.
     */
    public final boolean hasApplicableActivities(List<ProductApplicableActivityDetailModel> activityDetailModels) {
        return null != activityDetailModels &&
                0 < activityDetailModels.size();
    }

    public final void openJpStaffBoardDetail(StaffBoardCardData data){
        // Builds the staff-board detail URL from the shop's web domain, the card id and a country
        // code. It records the related-styling click with the sale page id and then opens the URL
        // through the web route.
        String url = TorlaNixWSConfig.getStaffBoardDetailUrl(NyConfigV2.INSTANCE.getWebDomain(), data.getId(), "jp");
        AnalyticsManager.Companion.getInstance()
                .trackRelatedStylingClick(
                    null,
                    getString(com.torlanix.module.base.R.string.fa_staff_board_related_styling),
                    data.getId(),
                    getString(com.torlanix.module.base.R.string.fa_staff_board_detail_page),
                    getString(com.torlanix.module.base.R.string.fa_sale_page),
                    String.valueOf(salePageId),
                    url,
                    getString(com.torlanix.module.base.R.string.fa_jp_staff_board)
                );
        LegacyDcWebEntryUtils.toWebRoute(
                NyRouteDestinations.INSTANCE,
                url,
                null)
                .navigate(getActivity());
    }

    public final void openTwStaffBoardDetail(StaffBoardCardData data){
        String url = TorlaNixWSConfig.getStaffBoardDetailUrl(NyConfigV2.INSTANCE.getWebDomain(), data.getId(), "tw");
        AnalyticsManager.Companion.getInstance()
                .trackRelatedStylingClick(
                    null,
                    getString(com.torlanix.module.base.R.string.fa_staff_board_related_styling),
                    data.getId(),
                    getString(com.torlanix.module.base.R.string.fa_staff_board_detail_page),
                    getString(com.torlanix.module.base.R.string.fa_sale_page),
                    String.valueOf(salePageId),
                    url,
                    getString(com.torlanix.module.base.R.string.fa_tw_staff_board)
                );
        LegacyDcWebEntryUtils.toWebRoute(
                NyRouteDestinations.INSTANCE,
                url,
                null)
                .navigate(getActivity());
    }

    public final void openO2OLocationList() {
        // Opens the shop's O2O location list through the content-redirect route, passing only the
        // shop id as arguments.
        ContentRedirectUtils.toContentRedirectRoute(
                NyRouteDestinations.INSTANCE,
                O2OLocationListFragmentEntryObj.INSTANCE.getKey(),
                O2OLocationListFragmentArgs.from(NyConfigV2.INSTANCE.getShopId()).toBundle())
                .navigate(getContext());
    }

    public final void openStoreStockQuery() {
        // The route arguments are derived from salePage, so this only works after setupAdapter has
        // set that field.
        ContentRedirectUtils.toContentRedirectRoute(
                NyRouteDestinations.INSTANCE,
                StoreStockQueryFragmentEntryObj.INSTANCE.getKey(),
                StoreStockQueryFragmentArg.fromSalePageWrapper(salePage).toBundle())
                .navigate(getContext());
    }

    public final void showSpecChart(@NonNull SpecChartViewData specChartViewData) {
        // Does nothing when the host does not implement ProductPageWebViewNavigator.
        if (null != webViewNavigator) {
            webViewNavigator.openSpecChart(specChartViewData);
        }
    }

    public final void openYoutubeVideo(@NonNull Activity activity,
            @NonNull String youtubeId) {
        // The helper derives a playable URL from the value passed in. When it yields null, no
        // player is opened.
        YoutubeVideoHelper youtubeVideoHelper = new YoutubeVideoHelper(youtubeId);
        String videoUrl = youtubeVideoHelper.getVideoUrl();
        if (videoUrl != null) {
            ActivityNavUtils.openYoutube(activity, videoUrl);
        }
    }

    public final void showDeliveryPaymentDialog() {
        // Any dialog opened earlier by this fragment is dismissed before a new one is created, so
        // at most one delivery-payment dialog from here is tracked at a time.
        dismissDeliveryPaymentDialog(deliveryPaymentDialog);
        deliveryPaymentDialog = DeliveryPaymentDialogFragment.Companion.newInstance(salePage);
        deliveryPaymentDialog.show(requireActivity().getSupportFragmentManager(), "DeliveryPayment");
    }

    public final void showSkuShower() {
        if (skuShower != null) {
            skuShower.showSkuDialog();
        }
    }

    public final void trackSkuSelection() {
        // Logs the SKU tap with the cart mode's category and action and the sale page id as label.
        // It then asks the host to show the SKU dialog, which it does only if the host implements
        // ProductPageSKUShower.
        AddShoppingCartMode addShoppingCartMode =
                isShoppingCart ? new ShoppingCartProductContentMode() : new ProductContentMode();
        AnalyticsManager.Companion.getInstance()
                .trackGaEventWithLabel(
                        addShoppingCartMode.getGaCategory(requireContext()),
                        addShoppingCartMode.getGaAction(requireContext()),
                        String.valueOf(salePageId));

        showSkuShower();
    }

    public final void dismissDeliveryPaymentDialog(@Nullable DeliveryPaymentDialogFragment dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
