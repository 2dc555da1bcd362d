/*
 * Renders a SKU option group as a grid of chips, drawing only options whose wrapper reports itself
 * visible. ProductSkuOptionChipGroup walks the group's options and passes each visible one to
 * ProductSkuOptionChip. That chip picks the background, border and corner shape, then hands text
 * styling to ProductSkuOptionChipContent. No composable here keeps selection state: each reads
 * wrapper.isSelected() when it composes and only forwards the tapped wrapper to the caller, so a
 * new selection shows only when the caller supplies updated wrappers.
 */
package com.torlanix.storestock.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torlanix.base.compose.ChipVerticalGrid
import com.torlanix.base.compose.ComposeCmsColor
import com.torlanix.base.compose.toTextUnit
import com.torlanix.core.ui.UnitConverter
import com.torlanix.module.base.R
import com.torlanix.product.sku.productskuoption.ProductSkuOptionWrapper
import com.torlanix.product.sku.viewmodel.optionparser.ProductSkuOptionGroup

@Composable
fun ProductSkuOptionChip(
    wrapper: ProductSkuOptionWrapper,
    rectangle: Boolean,
    onSkuChipClick: (ProductSkuOptionWrapper) -> Unit
) {
    val context = LocalContext.current
    val borderColor = BorderStroke(1.dp, colorResource(id = R.color.cms_color_gray_400))

    val cmsColorCurrent = ComposeCmsColor.current
    // A selected chip fills with the theme primary color and has no border; an unselected chip is
    // white with a 1 dp gray outline.
    val backgroundColor = if (wrapper.isSelected()) {
        cmsColorCurrent.primaryColor()
    } else {
        Color.White
    }
    val border = if (wrapper.isSelected()) {
        null
    } else {
        borderColor
    }
    val height = 36.dp

    // With rectangle true the corners are square; otherwise they are rounded by 4 dp.
    val shapeCornerSize = if (rectangle) {
        0.dp
    } else {
        4.dp
    }

    Surface(
        modifier = Modifier
            .defaultMinSize(minHeight = height)
            .selectable(
                selected = wrapper.isSelected(),
                onClick = {
                    onSkuChipClick(wrapper)
                },
            ),
        shape = RoundedCornerShape(shapeCornerSize),
        color = backgroundColor,
        border = border,
        elevation = 0.dp,
    ) {
        ProductSkuOptionChipContent(cmsColorCurrent, wrapper)
    }
}

@Composable
private fun ProductSkuOptionChipContent(
    cmsColorCurrent: ComposeCmsColor,
    wrapper: ProductSkuOptionWrapper
) {
    // Selection overrides availability: a selected chip always uses onPrimary text, and only
    // unselected chips are dimmed to black-40 when unavailable.
    val textColor = if (wrapper.isSelected()) {
        cmsColorCurrent.onPrimaryColor()
    } else {
        if (wrapper.isAvailable()) {
            colorResource(id = R.color.cms_text_default_color)
        } else {
            colorResource(id = R.color.cms_color_black_40)
        }
    }

    Text(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .wrapContentHeight(Alignment.CenterVertically),
        text = wrapper.getTitle(),
        textAlign = TextAlign.Left,
        fontSize = 13.dp.toTextUnit(),
        color = textColor
    )
}

@Composable
fun ProductSkuOptionChipGroup(
    optionGroup: ProductSkuOptionGroup,
    rectangle: Boolean,
    onSkuChipClick: (ProductSkuOptionWrapper) -> Unit
) {
    ChipVerticalGrid(
        rowGap = 8.dp
    ) {
        // An option whose isVisible() is false is skipped entirely, so it leaves no empty slot in
        // the grid.
        optionGroup.getOptions().forEach {
            if (it.isVisible()) {
                ProductSkuOptionChip(
                    wrapper = it,
                    rectangle = rectangle,
                    onSkuChipClick = onSkuChipClick
                )
            }
        }
    }
}
