package com.quasatra.app.morpheus.debug

/** Follows the rendering of design-cloud elements, by component id and element id. */
interface RenderTracer {
    /** New data for the element was mapped (or its fixed data was taken). */
    fun traceRenderDataTriggered(componentId: String, elementId: String)

    /** The element was drawn for the first time. */
    fun traceDrawContent(componentId: String, elementId: String)

    /** The element's image reached state (e.g. "loading", "success", "error"). */
    fun traceImageState(componentId: String, elementId: String, state: String)

    /** A scroll interaction (drag, fling; a Compose Interaction) on the page pageId. */
    fun onInteraction(pageId: String, interaction: Any)

    /** The page pageId started (true) or stopped (false) scrolling. */
    fun onScrollStateChanged(pageId: String, scrolling: Boolean)
}
