package com.torlanix.category.newcategory

import androidx.compose.runtime.Composable
import com.torlanix.thirdpartyrecommend.RecommendProductType
import com.torlanix.thirdpartyrecommend.ui.RecommendProductLayout

// Recommended products laid out in grid form
internal val recommendProductGridContent: @Composable () -> Unit = {
    RecommendProductLayout(true, recommendProductType = RecommendProductType.Grid)
}
