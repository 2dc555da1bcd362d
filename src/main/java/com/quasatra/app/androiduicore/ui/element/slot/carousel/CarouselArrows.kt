package com.quasatra.app.androiduicore.ui.element.slot.carousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.quasatra.app.androiduicore.presentation.element.renderer.renderView
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewStateFlow

/** The carousel's back button: the page's own element for it, or a plain arrow when it has none. */
@Composable
fun CarouselPrev(element: ViewStateFlow?) {
    CarouselArrow(element, "‹")
}

/** The carousel's forward button: the page's own element for it, or a plain arrow when it has none. */
@Composable
fun CarouselNext(element: ViewStateFlow?) {
    CarouselArrow(element, "›")
}

@Composable
private fun CarouselArrow(element: ViewStateFlow?, arrow: String) {
    if (element != null) {
        renderView(element.flow.collectAsState().value)
    } else {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0x66000000), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(arrow, color = Color.White)
        }
    }
}
