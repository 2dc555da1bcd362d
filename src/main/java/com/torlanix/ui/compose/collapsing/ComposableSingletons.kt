/*
 * Holds empty composable lambdas as vals of a singleton object, so each is created once and every
 * access returns the same instance.
 */
package com.torlanix.ui.compose.collapsing

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

public object ComposableSingletons {
    // No-op composable lambdas shared by CollapsingListView
    object CollapsingListViewKt {
        /**
         * Both parameters are ignored, so this renders nothing whatever state is passed.
         */
        public val headerLambda: @Composable (State<Float>, LazyGridState) -> Unit =
            { _: State<Float>, _: LazyGridState -> }

        public val footerLambda: @Composable () -> Unit = {}

        public val itemLambda: @Composable (State<Float>, LazyGridState) -> Unit =
            { _: State<Float>, _: LazyGridState -> }

        public val titleLambda: @Composable () -> Unit = {}
    }
}
