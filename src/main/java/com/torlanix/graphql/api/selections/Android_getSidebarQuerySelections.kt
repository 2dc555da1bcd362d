/*
 * Describes, as Apollo compiled selection trees, the fields the sidebar query requests, so
 * responses can be parsed and cached against the same shape. Each private list is the selection
 * set of one nested object, and parents attach child lists through selections(). The public __root
 * joins them under the root Query type. Most top-level fields carry a CompiledCondition on a
 * boolean variable, while shopId and a few other variables feed field arguments. Because an
 * object's properties initialise in declaration order, every child list must appear above the list
 * that references it.
 */
package com.torlanix.graphql.api.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledCondition
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.torlanix.graphql.api.type.CompiledGraphQL
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.torlanix.graphql.api.fragment.selections.MultiLayerCategoryItemSelections
import com.torlanix.graphql.api.fragment.selections.SidebarCategoryListItemSelections
import com.torlanix.graphql.api.fragment.selections.SidebarCmsLinkSelections
import com.torlanix.graphql.api.type.ActivityMenu
import com.torlanix.graphql.api.type.ActivityResult
import com.torlanix.graphql.api.type.CategoryBaseListItem
import com.torlanix.graphql.api.type.CategoryListItem
import com.torlanix.graphql.api.type.CmsSidebarInfo
import com.torlanix.graphql.api.type.Coupon
import com.torlanix.graphql.api.type.CouponList
import com.torlanix.graphql.api.type.CustomLink
import com.torlanix.graphql.api.type.CustomLinkListMenu
import com.torlanix.graphql.api.type.ECoupon
import com.torlanix.graphql.api.type.Feed
import com.torlanix.graphql.api.type.GraphQLBoolean
import com.torlanix.graphql.api.type.GraphQLInt
import com.torlanix.graphql.api.type.GraphQLString
import com.torlanix.graphql.api.type.MultiLayerCategoryListItem
import com.torlanix.graphql.api.type.Promotion
import com.torlanix.graphql.api.type.Query
import com.torlanix.graphql.api.type.RefereeModule
import com.torlanix.graphql.api.type.ReferrerTitle
import com.torlanix.graphql.api.type.RemoteConfig
import com.torlanix.graphql.api.type.RewardPointItem
import com.torlanix.graphql.api.type.ShopCategoryListV2
import com.torlanix.graphql.api.type.ShopECouponList
import com.torlanix.graphql.api.type.ShopIntroduction
import com.torlanix.graphql.api.type.TimeStamp

/**
 * Holds only immutable selection lists, built once when the object is first touched and shared by
 * every execution of the query.
 */
object Android_getSidebarQuerySelections {
    /**
     * Leaf scalars for each entry of shopECouponList.eCouponList; name and typeDef are strings,
     * couponTotalCount an Int, and both date bounds use the custom TimeStamp scalar, so their
     * Kotlin form depends on the adapter registered for it.
     */
    private val __eCouponList = listOf(
        CompiledField.Builder(
            name = "name", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "typeDef", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "couponTotalCount", 
            type = GraphQLInt.type
        )
        .build(),
        CompiledField.Builder(
            name = "startDateTime", 
            type = TimeStamp.type
        )
        .build(),
        CompiledField.Builder(
            name = "endDateTime", 
            type = TimeStamp.type
        )
        .build()
    )

    /**
     * Wraps the e-coupon leaf fields; eCouponList is a nullable list of nullable ECoupon objects,
     * so an absent list and null items both reach the parser unchanged.
     */
    private val __shopECouponList = listOf(
        CompiledField.Builder(
            name = "eCouponList", 
            type = CompiledGraphQL.list(ECoupon.type)
        )
        .selections(__eCouponList)
        .build()
    )

    /**
     * Coupon fields as requested here; all four, including countLimit, usageLimit and isEnabled,
     * are typed as GraphQLString rather than numeric or boolean scalars, so consumers receive raw
     * strings.
     */
    private val __coupon = listOf(
        CompiledField.Builder(
            name = "kind", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "countLimit", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "usageLimit", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "isEnabled", 
            type = GraphQLString.type
        )
        .build()
    )

    /**
     * One feed entry pairs a nested coupon object, read with __coupon, with its own start and end
     * TimeStamp values; this list must stay declared after __coupon so the reference is non-null
     * at initialisation.
     */
    private val __feed = listOf(
        CompiledField.Builder(
            name = "coupon", 
            type = Coupon.type
        )
        .selections(__coupon)
        .build(),
        CompiledField.Builder(
            name = "startDate", 
            type = TimeStamp.type
        )
        .build(),
        CompiledField.Builder(
            name = "endDate", 
            type = TimeStamp.type
        )
        .build()
    )

    /**
     * Selection under couponList: only the feed list is requested, each element parsed with
     * __feed.
     */
    private val __couponList = listOf(
        CompiledField.Builder(
            name = "feed", 
            type = CompiledGraphQL.list(Feed.type)
        )
        .selections(__feed)
        .build()
    )

    /**
     * Promotion fields inside shopIntroduction; id is the only non-null field in this set, so a
     * response missing it fails parsing, while the other fields may be null. promotionTargetList
     * is a list of nullable Ints.
     */
    private val __promotionList = listOf(
        CompiledField.Builder(
            name = "id", 
            type = CompiledGraphQL.notNull(GraphQLInt.type)
        )
        .build(),
        CompiledField.Builder(
            name = "name", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "promotionTargetType", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "promotionTargetList", 
            type = CompiledGraphQL.list(GraphQLInt.type)
        )
        .build(),
        CompiledField.Builder(
            name = "promotionConditionType", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "promotionConditionDiscountType", 
            type = GraphQLString.type
        )
        .build()
    )

    /**
     * Shop introduction carries a shop name plus its promotion list, so __promotionList must be
     * initialised first.
     */
    private val __shopIntroduction = listOf(
        CompiledField.Builder(
            name = "shopName", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "promotionList", 
            type = CompiledGraphQL.list(Promotion.type)
        )
        .selections(__promotionList)
        .build()
    )

    /**
     * Deepest CustomLink level: it requests __typename and the shared SidebarCmsLinkSelections
     * fragment but no childList, so link nesting stops after three levels (customLinkList, then
     * childList, then childList).
     */
    private val __childList1 = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "CustomLink", 
            possibleTypes = listOf("CustomLink")
        )
        .selections(SidebarCmsLinkSelections.__root)
        .build()
    )

    /**
     * Second CustomLink level, the same shape as the top level; its childList reuses __childList1,
     * which ends the recursion.
     */
    private val __childList = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "CustomLink", 
            possibleTypes = listOf("CustomLink")
        )
        .selections(SidebarCmsLinkSelections.__root)
        .build(),
        CompiledField.Builder(
            name = "childList", 
            type = CompiledGraphQL.list(CustomLink.type)
        )
        .selections(__childList1)
        .build()
    )

    /**
     * Top CustomLink level inside customLinkListMenu. __typename is requested because the fragment
     * applies only when the object's type name matches its type condition CustomLink; without it
     * the fragment fields would not be read.
     */
    private val __customLinkList = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "CustomLink", 
            possibleTypes = listOf("CustomLink")
        )
        .selections(SidebarCmsLinkSelections.__root)
        .build(),
        CompiledField.Builder(
            name = "childList", 
            type = CompiledGraphQL.list(CustomLink.type)
        )
        .selections(__childList)
        .build()
    )

    /**
     * Custom link menu: a title plus the three-level link tree rooted at __customLinkList.
     */
    private val __customLinkListMenu = listOf(
        CompiledField.Builder(
            name = "title", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "customLinkList", 
            type = CompiledGraphQL.list(CustomLink.type)
        )
        .selections(__customLinkList)
        .build()
    )

    /**
     * Activity menu text fields only, caption and title, both nullable strings.
     */
    private val __activityMenu = listOf(
        CompiledField.Builder(
            name = "caption", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "title", 
            type = GraphQLString.type
        )
        .build()
    )

    /**
     * CMS sidebar block. The three switches are non-null booleans, so the server must always
     * return them, whereas the customLinkListMenu and activityMenu objects they pair with may be
     * null.
     */
    private val __cmsSidebarInfo = listOf(
        CompiledField.Builder(
            name = "customLinkListMenu", 
            type = CustomLinkListMenu.type
        )
        .selections(__customLinkListMenu)
        .build(),
        CompiledField.Builder(
            name = "activityMenu", 
            type = ActivityMenu.type
        )
        .selections(__activityMenu)
        .build(),
        CompiledField.Builder(
            name = "customLinkListMenuSwitch", 
            type = CompiledGraphQL.notNull(GraphQLBoolean.type)
        )
        .build(),
        CompiledField.Builder(
            name = "categoryMenuSwitch", 
            type = CompiledGraphQL.notNull(GraphQLBoolean.type)
        )
        .build(),
        CompiledField.Builder(
            name = "activityMenuSwitch", 
            type = CompiledGraphQL.notNull(GraphQLBoolean.type)
        )
        .build()
    )

    /**
     * Activity result entries, id and name; id is a string here, unlike the Int ids used by
     * promotions and reward points.
     */
    private val __activityList = listOf(
        CompiledField.Builder(
            name = "id", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "name", 
            type = GraphQLString.type
        )
        .build()
    )

    /**
     * Second and last level of plain CategoryListItem nesting: fields come from
     * SidebarCategoryListItemSelections and no further childList is requested, so single-layer
     * categories reach a depth of two.
     */
    private val __childList2 = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "CategoryListItem", 
            possibleTypes = listOf("CategoryListItem")
        )
        .selections(SidebarCategoryListItemSelections.__root)
        .build()
    )

    /**
     * Applied when a categoryList entry's __typename is CategoryListItem; it repeats the shared
     * category fragment and adds one level of children via __childList2.
     */
    private val __onCategoryListItem = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "CategoryListItem", 
            possibleTypes = listOf("CategoryListItem")
        )
        .selections(SidebarCategoryListItemSelections.__root)
        .build(),
        CompiledField.Builder(
            name = "childList", 
            type = CompiledGraphQL.list(CategoryListItem.type)
        )
        .selections(__childList2)
        .build()
    )

    /**
     * Deepest level of MultiLayerCategoryListItem nesting; like the link tree, it omits childList
     * so the multi-layer tree stops at three levels.
     */
    private val __childList4 = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "MultiLayerCategoryListItem", 
            possibleTypes = listOf("MultiLayerCategoryListItem")
        )
        .selections(MultiLayerCategoryItemSelections.__root)
        .build()
    )

    /**
     * Middle multi-layer level; children are parsed with __childList4.
     */
    private val __childList3 = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "MultiLayerCategoryListItem", 
            possibleTypes = listOf("MultiLayerCategoryListItem")
        )
        .selections(MultiLayerCategoryItemSelections.__root)
        .build(),
        CompiledField.Builder(
            name = "childList", 
            type = CompiledGraphQL.list(MultiLayerCategoryListItem.type)
        )
        .selections(__childList4)
        .build()
    )

    /**
     * Applied when a categoryList entry's __typename is MultiLayerCategoryListItem; together with
     * __childList3 and __childList4 it gives up to three levels of multi-layer categories.
     */
    private val __onMultiLayerCategoryListItem = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "MultiLayerCategoryListItem", 
            possibleTypes = listOf("MultiLayerCategoryListItem")
        )
        .selections(MultiLayerCategoryItemSelections.__root)
        .build(),
        CompiledField.Builder(
            name = "childList", 
            type = CompiledGraphQL.list(MultiLayerCategoryListItem.type)
        )
        .selections(__childList3)
        .build()
    )

    /**
     * categoryList items are of the CategoryBaseListItem type, so the concrete type is chosen at
     * parse time: __typename is read first, and of the two type-conditioned fragments only the one
     * whose possibleTypes contains that name contributes fields. For example, an item with
     * __typename MultiLayerCategoryListItem is read with __onMultiLayerCategoryListItem and skips
     * the CategoryListItem branch. An item of any other type yields only __typename.
     */
    private val __categoryList = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "CategoryListItem", 
            possibleTypes = listOf("CategoryListItem")
        )
        .selections(__onCategoryListItem)
        .build(),
        CompiledFragment.Builder(
            typeCondition = "MultiLayerCategoryListItem", 
            possibleTypes = listOf("MultiLayerCategoryListItem")
        )
        .selections(__onMultiLayerCategoryListItem)
        .build()
    )

    /**
     * Category list result: a nullable count plus the polymorphic categoryList described above.
     */
    private val __shopCategoryListV2 = listOf(
        CompiledField.Builder(
            name = "count", 
            type = GraphQLInt.type
        )
        .build(),
        CompiledField.Builder(
            name = "categoryList", 
            type = CompiledGraphQL.list(CategoryBaseListItem.type)
        )
        .selections(__categoryList)
        .build()
    )

    /**
     * Reward point item fields; every one is nullable, and four separate TimeStamp values cover
     * the item window and the exchange window.
     */
    private val __rewardPointList = listOf(
        CompiledField.Builder(
            name = "id", 
            type = GraphQLInt.type
        )
        .build(),
        CompiledField.Builder(
            name = "name", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "imageUrl", 
            type = GraphQLString.type
        )
        .build(),
        CompiledField.Builder(
            name = "startDate", 
            type = TimeStamp.type
        )
        .build(),
        CompiledField.Builder(
            name = "endDate", 
            type = TimeStamp.type
        )
        .build(),
        CompiledField.Builder(
            name = "exchangeEndDate", 
            type = TimeStamp.type
        )
        .build(),
        CompiledField.Builder(
            name = "exchangeStartDate", 
            type = TimeStamp.type
        )
        .build()
    )

    /**
     * isSidebarRefereeEnabled is non-null, so a response matching AndroidRemoteConfig without it
     * fails to parse.
     */
    private val __onAndroidRemoteConfig = listOf(
        CompiledField.Builder(
            name = "isSidebarRefereeEnabled", 
            type = CompiledGraphQL.notNull(GraphQLBoolean.type)
        )
        .build()
    )

    /**
     * The remote config result is read by type name; only an AndroidRemoteConfig object
     * contributes the referee flag, and any other concrete type yields just __typename.
     */
    private val __remoteConfig = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = CompiledGraphQL.notNull(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
            typeCondition = "AndroidRemoteConfig", 
            possibleTypes = listOf("AndroidRemoteConfig")
        )
        .selections(__onAndroidRemoteConfig)
        .build()
    )

    /**
     * Only the name of the referrer title is requested.
     */
    private val __referrerTitle = listOf(
        CompiledField.Builder(
            name = "name", 
            type = GraphQLString.type
        )
        .build()
    )

    /**
     * Referee module selection. The referrerTitle field takes the shopId variable through the
     * argument definition declared on RefereeModule, so even though the referee field itself has
     * no arguments, the query still needs shopId whenever this branch is included.
     */
    private val __referee = listOf(
        CompiledField.Builder(
            name = "referrerTitle", 
            type = ReferrerTitle.type
        )
        .arguments(listOf(
                CompiledArgument.Builder(RefereeModule.__referrerTitle_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__referrerTitle)
        .build()
    )

    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "shopECouponList", 
            type = CompiledGraphQL.list(ShopECouponList.type)
        )
        .conditions(listOf(CompiledCondition("loadEcouponList", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__shopECouponList_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__shopECouponList)
        .build(),
        CompiledField.Builder(
            name = "couponList", 
            type = CouponList.type
        )
        .conditions(listOf(CompiledCondition("loadCouponList", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__couponList_shopId)
                    .value(CompiledVariable("shopId"))
                    .build(),
                CompiledArgument.Builder(Query.__couponList_type)
                    .value("list")
                    .build()))
        .selections(__couponList)
        .build(),
        CompiledField.Builder(
            name = "shopIntroduction", 
            type = ShopIntroduction.type
        )
        .conditions(listOf(CompiledCondition("loadShopIntroduction", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__shopIntroduction_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__shopIntroduction)
        .build(),
        CompiledField.Builder(
            name = "cmsSidebarInfo", 
            type = CmsSidebarInfo.type
        )
        .conditions(listOf(CompiledCondition("loadCmsSidebarInfo", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__cmsSidebarInfo_device)
                    .value("app")
                    .build(),
                CompiledArgument.Builder(Query.__cmsSidebarInfo_pageName)
                    .value("index")
                    .build(),
                CompiledArgument.Builder(Query.__cmsSidebarInfo_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__cmsSidebarInfo)
        .build(),
        CompiledField.Builder(
            name = "activityList", 
            type = CompiledGraphQL.list(ActivityResult.type)
        )
        .conditions(listOf(CompiledCondition("loadActivityList", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__activityList_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__activityList)
        .build(),
        CompiledField.Builder(
            name = "shopCategoryListV2", 
            type = ShopCategoryListV2.type
        )
        .conditions(listOf(CompiledCondition("loadCategoryList", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__shopCategoryListV2_isMultiLayer)
                    .value(CompiledVariable("isMultiLayer"))
                    .build(),
                CompiledArgument.Builder(Query.__shopCategoryListV2_level)
                    .value(3)
                    .build(),
                CompiledArgument.Builder(Query.__shopCategoryListV2_locationId)
                    .value(CompiledVariable("locationId"))
                    .build(),
                CompiledArgument.Builder(Query.__shopCategoryListV2_serviceType)
                    .value(CompiledVariable("serviceType"))
                    .build(),
                CompiledArgument.Builder(Query.__shopCategoryListV2_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__shopCategoryListV2)
        .build(),
        CompiledField.Builder(
            name = "rewardPointList", 
            type = CompiledGraphQL.list(RewardPointItem.type)
        )
        .conditions(listOf(CompiledCondition("loadRewardPoingList", false)))
        .arguments(listOf(
                CompiledArgument.Builder(Query.__rewardPointList_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__rewardPointList)
        .build(),
        CompiledField.Builder(
            name = "remoteConfig", 
            type = RemoteConfig.type
        )
        .arguments(listOf(
                CompiledArgument.Builder(Query.__remoteConfig_device)
                    .value("ANDROID")
                    .build(),
                CompiledArgument.Builder(Query.__remoteConfig_shopId)
                    .value(CompiledVariable("shopId"))
                    .build()))
        .selections(__remoteConfig)
        .build(),
        CompiledField.Builder(
            name = "referee", 
            type = RefereeModule.type
        )
        .conditions(listOf(CompiledCondition("loadReferrerTitle", false)))
        .selections(__referee)
        .build()
    )
}
