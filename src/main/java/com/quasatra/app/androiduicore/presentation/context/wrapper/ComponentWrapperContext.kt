package com.quasatra.app.androiduicore.presentation.context.wrapper

/** What a click on a component does: the events it sends with their payload, and the link it follows; the name space tags its tracking data. */
data class ComponentWrapperContext(
    val componentNamespace: String = "",
    val hrefValue: String? = null,
    val event: ElementWrapperContext.Event? = null,
)
