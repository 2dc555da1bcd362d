package com.torlanix.event

import com.torlanix.data.model.layout.LayoutTemplateData

/** A tap on a sale page list's header block. */
class SalePageHeadClickEvent(private val layoutTemplateData: LayoutTemplateData) {
    fun getLayoutTemplateData(): LayoutTemplateData = layoutTemplateData
}
