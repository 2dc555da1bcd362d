/*
 * View holders for the settings list, each showing one SettingItem row. SettingRowViewHolder binds
 * the title and second line and sends a row tap to onClick with the row's type. Each subclass
 * overrides onClick to turn type numbers into calls on OnAdapterItemClickListener. The switch
 * holder passes taps on its switch through the row, so every tap follows the same path.
 */
package com.torlanix.settings.viewholder

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.isVisible
import com.torlanix.R
import com.torlanix.settings.SettingAdapter.OnAdapterItemClickListener
import com.torlanix.settings.SettingBaseAdapter
import com.torlanix.settings.models.ISettingItem
import com.torlanix.settings.models.SettingItem

/** Shows the row's title and second line, and sends a tap on the row to [onClick] for its type. */
abstract class SettingRowViewHolder(
    itemView: View,
    private val listener: OnAdapterItemClickListener?,
) : SettingBaseAdapter.ViewHolder<SettingItem>(itemView) {
    /**
     * Nullable, so a row layout without a title or summary view still binds; the ?. calls then do
     * nothing.
     */
    private val title: TextView? = itemView.findViewById(R.id.setting_item_title)
    private val summary: TextView? = itemView.findViewById(R.id.setting_item_summary)

    override fun bind(wrapper: ISettingItem) {
        val item = wrapper as SettingItem
        title?.text = item.title
        summary?.text = item.summary
        // A null or empty second line hides its view, so the row shows only the title.
        summary?.isVisible = !item.summary.isNullOrEmpty()
        // Set on every bind because holders are reused. A holder made with no listener gets a null
        // listener, which clears one left by an earlier row.
        itemView.setOnClickListener(listener?.let { l -> View.OnClickListener { onClick(l, item.type) } })
    }

    /**
     * Does nothing by default; SectionViewHolder keeps this, so tapping a section header has no
     * effect.
     */
    protected open fun onClick(listener: OnAdapterItemClickListener, type: Int) {}
}

class SectionViewHolder(itemView: View) : SettingRowViewHolder(itemView, null)

class DividerViewHolder(itemView: View) : SettingBaseAdapter.ViewHolder<ISettingItem>(itemView)

/** A switch row; a tap on the row or on the switch reports the row's type. */
open class CheckPreferenceViewHolder(itemView: View, listener: OnAdapterItemClickListener?) : SettingRowViewHolder(itemView, listener) {
    /**
     * Unlike the title and summary, this view is required: a layout without it fails as soon as
     * the holder is made.
     */
    private val check: CompoundButton = itemView.findViewById(R.id.setting_item_check)

    override fun bind(wrapper: ISettingItem) {
        super.bind(wrapper)
        // Set from the item on each bind, so a reused holder shows this row's state and not the
        // last one's.
        check.isChecked = (wrapper as SettingItem).isChecked
        // A tap on the switch is passed to the row, so both taps reach onClick once and report the
        // same type.
        check.setOnClickListener { itemView.performClick() }
    }

    /**
     * Types 1 to 4 each have their own callback, and any other type goes to the type 5 callback;
     * for example, the presenter's push row (type 1) calls onCheckPreferenceType1Click.
     */
    override fun onClick(listener: OnAdapterItemClickListener, type: Int) = when (type) {
        1 -> listener.onCheckPreferenceType1Click()
        2 -> listener.onCheckPreferenceType2Click()
        3 -> listener.onCheckPreferenceType3Click()
        4 -> listener.onCheckPreferenceType4Click()
        else -> listener.onCheckPreferenceType5Click()
    }
}

/**
 * Types 7, 8, 9 and 23 each have their own callback, and any other type falls to
 * onEmailCheckPreferenceType24Click.
 */
class EmailCheckPreferenceViewHolder(itemView: View, listener: OnAdapterItemClickListener?) : CheckPreferenceViewHolder(itemView, listener) {
    override fun onClick(listener: OnAdapterItemClickListener, type: Int) = when (type) {
        7 -> listener.onEmailCheckPreferenceType7Click()
        8 -> listener.onEmailCheckPreferenceType8Click()
        9 -> listener.onEmailCheckPreferenceType9Click()
        23 -> listener.onEmailCheckPreferenceType23Click()
        else -> listener.onEmailCheckPreferenceType24Click()
    }
}

/**
 * Whatever the type, the SMS row reports onSmsPreferenceClick.
 */
class SmsPreferenceViewHolder(itemView: View, listener: OnAdapterItemClickListener?) : CheckPreferenceViewHolder(itemView, listener) {
    override fun onClick(listener: OnAdapterItemClickListener, type: Int) = listener.onSmsPreferenceClick()
}

class FunctionTwoLineViewHolder(itemView: View, listener: OnAdapterItemClickListener?) : SettingRowViewHolder(itemView, listener) {
    /**
     * Types 12 and 13 each have their own callback, and any other type (for example the
     * presenter's 15) goes to onFunctionTwoLineType15Click.
     */
    override fun onClick(listener: OnAdapterItemClickListener, type: Int) = when (type) {
        12 -> listener.onFunctionTwoLineType12Click()
        13 -> listener.onFunctionTwoLineType13Click()
        else -> listener.onFunctionTwoLineType15Click()
    }
}

class FunctionSingleLineViewHolder(itemView: View, listener: OnAdapterItemClickListener?) : SettingRowViewHolder(itemView, listener) {
    /**
     * Types 16 to 19 each have their own callback, and any other type falls to
     * onFunctionSingleLineType22Click.
     */
    override fun onClick(listener: OnAdapterItemClickListener, type: Int) = when (type) {
        16 -> listener.onFunctionSingleLineType16Click()
        17 -> listener.onFunctionSingleLineType17Click()
        18 -> listener.onFunctionSingleLineType18Click()
        19 -> listener.onFunctionSingleLineType19Click()
        else -> listener.onFunctionSingleLineType22Click()
    }
}

class EmailLangViewHolder(itemView: View, listener: OnAdapterItemClickListener?) : SettingRowViewHolder(itemView, listener) {
    /**
     * Every tap reports onEmailLangClick, whatever the row's type.
     */
    override fun onClick(listener: OnAdapterItemClickListener, type: Int) = listener.onEmailLangClick()
}
