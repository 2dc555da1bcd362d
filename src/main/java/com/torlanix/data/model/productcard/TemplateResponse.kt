package com.torlanix.data.model.productcard

class TemplateResponse(val returnCode: String? = null, val data: TemplateData? = null)

class TemplateData(val templates: List<Template>? = null)

class Template(val templateFields: List<TemplateField>? = null)

/** A custom field shown on product cards: its key and its label. */
class TemplateField(val key: String? = null, val label: String? = null)
