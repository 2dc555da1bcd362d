package com.torlanix.category.newcategory

import androidx.compose.runtime.Composable
import com.torlanix.thirdpartyrecommend.RecommendProductType
import com.torlanix.thirdpartyrecommend.ui.RecommendProductContent

// Recommended products laid out in grid form
internal val recommendProductGridContent: @Composable () -> Unit = {
    RecommendProductContent(true, recommendProductType = RecommendProductType.Grid)
}
