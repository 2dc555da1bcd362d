package com.torlanix.data.model.layout

/** A CMS layout block (e.g. a category header): its title, picture and link. */
class LayoutTemplateData(val title: String? = null, val imageUrl: String? = null, val link: String? = null)
