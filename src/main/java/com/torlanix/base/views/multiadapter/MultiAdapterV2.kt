package com.torlanix.base.views.multiadapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose item classes are registered with a view holder class (built from its
 * (View) constructor), a layout and a click listener given the item and its position.
 */
class MultiAdapterV2<T : Any> : RecyclerView.Adapter<MultiViewHolder<T>>() {
    private class Binding<T>(val holder: Class<out MultiViewHolder<T>>, @LayoutRes val layout: Int, val onClick: ((T, Int) -> Unit)?)

    private val types = ArrayList<Class<*>>()
    private val bindings = ArrayList<Binding<T>>()
    private var items: List<T> = emptyList()

    fun register(itemClass: Class<out T>, holderClass: Class<out MultiViewHolder<T>>, @LayoutRes layout: Int, onClick: ((T, Int) -> Unit)? = null) {
        types.add(itemClass)
        bindings.add(Binding(holderClass, layout, onClick))
    }

    /** Shows these items (the list itself, so changes to it show after a notify call). */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<T>?) {
        this.items = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = types.indexOfFirst { it.isInstance(items[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<T> {
        val binding = bindings[viewType]
        val view = LayoutInflater.from(parent.context).inflate(binding.layout, parent, false)
        return binding.holder.getConstructor(android.view.View::class.java).newInstance(view).apply {
            setClickListener { position ->
                if (position != RecyclerView.NO_POSITION) binding.onClick?.invoke(items[position], position)
            }
        }
    }

    override fun onBindViewHolder(holder: MultiViewHolder<T>, position: Int) = holder.bind2(items[position], position)
}
