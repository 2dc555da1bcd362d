/*
 * Base adapter for the settings list, where each holder subclass overrides bind to show one item;
 * the default bind does nothing.
 */
package com.torlanix.settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.settings.models.ISettingItem

abstract class SettingBaseAdapter : RecyclerView.Adapter<SettingBaseAdapter.ViewHolder<out ISettingItem>>() {
    abstract class ViewHolder<T : ISettingItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun bind(wrapper: ISettingItem) {}
    }
}
