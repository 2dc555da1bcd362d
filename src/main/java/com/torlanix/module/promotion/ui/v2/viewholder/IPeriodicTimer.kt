package com.torlanix.module.promotion.ui.v2.viewholder

/** A row that redraws itself every second (a countdown). */
interface IPeriodicTimer {
    fun onTick()
}
