/*
 * Hands out one shared provider whose builder creates a new Component on each build. Each inject
 * call gives the detail fragment a fresh presenter and data source.
 */
package com.torlanix.module.infomodule.dagger

import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailFragmentV2
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailPresenter
import com.torlanix.productcard.repo.DefaultProductCardDataSource

/** Gives the info-module detail page its presenter and product-card data source. */
class ComponentProvider private constructor() {
    fun builder() = Builder()

    class Builder {
        // The return type is nullable, so Kotlin callers must null-check it, although this body
        // always returns a Component.
        fun build(): Component? = Component()
    }

    class Component {
        fun inject(fragment: InfoModuleDetailFragmentV2) {
            // Injecting twice replaces the first presenter, along with any view attached to it.
            fragment.presenter = InfoModuleDetailPresenter()
            fragment.dataSource = DefaultProductCardDataSource()
        }
    }

    companion object {
        private val provider = ComponentProvider()

        @JvmStatic
        fun instance() = provider
    }
}
