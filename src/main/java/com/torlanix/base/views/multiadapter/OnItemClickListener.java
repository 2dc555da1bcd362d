package com.torlanix.base.views.multiadapter;

/** Hears a click on a list row: the row's item and its position. */
public interface OnItemClickListener<T> {
    void onItemClick(T data, int position);
}
