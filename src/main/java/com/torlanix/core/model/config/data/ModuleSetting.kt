package com.torlanix.core.model.config.data

/** One module's setting in the main config: whether it is on and the name it is shown under. */
data class ModuleSetting(val isEnabled: Boolean = false, private val displayName: String? = null) {
    fun getDisplayName(): String = displayName.orEmpty()
}
