package com.torlanix.search.result

import androidx.compose.runtime.Composable

import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.thirdpartyrecommend.RecommendProductType
import com.torlanix.thirdpartyrecommend.ui.RecommendCustomUISetting
import com.torlanix.thirdpartyrecommend.ui.RecommendProductContent

@Composable
internal fun RecommendContent(data: RecommendProductWrapper) {
    RecommendProductContent(
        false,
        data.products,
        RecommendCustomUISetting(
            title = data.title,
            paddingTop = 12,
            paddingHorizontal = 12,
            copyRight = RecommendCustomUISetting.CopyRight(data.copyRight)
        ),
        data.tracking,
        RecommendProductType.Grid
    )
}
