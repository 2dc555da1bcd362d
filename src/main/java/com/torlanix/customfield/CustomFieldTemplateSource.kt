package com.torlanix.customfield

import com.torlanix.data.model.productcard.TemplateField

/** The shop's custom product fields shown on the product page; none unless the shop sets a template. */
object CustomFieldTemplateSource {
    var template: List<TemplateField> = emptyList()
}
