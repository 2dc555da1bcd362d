/*
 * Renders a page body by passing its area, template, component and style data to either a
 * skeleton-aware or a plain content composable, chosen by a flag, with nulls replaced by empty
 * collections. When the view model's isDebug LiveData is true, a debug column is stacked over the
 * content. It shows the page id and offers actions to extract debug info, export trace data to a
 * user-chosen text file, or leave debug mode.
 */
package com.quasatra.app.androiduicore.presentation.infra.page

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.machine.infra.page.PageContext
import com.quasatra.app.morpheus.model.aggregate.Area
import com.quasatra.app.morpheus.model.aggregate.Component
import com.quasatra.app.morpheus.model.aggregate.MeshArea
import com.quasatra.app.morpheus.model.valueobject.Style
import kotlinx.coroutines.launch

/**
 * The nullable parameters are normalised below so neither content composable receives null; id,
 * meshArea and selfStyle pass through unchanged.
 */
@Composable
internal fun DCPageBody(
    enableElementTrackerToDismissSkeleton: Boolean,
    id: String,
    area: Map<String, Area>?,
    areasTemplate: List<List<String>>?,
    meshArea: MeshArea,
    component: Map<String, Component>?,
    context: PageContext?,
    style: Map<String, Style>?,
    selfStyle: Style,
) {
    Box(
        contentAlignment = Alignment.Center,
    ) {
        // When true, rendering goes through PageContentWithSkeleton; otherwise DCPageContent gets
        // the same eight arguments in the same order, so a parameter change must be made in both
        // calls.
        if (enableElementTrackerToDismissSkeleton) {
            // A null context gives an empty componentRefs map, so the content then has no
            // component machines to look up.
            PageContentWithSkeleton(
                id,
                area ?: mapOf<String, Area>(),
                areasTemplate ?: listOf<List<String>>(),
                meshArea,
                component ?: mapOf<String, Component>(),
                context?.componentRefs ?: mapOf<String, ComponentMachine>(),
                style ?: mapOf<String, Style>(),
                selfStyle,
            )
        } else {
            DCPageContent(
                id,
                area ?: mapOf<String, Area>(),
                areasTemplate ?: listOf<List<String>>(),
                meshArea,
                component ?: mapOf<String, Component>(),
                context?.componentRefs ?: mapOf<String, ComponentMachine>(),
                style ?: mapOf<String, Style>(),
                selfStyle,
            )
        }

        val model = LocalDCAppViewModel.current
        // observeAsState recomposes this body whenever the LiveData changes; its value can be null
        // before the LiveData holds one, and the check below treats null as not debugging.
        val debugMode = model.isDebug.observeAsState()
        val coroutineScope = rememberCoroutineScope()

        // Box draws later children on top, so this overlay appears over the page content, centred
        // like it.
        if (debugMode.value == true) {
            // 功能块：调试错误信息和Trace数据发送
            val appGlobal = LocalAppGlobal.current
            // This is the Android Context used for writing the file, and it hides the PageContext
            // parameter inside this block.
            val context = LocalContext.current

            // The picker's callback gets a null uri when the user cancels, and in that case
            // nothing is written.
            val launcher =
                rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
                    if (uri != null) {
                        // Writing runs in the composition's scope, so it is cancelled if this page
                        // body leaves composition.
                        coroutineScope.launch {
                            createFileLauncher(context, uri, appGlobal)
                        }
                    }
                }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Selection lets the page id be copied, while maxLines keeps it to one line.
                SelectionContainer {
                    Text(
                        text = id,
                        color = Color.Blue,
                        maxLines = 1,
                    )
                }

                Text(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .background(
                            color = Color.LightGray,
                            shape = RoundedCornerShape(4.dp),
                        )
                        .clickable {
                            appGlobal.extractDebugInfo()
                        }
                        .padding(12.dp),
                    text = "Send Error",
                )

                Text(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .background(
                            color = Color.LightGray,
                            shape = RoundedCornerShape(4.dp),
                        )
                        .clickable {
                            // This is only the suggested file name; the user can change it in the
                            // picker, and the chosen location arrives in the callback above.
                            launcher.launch("trace_data.txt")
                        }
                        .padding(12.dp),
                    text = "output Trace Data",
                )

                Text(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .background(
                            color = Color.LightGray,
                            shape = RoundedCornerShape(4.dp),
                        )
                        .clickable {
                            // Clears debug mode through the view model; once isDebug emits false,
                            // this overlay is no longer composed.
                            model.setDebug(false)
                        }
                        .padding(12.dp),
                    text = "Close",
                )
            }
        }
    }
}
