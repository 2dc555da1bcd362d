/*
 * Shows a promotion's detail screen as a two-column grid. onCreateView wires the list, the basket
 * bar and the span rule, then calls loadPromotionDetail. That method fetches the promotion, builds
 * header rows into wrappers, and chains a second request for up to 100 sale pages, which become
 * one-column cells placed after the headers. Tapping add-to-basket fetches the sale page info and
 * either opens the SKU dialog, whose choice comes back as a sticky BasketSkuEvent, or adds the
 * first SKU directly. onStart starts a Timer that drives countdown holders every second; onStop
 * unregisters from EventBus, clears pending requests and cancels the timer.
 */
package com.torlanix.module.promotion.ui.v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.NyBottomNavigationViewUtils;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.retrofit.CompositeDisposableHelper;
import com.torlanix.base.retrofit.NySubscriber;
import com.torlanix.base.router.args.ProductPageEntryUtils;
import com.torlanix.base.utils.ContextUtils;
import com.torlanix.base.utils.navigator.SchemeRouter;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.views.appcompat.ActionBarFragment;
import com.torlanix.base.views.dialog.DialogUtils;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.model.promote.ConditionTypeEnum;
import com.torlanix.data.ReturnCodeType;
import com.torlanix.data.model.promotion.v2.PromoteSalePage;
import com.torlanix.data.model.promotion.v2.PromoteSalePageList;
import com.torlanix.data.model.promotion.v2.PromotionV2Data;
import com.torlanix.data.model.promotion.v2.PromotionV2Detail;
import com.torlanix.data.model.salepagev2info.SalePageV2Info;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.event.BasketSkuEvent;
import com.torlanix.event.ShoppingCartRefreshEvent;
import com.torlanix.module.promotion.ui.basket.view.BasketLayout;
import com.torlanix.module.promotion.ui.v2.viewholder.IPeriodicTimer;
import com.torlanix.module.promotion.ui.v2.wrapper.IPromoteDetailWrapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteDetailCountDownWrapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteDetailInfoWrapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteDetailTitleWrapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteImageWapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteMemberViewWrapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteSalePageWrapper;
import com.torlanix.module.promotion.ui.v2.wrapper.PromotionShopHeadWrapper;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;
import com.torlanix.product.sku.ProductSKUDialogFragment;
import com.torlanix.product.sku.repo.SkuConfirmBehavior;
import com.torlanix.retrofit.TorlaNixApiClient;
import com.torlanix.ui.AddShoppingCartMode;
import com.torlanix.ui.PromoteV2Mode;
import com.torlanix.ui.ShoppingCartPromoteV2Mode;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

/**
 * 優惠活動詳細頁
 */
public class PromoteDetailFragment extends ActionBarFragment {

	/**
	 * Full row list given to the adapter, headers first and then sale pages; the span lookup,
	 * updateSalePageBasketState and the decorator count all index or scan this list directly.
	 */
	private List<IPromoteDetailWrapper> wrappers = new ArrayList<>();
	/**
	 * Holds only the sale-page cells; each new cell takes its own zero-based index in this list as
	 * a constructor argument before all of them are appended to wrappers.
	 */
	private List<IPromoteDetailWrapper> salePageWrappers = new ArrayList<>();

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the fragment; timer ticks go through it so view work happens there and not on the Timer
	 * thread.
	 */
	private Handler handler = new Handler();

	private int promotionId;

	private boolean isShoppingCart = false;
	/**
	 * Replaced on every startTimer, cancelled in onStop, and also cancelled when a cell reports
	 * that the promotion has ended.
	 */
	private Timer timer;
	// ticks every visible view holder that shows a countdown
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Only attached children are visited, so off-screen holders miss ticks until they are
			// bound again.
			int childCount = recyclerView.getChildCount();
			for (int index = 0; index < childCount; index++) {
				View itemView = recyclerView.getChildAt(index);
				if (recyclerView.getChildViewHolder(itemView) instanceof IPeriodicTimer) {
					((IPeriodicTimer) recyclerView.getChildViewHolder(itemView)).onTick();
				}
			}
		}
	};

	private String promotionLabel;
	private String promotionName;
	private PromoteSalePageWrapper salePageWrapper;
	private BasketLayout basketLayout;

	/**
	 * Set only when an image row was added; onResume then leaves the toolbar elevation unchanged
	 * instead of raising it to LevelOne.
	 */
	private boolean hasPromotionImage = false;


	private CompositeDisposableHelper disposableHelper = new CompositeDisposableHelper();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Reads the key written by createArguments; the two key strings must stay identical, and a
		// missing id falls back to 0.
		promotionId = getArguments().getInt("com.torlanix.promotedetail.promotionid", 0);
		View view = inflater.inflate(com.torlanix.module.promotion.R.layout.promote_detail_fragment_layout, null);
		this.isShoppingCart = getArguments().getBoolean("com.torlanix.promotedetail.isshoppingcart", false);
		progressBar = view.findViewById(com.torlanix.module.promotion.R.id.promote_progressbar);
		recyclerView = view.findViewById(com.torlanix.module.promotion.R.id.promote_detail_recyclerview);
		basketLayout = view.findViewById(com.torlanix.module.promotion.R.id.basket_layout);
		DefaultItemAnimator animator = new DefaultItemAnimator();
		animator.setChangeDuration(300);
		recyclerView.setItemAnimator(animator);
		// Two spans per row: the span lookup below gives each sale-page cell one span, so they
		// pair side by side, and every other row both spans.
		GridLayoutManager manager = new GridLayoutManager(getContext(), 2) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return true;
			}
		};
		basketLayout.setOnBasketItemClickListener(new BasketLayout.OnBasketItemClickListener() {
			@Override
			public void onBasketItemChanged(long basketItemId) {
				// Re-syncs the matching grid cell's added flag after a basket change and redraws
				// the list.
				refreshBasketItem(basketItemId);
			}

			@Override
			public void onBasketError(String memberName) {
				// The member name is shown as the dialog message, and confirming closes the host
				// activity.
				DialogUtils.showMessageDialog(getContext(), memberName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
			}

			@Override
			public void onClickTracking(String basketSwitchStatus) {
				// Only these three status strings are tracked; any other value sends nothing.
				switch (basketSwitchStatus) {
					case "basketSwitch":
						AnalyticsManager.Companion.
								getInstance().
								trackCrashlyticsEvent(getString(com.torlanix.module.base.R.string.ga_category_promotion_detail_basket),
										getString(com.torlanix.module.base.R.string.ga_action_promotion_detail_click_basket_switch));
						break;
					case "basketCalculateLayout":
						AnalyticsManager.Companion.
								getInstance().
								trackCrashlyticsEvent(getString(com.torlanix.module.base.R.string.ga_category_promotion_detail_basket),
										getString(com.torlanix.module.base.R.string.ga_action_promotion_detail_click_basket_calculate_layout));
						break;
					case "basketGoToShoppingCart":
						AnalyticsManager.Companion.
								getInstance().
								trackCrashlyticsEvent(getString(com.torlanix.module.base.R.string.ga_category_promotion_detail_go_to_shopping_cart),
										getString(com.torlanix.module.base.R.string.ga_action_promotion_detail_click_go_to_shopping_cart));
						break;
				}

			}

			@Override
			public void onLoadingStart() {
				showProgress();
			}

			@Override
			public void onLoadingEnd() {
				hideProgress();
			}

			@Override
			public void removeBasketItem(long basketId, long salePageId, int position, String skuName) {
				// Removal happens first, so refreshBasketItem then finds the id gone from the
				// basket map and clears that cell's added flag.
				basketLayout.removeFromBasket(basketId, salePageId, position);
				refreshBasketItem(basketId);
				// The analytics category depends on whether the screen was opened from the
				// shopping cart; the label is the basket id.
				if(isShoppingCart) {
					AnalyticsManager.Companion.
							getInstance().
							trackCrashlyticsEventWithLabel(getString(com.torlanix.module.base.R.string.ga_category_promotepagev2_shoppingcart),
									getString(com.torlanix.module.base.R.string.ga_action_remove_item),
									String.valueOf(basketId));
				} else {
					AnalyticsManager.Companion.
							getInstance().
							trackCrashlyticsEventWithLabel(getString(com.torlanix.module.base.R.string.ga_category_promotepagev2),
									getString(com.torlanix.module.base.R.string.ga_action_remove_item),
									String.valueOf(basketId));
				}
			}
		});

		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Example: image, title and info rows at positions 0 to 2 take 2 spans each; sale
				// pages at 3 and 4 take 1 each and share a row. wrappers must match the adapter's
				// data or this lookup reads the wrong row.
				return (wrappers.get(position) instanceof PromoteSalePageWrapper) ? 1 : 2;
			}
		});
		recyclerView.setLayoutManager(manager);

		// The bar stays visible until the sale-page response arrives or onResume hides it.
		showProgress();
		itemDecorator = new PromoteItemDecorator();
		recyclerView.addItemDecoration(itemDecorator);

		// Loading starts here, before onStart registers with EventBus and starts the timer.
		loadPromotionDetail();
		return view;
	}

	private int clickedPosition;
	private PromoteItemDecorator itemDecorator;
	/**
	 * Becomes true only once the adapter is attached; onStop uses it to decide whether the next
	 * onStart must reload.
	 */
	private boolean isRecyclerViewReady = false;
	private boolean isLoadCancelled = false;


	@Override
	public Elevation getElevation() {
		return Elevation.DontChange;
	}

	/**
	 * Builds the bundle that onCreateView reads; both sides rely on the same two key strings.
	 */
	public static Bundle createArguments(int promotionId, boolean isShoppingCart) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.torlanix.promotedetail.isshoppingcart", isShoppingCart);
		bundle.putInt("com.torlanix.promotedetail.promotionid", promotionId);
		return bundle;
	}

	/**
	 * The requests are chained: the detail result decides which header rows exist, and flatMap
	 * then returns the sale-page request, so the sale-page subscriber runs only after the headers
	 * are in wrappers. When the detail call returns a non-success code, an error dialog is shown
	 * and the stream is empty, so no grid is built.
	 */
	private void loadPromotionDetail() {

		disposableHelper.add(
				TorlaNixApiClient.getPromotionV2Detail(promotionId)
						.flatMap(new Function<PromotionV2Detail, Publisher<PromoteSalePage>>() {
							@Override
							public Flowable<PromoteSalePage> apply(@NonNull PromotionV2Detail promotionDetailData) {
								if (ReturnCodeType.API0001.toString().equals(promotionDetailData.getReturnCode())) {
									// Clearing both lists and creating a new adapter lets a reload
									// from onStart rebuild the grid from scratch instead of
									// appending duplicate rows.
									wrappers.clear();
									salePageWrappers.clear();
									adapter = new PromoteDetailAdapter();
									if (promotionDetailData.getData().isHasPromotionImage()) {
										wrappers.add(new PromoteImageWapper(promotionDetailData.getData().getPromotionImageUrl()));
										hasPromotionImage = true;
									}

									// toolbarController is set only when the host activity
									// implements IToolbarController; this call and onResume use it
									// without a null check.
									toolbarController.setToolbarColor(CmsColor.getInstance().getToolbarBackgroundColor());

									// For member-tier promotions, the first tier's card name
									// labels both the basket and a member banner row, so the tier
									// list must have at least one entry.
									if (ConditionTypeEnum.CrmMemberTierTotalPrice.name().equals(promotionDetailData.getData().getTypeDef())) {
										// 會員專屬活動
										String memberName = promotionDetailData.getData().getPromotionTargetMemberTierList().get(0).getCrmShopMemberCardName();
										basketLayout.setIsCrmMemberPromotion(true);
										basketLayout.setCrmMemberLevel(memberName);
										// Both branches call init; in this branch the member flag
										// and level are set before it.
										basketLayout.init(getActivity(), promotionId, NyConfigV2.INSTANCE.getShopId(), isShoppingCart);

										wrappers.add(new PromoteMemberViewWrapper(memberName));

									} else {
										basketLayout.init(getActivity(), promotionId, NyConfigV2.INSTANCE.getShopId(), isShoppingCart);
									}

									wrappers.add(new PromoteDetailTitleWrapper(promotionDetailData));

									promotionName = promotionDetailData.getData().getName();
									// For example, id 42 and name Spring give the label 42/Spring.
									promotionLabel = String.valueOf(promotionId) + "/" + promotionName;
									trackScreenName(getString(com.torlanix.module.base.R.string.ga_promote_detail_page));
									AnalyticsManager.Companion.
											getInstance().
											trackCrashlyticsEvent(getString(com.torlanix.module.base.R.string.ga_promote_enter_detail_page),
													getString(com.torlanix.module.base.R.string.ga_promote_enter_detail_label));
									// Only non-regular promotions get a countdown row.
									if (!promotionDetailData.getData().isRegular()) {
										// 有倒數時間
										wrappers.add(new PromoteDetailCountDownWrapper(promotionDetailData));
									}

									wrappers.add(new PromoteDetailInfoWrapper(promotionDetailData));

									// Matching ignores case. The PromotionSalePage branch adds
									// nothing; only a Shop target records targetType and adds a
									// shop header row, and targetType otherwise keeps its previous
									// value.
									if (PromotionTargetType.PromotionSalePage.toString().equalsIgnoreCase(promotionDetailData.getData().getTargetTypeDef())) {
										//tagetTypeDef is PromotionSalePage
									} else if (PromotionTargetType.Shop.toString().equalsIgnoreCase(promotionDetailData.getData().getTargetTypeDef())) {
										//tagetTypeDef is Shop
										targetType = PromotionTargetType.Shop;
										wrappers.add(new PromotionShopHeadWrapper());
									}

									// Requests up to 100 sale pages starting at salePageOffset.
									// That field is static, so all instances share it, and this
									// class never writes it.
									return TorlaNixApiClient.getPromoteSalePage(NyConfigV2.INSTANCE.getShopId(), promotionId, 0, salePageOffset, 100);

								} else {
									showErrorDialog(promotionDetailData.getMessage());
									return Flowable.empty();
								}
							}
						})
						.subscribeWith(new NySubscriber<PromoteSalePage>() {
							@Override
							public void onNext(PromoteSalePage promoteSaleData) {
								if (ReturnCodeType.API0001.toString().equals(promoteSaleData.getReturnCode())) {
									hideProgress();
									List<PromoteSalePageList> salePageLists = promoteSaleData.getData().getSalePageList();
									// Read once, after the header step has had a chance to set
									// targetType, and the same value is passed to every cell.
									boolean isShopTarget = isShopTarget();
									for (PromoteSalePageList promoteSalePageList : salePageLists) {
										// The current size is the next index, so three items get
										// 0, 1 and 2.
										salePageWrappers.add(new PromoteSalePageWrapper(promoteSalePageList, isShopTarget, salePageWrappers.size()));
									}
									// Sale pages go after the headers; both the span lookup and
									// the decorator's header count depend on this order.
									wrappers.addAll(salePageWrappers);
									adapter.setData(wrappers);
									adapter.setOnPromoteItemClickListener(new PromoteDetailAdapter.PromoteItemClickListener() {
										@Override
										public void onPromotionLinkClick(PromotionV2Data data) {
											SchemeRouter.routeToPromotion(getActivity(), data, isShoppingCart);
										}

										@Override
										public void onAddToBasketClick(final PromoteSalePageWrapper salePageWrapper, final int position) {
											showProgress();
											// Kept in a field because the SKU dialog answers later
											// through BasketSkuEvent, which carries no reference
											// to the tapped cell.
											PromoteDetailFragment.this.salePageWrapper = salePageWrapper;
											disposableHelper.add(
													TorlaNixApiClient.getSalePageV2Info(NyConfigV2.INSTANCE.getShopId(), String.valueOf
																	(salePageWrapper.getSalePage().getSalePageId
																			()), NyConfigV2.INSTANCE.getLanguage(),
															"AndroidApp")
															.flatMap(new Function<SalePageV2Info, Publisher<SalePageWrapper>>() {
																@Override
																public Publisher<SalePageWrapper> apply(SalePageV2Info salePageV2Info) {
																	return Flowable.just(salePageV2Info.toSalePageWrapper());
																}
															})
															.subscribeWith(new NySubscriber<SalePageWrapper>() {
																@Override
																public void onNext(SalePageWrapper salePageInfoWrapper) {
																	hideProgress();
																	if (salePageInfoWrapper.getSalePageV2InfoReturnCode().equals(ReturnCodeType.API0001.name())) {
																		AddShoppingCartMode addShoppingCartMode;
																		if (isShoppingCart) {
																			addShoppingCartMode = new ShoppingCartPromoteV2Mode();
																		} else {
																			addShoppingCartMode = new PromoteV2Mode();
																		}
																		// The dialog opens when the product has SKU choices
																		// or the shop config forces it; otherwise the first
																		// SKU is added with quantity 1, an empty name and
																		// that SKU's price.
																		if (salePageInfoWrapper.hasSKU() || NyConfigV2.INSTANCE.isSkuDialogAlwaysShown()) {
																			// Stored so the BasketSkuEvent handler can refresh
																			// this cell once the user confirms in the dialog.
																			clickedPosition = position;
																			ProductSKUDialogFragment.Companion.newInstance(salePageInfoWrapper, null,
																					addShoppingCartMode, SkuConfirmBehavior.AddToBasket, null, null, Collections.emptyList()).show(getChildFragmentManager(), "TagSKU");
																			AnalyticsManager.Companion.
																					getInstance().
																					trackCrashlyticsEventWithLabel(
																							addShoppingCartMode.getGaCategory(requireContext()),
																							addShoppingCartMode.getGaOpenSkuAction(requireContext()),
																							String.valueOf(salePageWrapper.getSalePage().getSalePageId()));
																		} else {
																			PromoteDetailFragment.this.salePageWrapper.setAddedToBasket(true);
																			int skuId = salePageInfoWrapper.getSKUPropertySetList().get(0).SaleProductSKUId;
																			basketLayout.addToBasket(salePageWrapper, promotionId, skuId, 1, "", salePageInfoWrapper.getSKUPropertySetList().get(0).Price);
																			// position is the adapter position passed with the
																			// click, so only that cell is rebound to show it as
																			// added.
																			adapter.notifyItemChanged(position);
																			AnalyticsManager.Companion.
																					getInstance().
																					trackCrashlyticsEventWithLabel(
																							addShoppingCartMode.getGaCategory(requireContext()),
																							addShoppingCartMode.getGaAddToBasketAction(requireContext()),
																							String.valueOf(salePageWrapper.getSalePage().getSalePageId()));
																		}
																	} else {
																		ContextUtils.showToast(getContext(), getContext().getString(com.torlanix.R.string.salepage_error_message));
																	}
																}
															}));
										}

										@Override
										public void onSalePageClick(PromoteSalePageList promoteSalePageData) {
											ProductPageEntryUtils
													.createProductPageArgs(NyRouteDestinations.INSTANCE, promoteSalePageData.getSalePageId(), isShoppingCart)
													.navigate(getActivity());
											AnalyticsManager.Companion.getInstance().trackCrashlyticsEventWithLabel(
													getString(com.torlanix.module.base.R.string.ga_promotion_discount_salepage_click_category),
													getString(com.torlanix.module.base.R.string.ga_promote_discount_salepage_click_action),
													String.valueOf(promoteSalePageData.getSalePageId()));
										}

										@Override
										public void onPromotionEnd() {
											// Stops the one-second ticks before showing a dialog
											// that cannot be cancelled; its only button finishes
											// the activity.
											timer.cancel();
											new AlertDialog.Builder(getActivity())
													.setTitle(getString(com.torlanix.module.promotion.R.string.strings_promotion_discount_is_end))
													.setCancelable(false)
													.setMessage(getString(com.torlanix.module.promotion.R.string.strings_promotion_discount_click_back_to_previous_page))
													.setPositiveButton(getString(com.torlanix.R.string.ok), new DialogInterface
															.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															getActivity().finish();
														}
													}).show();
										}

										@Override
										public void onPromotionItemClick(PromotionV2Data promotionData) {
										}
									});
									// The adapter is attached only after its data and listener are
									// set; isRecyclerViewReady marks that the load has completed.
									recyclerView.setAdapter(adapter);
									isRecyclerViewReady = true;
									// The decorator receives the header count from the final row
									// list.
									updateItemDecorator(itemDecorator, wrappers);
								} else {
									showErrorDialog(promoteSaleData.getMessage());
								}
							}
						}));
	}

	public static int salePageOffset;

	private View progressBar;

	private RecyclerView recyclerView;

	private PromoteDetailAdapter adapter;

	private IToolbarController toolbarController;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host does not implement the interface, toolbarController stays null.
		if (activity instanceof IToolbarController) {
			toolbarController = (IToolbarController) activity;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bottom navigation visibility follows whether the screen was opened from the shopping
		// cart.
		NyBottomNavigationViewUtils.INSTANCE.updateVisibility(getActivity(), isShoppingCart);
	}

	@Override
	public void onStart() {
		super.onStart();
		// startTimer cancels any earlier timer first, so repeated starts leave a single running
		// timer.
		startTimer();
		EventBus.getDefault().register(this);
		// A load that onStop cleared before the adapter was attached is retried here; a load that
		// had already finished is not repeated.
		if (isLoadCancelled) {
			isLoadCancelled = false;
			loadPromotionDetail();
		}
		setActionBarTitle(com.torlanix.module.promotion.R.string.strings_promote_promote_activity_title);
	}

	@Override
	public void onResume() {
		super.onResume();

		trackPageView();
		// Hides the bar on every resume, even if a request is still running.
		hideProgress();

		if (!hasPromotionImage) {
			toolbarController.applyElevation(Elevation.LevelOne);
		}
	}

	private void trackPageView() {
		AnalyticsManager.Companion.
				getInstance().
				trackPageLoad(getString(com.torlanix.module.base.R.string.fa_promotion_detail),
						getString(com.torlanix.module.promotion.R.string.strings_promote_promote_activity_title),
						String.valueOf(promotionId));
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// For example, stopping during the sale-page request sets this flag to true, and clear()
		// below disposes that request, so the next onStart loads again.
		isLoadCancelled = !isRecyclerViewReady;
		disposableHelper.clear();
		// Relies on startTimer having run, which onStart always does before onStop.
		cancelTimer();
	}

	private void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first tick comes after 1000 ms and then repeats every 1000 ms; the TimerTask runs on
		// the Timer's own thread, so it only posts refreshRunnable to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(refreshRunnable);
			}
		}, 1000, 1000);
	}

	private void cancelTimer() {
		timer.cancel();
	}

	/**
	 * Shows the server message as the title in a dialog that cannot be cancelled; confirming
	 * closes the host activity.
	 */
	private void showErrorDialog(String title) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title).setCancelable(false)
				.setMessage(getString(com.torlanix.module.promotion.R.string.strings_promotion_discount_click_back_to_previous_page))
				.setPositiveButton(getString(com.torlanix.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				}).show();
	}

	private PromotionTargetType targetType;

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Sticky subscription on the main thread: an event posted before registration arrives when
	 * onStart registers. It is not removed here, so it stays sticky. It marks the last tapped cell
	 * as added and redraws all rows.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ShoppingCartRefreshEvent event) {
		salePageWrapper.setAddedToBasket(true);
		adapter.notifyDataSetChanged();
	}


	private void refreshBasketItem(long basketItemId) {
		// A cell is reset only when the id is no longer in the basket map; the full redraw below
		// runs in every case.
		if (!basketLayout.getBasketMap().contains(basketItemId)) {
			int position = updateSalePageBasketState(basketItemId);
			if (position != -1) {
				adapter.notifyItemChanged(position);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scans wrappers for the first sale-page cell whose sale page id equals the argument, clears
	 * its added flag and returns its position, or -1 if no cell matches.
	 */
	private int updateSalePageBasketState(long SalePageId) {
		for (int index = 0; index < wrappers.size(); index++) {
			if (wrappers.get(index) instanceof PromoteSalePageWrapper) {
				PromoteSalePageWrapper salePageWrapper = (PromoteSalePageWrapper) wrappers.get(index);
				if (salePageWrapper.getSalePage().getSalePageId() == SalePageId) {
					salePageWrapper.setAddedToBasket(false);
					return index;
				}
			}
		}
		return -1;
	}

	private boolean isShopTarget() {
		return targetType == PromotionTargetType.Shop;
	}

	/**
	 * Counts every row that is not a sale page, so image, title, countdown and info rows give 4,
	 * and passes that to the decorator as the header count.
	 */
	private void updateItemDecorator(PromoteItemDecorator itemDecorator, List<IPromoteDetailWrapper> wrappers) {
		int salePageCount = 0;
		for (IPromoteDetailWrapper wrapper : wrappers) {
			if (!(wrapper instanceof PromoteSalePageWrapper)) {
				salePageCount++;
			}
		}
		itemDecorator.setHeaderCount(salePageCount);

	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BasketSkuEvent event) {
		// Removing the sticky event first stops a later onStart registration from replaying it and
		// adding the item to the basket again.
		EventBus.getDefault().removeStickyEvent(event);
		salePageWrapper.setAddedToBasket(true);
		hideProgress();

		long skuId = event.skuId;
		int qty = event.qty;
		BigDecimal price = event.price;
		String skuName = event.skuPropertyName;

		// Quantity, SKU name and price come from the dialog's choice; the cell is the one stored
		// when add-to-basket was tapped.
		basketLayout.addToBasket(salePageWrapper, promotionId, skuId, qty, skuName, price);
		adapter.notifyItemChanged(clickedPosition);
	}
}
