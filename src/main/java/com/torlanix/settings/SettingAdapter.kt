/*
 * Shows a list of setting items in a RecyclerView, choosing a layout and view holder for each item
 * from its numeric type. getItemViewType reports each item's type, onCreateViewHolder maps that
 * number to a holder class (several types share one class), and onBindViewHolder passes the item
 * at that position to the holder's bind. The click listener is handed to holders only when they
 * are created, so setListener must run before the list is first laid out. setItems replaces the
 * backing list in place.
 */
package com.torlanix.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlanix.R
import com.torlanix.settings.models.ISettingItem
import com.torlanix.settings.viewholder.CheckPreferenceViewHolder
import com.torlanix.settings.viewholder.DividerViewHolder
import com.torlanix.settings.viewholder.EmailCheckPreferenceViewHolder
import com.torlanix.settings.viewholder.EmailLangViewHolder
import com.torlanix.settings.viewholder.FunctionSingleLineViewHolder
import com.torlanix.settings.viewholder.FunctionTwoLineViewHolder
import com.torlanix.settings.viewholder.SectionViewHolder
import com.torlanix.settings.viewholder.SmsPreferenceViewHolder

class SettingAdapter : SettingBaseAdapter() {
    /**
     * Captured by each holder at creation time, so changing it later does not reach holders that
     * already exist.
     */
    private var listener: OnAdapterItemClickListener? = null
    /**
     * Positions index straight into this list, so the item count, view types and binding all
     * depend on its current contents.
     */
    val items: MutableList<ISettingItem> = ArrayList()

    override fun onBindViewHolder(holder: ViewHolder<out ISettingItem>, position: Int) {
        // The holder gets the general item type, so each holder's bind must handle an item of its
        // own type.
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<out ISettingItem> {
        val inflater = LayoutInflater.from(parent.context)
        val itemView: View
        // viewType is the value returned by ISettingItem.type
        return when (viewType) {
            // Section holders take no listener, so types 0, 6 and 11 render without click
            // handling.
            0, 6, 11 -> {
                itemView = inflater.inflate(R.layout.setting_item_section, parent, false)
                SectionViewHolder(itemView)
            }

            // Types 1 to 5 and types 7, 8, 9, 23 and 24 inflate the same checkbox layout but use
            // different holder classes.
            1, 2, 3, 4, 5 -> {
                itemView = inflater.inflate(R.layout.setting_item_checkbox_preference, parent, false)
                CheckPreferenceViewHolder(itemView, listener)
            }

            7, 8, 9, 23, 24 -> {
                itemView = inflater.inflate(R.layout.setting_item_checkbox_preference, parent, false)
                EmailCheckPreferenceViewHolder(itemView, listener)
            }

            10 -> {
                itemView = inflater.inflate(R.layout.setting_item_divider, parent, false)
                DividerViewHolder(itemView)
            }

            12, 13, 15 -> {
                itemView = inflater.inflate(R.layout.setting_item_function_two_line, parent, false)
                FunctionTwoLineViewHolder(itemView, listener)
            }

            // Type 14 reuses the two-line layout but gets a null listener, which matches the
            // listener interface having no type 14 callback.
            14 -> {
                itemView = inflater.inflate(R.layout.setting_item_function_two_line, parent, false)
                FunctionTwoLineViewHolder(itemView, null)
            }

            16, 17, 18, 19, 22 -> {
                itemView = inflater.inflate(R.layout.setting_item_function_single_line, parent, false)
                FunctionSingleLineViewHolder(itemView, listener)
            }

            20 -> {
                itemView = inflater.inflate(R.layout.setting_item_checkbox_preference, parent, false)
                SmsPreferenceViewHolder(itemView, listener)
            }

            21 -> {
                itemView = inflater.inflate(R.layout.setting_item_email_lang, parent, false)
                EmailLangViewHolder(itemView, listener)
            }

            else -> {
                // Any unlisted type, for example 25 or -1, falls back to a divider instead of
                // failing.
                itemView = inflater.inflate(R.layout.setting_item_divider, parent, false)
                DividerViewHolder(itemView)
            }
        }
    }

    fun setItems(items: List<ISettingItem>) {
        // Because the list is cleared first, passing this adapter's own items list leaves it
        // empty.
        this.items.clear()
        this.items.addAll(items)
    }

    fun setListener(listener: OnAdapterItemClickListener?) {
        this.listener = listener
    }

    /**
     * There are 20 callbacks, one for each clickable type; types 0, 6, 10, 11 and 14 have none.
     */
    interface OnAdapterItemClickListener {

        fun onCheckPreferenceType1Click()

        fun onCheckPreferenceType2Click()

        fun onCheckPreferenceType3Click()

        fun onCheckPreferenceType4Click()

        fun onCheckPreferenceType5Click()

        fun onEmailCheckPreferenceType7Click()

        fun onEmailCheckPreferenceType8Click()

        fun onEmailCheckPreferenceType9Click()

        fun onFunctionTwoLineType12Click()

        fun onFunctionTwoLineType13Click()

        fun onFunctionTwoLineType15Click()

        fun onFunctionSingleLineType16Click()

        fun onFunctionSingleLineType17Click()

        fun onFunctionSingleLineType18Click()

        fun onFunctionSingleLineType19Click()

        fun onSmsPreferenceClick()

        fun onEmailLangClick()

        fun onFunctionSingleLineType22Click()

        fun onEmailCheckPreferenceType23Click()

        fun onEmailCheckPreferenceType24Click()
    }
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // This value becomes the viewType that onCreateViewHolder switches on.
        return items[position].type
    }
}
