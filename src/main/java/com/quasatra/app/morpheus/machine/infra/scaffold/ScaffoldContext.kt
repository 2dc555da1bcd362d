package com.quasatra.app.morpheus.machine.infra.scaffold

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/** The scaffold machine under the name the UI core uses for it. */
typealias ScaffoldMachine = ScaffoldStateMachine

sealed class ScaffoldState {
    data object Initializing : ScaffoldState()
    data object Ready : ScaffoldState()
}

/** One configured scaffold slot: its content type ("PageTag", "Component") and id. */
data class ScaffoldItemConfig(val type: String, val id: String)

/** The app's scaffold: which slots it has besides the page body; an absent slot stays empty. */
data class ScaffoldConfig(
    val drawer: ScaffoldItemConfig? = null,
    val endDrawer: ScaffoldItemConfig? = null,
    val bottomSheet: ScaffoldItemConfig? = null,
    val modal: ScaffoldItemConfig? = null,
    val toast: ScaffoldItemConfig? = null,
    val fixNavBar: ScaffoldItemConfig? = null,
    val appBar: ScaffoldItemConfig? = null,
    val bottomNavBar: ScaffoldItemConfig? = null,
    val dialog: Map<String, ScaffoldItemConfig>? = null,
)

/** Page tags name the dialogs a page opens with the "dialog" prefix. */
class TagParser {
    fun filterDialogTags(tags: List<String>): List<String> = tags.filter { it.startsWith("dialog", ignoreCase = true) }
}

/** The scaffold machine's state: its slot items, the page bodies by key and the dialogs by owner key. */
class ScaffoldContext(val appGlobal: AppGlobal, val initConfig: ScaffoldConfig = ScaffoldConfig()) {
    val id: String get() = "${appGlobal.id}.scaffold"

    var drawerRef: ScaffoldItemMachine? = null
    var endDrawerRef: ScaffoldItemMachine? = null
    var bottomSheetRef: ScaffoldItemMachine? = null
    var modalRef: ScaffoldItemMachine? = null
    var toastRef: ScaffoldItemMachine? = null
    var fixNavBarRef: ScaffoldItemMachine? = null
    var appBarRef: ScaffoldItemMachine? = null
    var bottomNavBarRef: ScaffoldItemMachine? = null

    private val dialogRefs = ConcurrentHashMap<String, List<ScaffoldItemMachine>>()
    private val hiddenDialogKeys = ConcurrentHashMap.newKeySet<String>()

    /** The dialogs shown now, by owner key (the scaffold, or a page body); set by notifyDialogRefChange. */
    val dialogRefsFlow: StateFlow<Map<String, List<ScaffoldItemMachine>>> get() = _dialogRefsFlow
    private val _dialogRefsFlow = MutableStateFlow<Map<String, List<ScaffoldItemMachine>>>(emptyMap())

    /** The dialogs shown now, by owner key (the current value of dialogRefsFlow). */
    val dialogRef: Map<String, List<ScaffoldItemMachine>> get() = _dialogRefsFlow.value

    val bodyRefs: MutableMap<String, ScaffoldItemMachine> = ConcurrentHashMap()
    private val bodyRefsFlow = MutableStateFlow<Map<String, ScaffoldItemMachine>>(emptyMap())

    fun addDialogRef(key: String, refs: List<ScaffoldItemMachine>) {
        dialogRefs[key] = refs
    }

    fun removeDialogRef(key: String) {
        dialogRefs.remove(key)
        hiddenDialogKeys.remove(key)
    }

    fun hideDialogRef(key: String) {
        hiddenDialogKeys.add(key)
    }

    fun showDialogRef(key: String) {
        hiddenDialogKeys.remove(key)
    }

    fun notifyDialogRefChange() {
        _dialogRefsFlow.value = dialogRefs.filterKeys { it !in hiddenDialogKeys }
    }

    /** Builds the body under key unless one is there already. */
    suspend fun addBodyRef(key: String, create: suspend () -> ScaffoldItemMachine) {
        if (bodyRefs.containsKey(key)) return
        bodyRefs[key] = create()
        bodyRefsFlow.value = bodyRefs.toMap()
    }

    fun removeBodyRef(key: String) {
        bodyRefs.remove(key)
        bodyRefsFlow.value = bodyRefs.toMap()
    }

    /** The body under key, null while there is none. */
    fun getBodyRefFlow(key: String): Flow<ScaffoldItemMachine?> = bodyRefsFlow.map { it[key] }
}
