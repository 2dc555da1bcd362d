/*
 * Draws the full-width store-stock query button on an elevated surface. The outer composable reads
 * the theme colors once and passes them down. The content then builds a flat button in the primary
 * color, and the label centers the localized title inside it. The only behavior is forwarding
 * onClick.
 */
package com.torlanix.storestock.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torlanix.R
import com.torlanix.base.compose.ComposeCmsColor
import com.torlanix.base.compose.toTextUnit

@Composable
fun QueryStoreStockListButton(
    rectangle: Boolean,
    onClick: () -> Unit
) {
    val cmsColorCurrent = ComposeCmsColor.current

    // The 10 dp shadow comes from this surrounding Surface, while the button inside stays flat.
    Surface(
        elevation = 10.dp,
    ) {
        QueryStoreStockListButtonContent(rectangle, onClick, cmsColorCurrent)
    }
}

@Composable
private fun QueryStoreStockListButtonContent(
    rectangle: Boolean,
    onClick: () -> Unit,
    cmsColorCurrent: ComposeCmsColor
) {
    // Padding comes before height, so it sits outside the 44 dp button: for example, the
    // composable takes 44 + 12 + 12 = 68 dp of vertical space.
    val modifier = Modifier
        .padding(12.dp)
        .height(44.dp)
        .fillMaxWidth()

    val colors = ButtonDefaults
        .buttonColors(
            backgroundColor = cmsColorCurrent.primaryColor(),
            contentColor = cmsColorCurrent.onPrimaryColor()
        )

    // Square corners when rectangle is true; otherwise a 2 dp radius, which is tighter than the
    // chips' 4 dp.
    val buttonShape = RoundedCornerShape(
        if (rectangle) 0.dp else 2.dp
    )

    // Setting both the default and the pressed elevation to zero keeps the button from lifting or
    // casting its own shadow when it is pressed.
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
    )

    Button(
        onClick = onClick,
        modifier = modifier,
        elevation = elevation,
        shape = buttonShape,
        colors = colors
    ) {
        ButtonLabel(cmsColorCurrent = cmsColorCurrent)
    }
}

@Composable
private fun RowScope.ButtonLabel(cmsColorCurrent: ComposeCmsColor) {
    // Filling the width together with centered alignment centers the title across the whole
    // button. The RowScope receiver is needed because Button places its content in a row.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = stringResource(id = R.string.store_stock_query_button_title),
        fontSize = 15.dp.toTextUnit(),
        textAlign = TextAlign.Center,
        color = cmsColorCurrent.onPrimaryColor()
    )
}
