package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCTemplateRaw

/** Looks up parts of a component definition in its dependencies. */
object DCConfigParserUtils {
    /** The template templateId among the component definition's dependencies; null when absent. */
    fun getTemplateByComponentConfig(templateId: String, config: DCReadComponentRelatedTypeRaw?): DCTemplateRaw? =
        config?.deps?.get(templateId) as? DCTemplateRaw
}
