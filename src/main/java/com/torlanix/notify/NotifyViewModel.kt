package com.torlanix.notify

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.utils.ContextUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.data.model.NotifyMessage
import com.torlanix.notify.notificationstatus.NotificationItem
import com.torlanix.welcomepage.dataOrThrow
import kotlinx.coroutines.launch

/**
 * The notification centre's state, shared by its tab screen and list pages: the messages from the
 * shop's API and which of them this device has read. Marking one read updates it here at once and
 * tells the server.
 */
class NotifyViewModel : ViewModel() {
    private var appContext: Context? = null
    private val loading = MutableLiveData(false)
    private val notifyData = MutableLiveData<NotifyData>()
    private val eventNotifyRead = MutableLiveData<Boolean>()
    private val personalNotifyRead = MutableLiveData<Boolean>()
    private val events = ArrayList<NotificationItem>()
    private val personal = ArrayList<NotificationItem>()

    /** Keeps the application context for the load-error message. */
    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    fun getLoading(): LiveData<Boolean> = loading
    fun getNotifyData(): LiveData<NotifyData> = notifyData

    /** True when every shop-event message is read. */
    fun getEventNotifyRead(): LiveData<Boolean> = eventNotifyRead

    /** True when every personal message is read. */
    fun getPersonalNotifyRead(): LiveData<Boolean> = personalNotifyRead

    fun hasUnread(): Boolean = (events + personal).any { !it.isRead }

    fun fetchNotifyData() {
        loading.value = true
        viewModelScope.launch {
            try {
                val data = WebApiClient.getNotifyMessages(NyConfigV2.getShopId(), IdManager.getDeviceId()).dataOrThrow()?.asJsonObject
                events.clear(); events.addAll(items(data, "EventNotifications"))
                personal.clear(); personal.addAll(items(data, "PersonalNotifications"))
                notifyData.value = NotifyData(ArrayList(events), ArrayList(personal), data?.get("Announcement")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty())
            } catch (e: Exception) {
                appContext?.let { ContextUtils.showToast(it, it.getString(R.string.data_error)) }
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * The item as read, or null when it is not one of the loaded messages. An unread item is marked
     * read here and on the server (for this device).
     */
    fun markAsRead(item: NotificationItem): NotificationItem? {
        val id = item.message.Id
        val list = listOf(events, personal).firstOrNull { l -> l.any { it.message.Id == id } } ?: return null
        val index = list.indexOfFirst { it.message.Id == id }
        if (list[index].isRead) return list[index]
        val read = NotificationItem(item.message, true)
        list[index] = read
        eventNotifyRead.value = events.all { it.isRead }
        personalNotifyRead.value = personal.all { it.isRead }
        viewModelScope.launch {
            runCatching { WebApiClient.markNotifyRead(NyConfigV2.getShopId(), IdManager.getDeviceId(), id).dataOrThrow() }
        }
        return read
    }

    private fun items(data: JsonObject?, key: String): List<NotificationItem> =
        data?.getAsJsonArray(key)?.map { Gson().fromJson(it, NotifyMessage::class.java) }?.map { NotificationItem(it, it.IsRead) }.orEmpty()
}
