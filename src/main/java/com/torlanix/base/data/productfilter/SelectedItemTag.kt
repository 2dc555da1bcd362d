package com.torlanix.base.data.productfilter

/** A chosen attribute of a product filter: its group [key] (e.g. "color") and value [name] (e.g. "red"). */
data class SelectedItemTag(val key: String, val name: String)
