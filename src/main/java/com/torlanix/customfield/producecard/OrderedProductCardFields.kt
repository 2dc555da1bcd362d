package com.torlanix.customfield.producecard

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.data.model.productcard.TemplateField

/** The custom fields a card shows, as (label, value), in the shop template's order. */
data class OrderedProductCardFields(val fields: List<Pair<String, String>>) {
    companion object {
        /** The "title" key is the card's title; other keys read the sale page's meta fields. Fields without a value are left out. */
        @JvmStatic
        fun from(templateFields: List<TemplateField>, metaFields: MetaFieldModel, title: String) = OrderedProductCardFields(
            templateFields.mapNotNull { field ->
                val value = if (field.key == "title") title else metaFields.fields[field.key]?.toString()
                value?.let { field.label.orEmpty() to it }
            },
        )
    }
}
