/*
 * Builds and runs a scaffold and its parts, using a flowredux-style spec with two states. On
 * entering Initializing, it creates an item machine for each optional slot in context.initConfig,
 * stores them on context, publishes READY on the "<appId>.scaffold" channel and moves to Ready. In
 * Ready, events create and destroy body views and add, hide or show the dialogs of a body. All of
 * these use the key "<appId>.body.<bodyId>", and each dialog change is followed by
 * notifyDialogRefChange. Event payloads reaching the machine are converted to ScaffoldEvent and
 * passed to dispatch.
 */
package com.quasatra.app.morpheus.machine.infra.scaffold

import co.touchlab.kermit.Logger
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ContentIdType
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemContext
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine
import com.quasatra.app.morpheus.model.DCEventUtils
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.ScaffoldEvent
import com.freeletics.flowredux.dsl.ExecutionPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ScaffoldStateMachine(
    val context: ScaffoldContext,
    private val scope: CoroutineScope = appScope,
    initialState: ScaffoldState
) : DCStateMachine<ScaffoldState, ScaffoldEvent>(initialState) {

    init {
        spec {
            inState<ScaffoldState.Initializing> {
                // initScaffold is awaited before READY is published, so every slot ref is assigned
                // first. The publish itself is launched on scope, so it does not hold up the
                // switch to Ready.
                onEnter { state ->
                    initScaffold()
                    publishReady()
                    state.override { ScaffoldState.Ready }
                }
            }
            inState<ScaffoldState.Ready> {
                onEnter { state ->
                    state.noChange()
                }
                on<ScaffoldEvent.CreateView>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    pushView(action)
                    state.noChange()
                }
                on<ScaffoldEvent.CreateBodyDialogs>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    pushBodyDialog("${context.appGlobal.id}.body.${action.bodyId}", action.dialogTags)
                    // Runs only after pushBodyDialog has returned, so CREATE_DIALOG_AFTER follows
                    // registration of the dialogs.
                    publishCreateDialogFinish()
                    state.noChange()
                }
                on<ScaffoldEvent.HideBodyDialogs>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    context.hideDialogRef("${context.appGlobal.id}.body.${action.bodyId}")
                    // Hiding or showing only changes the group's state, and listeners learn of it
                    // through this notification.
                    context.notifyDialogRefChange()
                    state.noChange()
                }
                on<ScaffoldEvent.ShowBodyDialogs>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    context.showDialogRef("${context.appGlobal.id}.body.${action.bodyId}")
                    context.notifyDialogRefChange()
                    state.noChange()
                }
                on<ScaffoldEvent.DestroyView>(ExecutionPolicy.CANCEL_PREVIOUS) { action, state ->
                    popView(action)
                    state.noChange()
                }
            }
        }
    }

    /** 根据内容类型和内容 ID 创建 scaffold 子项状态机 */
    private suspend fun genScaffoldItemMachine(
        id: String,
        type: ContentIdType,
        contentId: String
    ): ScaffoldItemMachine {
        return ScaffoldItemMachine.create(
            ScaffoldItemContext(
                id = id,
                appGlobal = context.appGlobal,
                contentIdType = type,
                contentId = contentId
            )
        )
    }

    /**
     * 初始化 scaffold的组成机器实例
     */
    private suspend fun initScaffold() {
        kernelLog(LogLevel.Verbose) { "[KERNEL] initScaffold" }
        // Key under which the dialogs from the initial config are grouped. It is kept apart from
        // the per-body keys.
        val scaffoldKey = "${context.appGlobal.id}.scaffold"
        val config = context.initConfig

        // Each slot is null when its config entry is absent. The ref is assigned either way, so
        // any earlier value is replaced.
        context.drawerRef =
            config.drawer?.let { i ->
                val id = "${context.appGlobal.id}.drawer"
                genScaffoldItemMachine(
                    id,
                    ContentIdType.from(i.type),
                    i.id
                )
            }

        context.endDrawerRef =
            config.endDrawer?.let { i ->
                val id = "${context.appGlobal.id}.endDrawer"
                genScaffoldItemMachine(
                    id,
                    ContentIdType.from(i.type),
                    i.id
                )
            }

        context.bottomSheetRef = config.bottomSheet?.let { i ->
            val id = "${context.appGlobal.id}.bottomSheet"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.type),
                i.id
            )
        }

        context.modalRef = config.modal?.let { i ->
            val id = "${context.appGlobal.id}.modal"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.type),
                i.id
            )
        }

        context.toastRef = config.toast?.let { i ->
            val id = "${context.appGlobal.id}.toast"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.type),
                i.id
            )
        }

        context.fixNavBarRef = config.fixNavBar?.let { i ->
            val id = "${context.appGlobal.id}.fixNavBar"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.type),
                i.id
            )
        }

        context.appBarRef = config.appBar?.let { i ->
            val id = "${context.appGlobal.id}.appBar"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.type),
                i.id
            )
        }

        context.bottomNavBarRef = config.bottomNavBar?.let { i ->
            val id = "${context.appGlobal.id}.bottomNavBar"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.type),
                i.id
            )
        }

        // Every config dialog gets the same id "<appId>.dialog" and differs only by content type
        // and id. A null dialog config yields an empty list, which is still registered.
        val dialogRefList = config.dialog?.map { i ->
            val id = "${context.appGlobal.id}.dialog"
            genScaffoldItemMachine(
                id,
                ContentIdType.from(i.value.type),
                i.value.id
            )
        } ?: emptyList()

        context.addDialogRef(scaffoldKey, dialogRefList)

        kernelLog(LogLevel.Verbose) { "[KERNEL] initScaffold end" }
    }

    /**
     * 销毁 body 并释放其弹窗
     */
    private suspend fun popView(action: ScaffoldEvent.DestroyView) {
        // Strings are built in the same form as in pushView, so the dialogs and the body
        // registered there are removed.
        val bodyId = "${action.bodyId}"
        val dialogId = "${context.appGlobal.id}.body.${bodyId}"

        // 释放 body v2.
        context.appGlobal.dataStoreV2.trimV2Subscribers()

        // 释放 body 弹窗
        context.removeDialogRef(dialogId)
        context.notifyDialogRefChange()
        // 移除 body 引用
        context.removeBodyRef(dialogId)
    }

    /**
     * Fire-and-forget: the launched publish is not awaited, so the handler returns before the
     * event is delivered.
     */
    private fun publishCreateDialogFinish() {
        // 发布事件，事件名称 CREATE_DIALOG_AFTER
        scope.launch {
            val eventEmitter = context.appGlobal.eventEmitter
            val srcChannel = "${context.appGlobal.id}.scaffold"
            val event = EventPayload(
                "CREATE_DIALOG_AFTER"
            )
            eventEmitter.publish(srcChannel, event)
        }
    }

    private fun publishReady() {
        // 发布事件，事件名称 READY
        scope.launch {
            val eventEmitter = context.appGlobal.eventEmitter
            val srcChannel = "${context.appGlobal.id}.scaffold"
            val event = EventPayload(
                "READY"
            )
            eventEmitter.publish(srcChannel, event)
        }
    }

    private suspend fun pushBodyDialog(key: String, tags: List<String>) {
        // Only tags kept by filterDialogTags become dialogs. Each becomes a PageTag machine whose
        // content id is the tag itself.
        val tagParser = TagParser()
        val dialogTags = tagParser.filterDialogTags(tags)
        val dialogRefList =
            dialogTags.map {
                val id = "${context.appGlobal.id}.dialog"
                val contentIdType = ContentIdType.PageTag
                val contentId = it
                ScaffoldItemMachine.create(
                    ScaffoldItemContext(
                        id = id,
                        appGlobal = context.appGlobal,
                        contentIdType = contentIdType,
                        contentId = contentId
                    )
                )
            }
        // The list is stored under the body key even when filtering left it empty.
        context.addDialogRef(key, dialogRefList)
        context.notifyDialogRefChange()
    }

    /**
     * 创建 body 视图
     */
    private suspend fun pushView(action: ScaffoldEvent.CreateView) {
        val bodyId = action.id
        // A null or blank id creates nothing and produces no log entry.
        if (bodyId.isNullOrBlank()) {
            return
        }
        kernelLog(LogLevel.Verbose) { "[KERNEL] pushView bodyId = ${action.id}" }
        // 创建 body 引用
        val key = "${context.appGlobal.id}.body.${bodyId}"
        // The machine is built inside the lambda passed to addBodyRef, so whether and when it is
        // created is up to addBodyRef.
        context.addBodyRef(key) {
            genScaffoldItemMachine(key, ContentIdType.PageTag, bodyId)
        }
    }

    /**
     * Holds the coroutine that runs subscribeEvents, so clearEventSubscriber can cancel it.
     */
    private var eventSubscriberJob: Job? = null

    override fun clearEventSubscriber(channelName: String) {
        // Removes the listener from the channel first, then cancels the subscription coroutine and
        // drops its reference.
        context.appGlobal.eventEmitter.unsubscribeWithChannel(channelName, eventListener)
        eventSubscriberJob?.cancel()
        eventSubscriberJob = null
    }

    override val channelName: String
        get() = "${context.appGlobal.id}.scaffold"

    override fun setupEventSubscriber(eventEmitter: IEventEmitter, channelName: String) {
        // Subscribing runs in its own coroutine. Calling this again replaces the stored job
        // without cancelling the earlier one.
        eventSubscriberJob = scope.launch {
            eventEmitter.subscribeEvents(
                channelName,
                this@ScaffoldStateMachine
            )
        }
    }

    /**
     * Logs, then launches dispatch on scope, so the emitter's call returns without waiting for the
     * state machine.
     */
    private val eventListener: suspend (EventPayload) -> Unit = {
        kernelLog(LogLevel.Info) { "[KERNEL] ScaffoldStateMachine (${context.id}) receive event = $it" }
        scope.launch { dispatchEvent(it) }
    }

    override suspend fun dispatchEvent(event: EventPayload) {
        kernelLog(LogLevel.Info) { "[KERNEL] ScaffoldMachine (${context.id}) dispatchEvent EventPayload = $event" }

        // Payloads for which createScaffoldEvent returns null are dropped without further logging.
        val scaffoldEvent = DCEventUtils.createScaffoldEvent(event)
        scaffoldEvent?.let {
            dispatchEvent(scaffoldEvent)
        }

    }

    override suspend fun dispatchEvent(event: ScaffoldEvent) {
        kernelLog(LogLevel.Info) { "[KERNEL] ScaffoldMachine (${context.id}) dispatchEvent $event" }
        // Hands the event to the spec, where the handlers of the current state react to it.
        return dispatch(event)
    }
}

/** 按 DCLogger 阈值过滤后，以对应级别写入 Kermit 日志 */
private inline fun kernelLog(level: LogLevel, message: () -> String) {
    // The message lambda runs only when the level's value is at least the threshold's value, so
    // filtered-out calls cost no string building. Any level outside the five listed is not
    // written.
    if (DCLogger._logLevelThreshold.value <= level.value) {
        val text = message()
        when (level) {
            LogLevel.Verbose -> Logger.v(text)
            LogLevel.Debug -> Logger.d(text)
            LogLevel.Info -> Logger.i(text)
            LogLevel.Warn -> Logger.w(text)
            LogLevel.Error -> Logger.e(text)
            else -> Unit
        }
    }
}
