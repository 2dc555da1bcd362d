package com.torlanix.ads.google.image

/** Where GoogleAdTimeChecker keeps its daily frequency and times (ms since the epoch). */
interface GoogleAdTimeCheckerInfoDelegate {
    fun getFrequencyPerDay(): Int
    fun setFrequencyPerDay(frequencyPerDay: Int)
    fun getStartTimeMillis(): Long
    fun setStartTimeMillis(startTimeMillis: Long)
    fun getLastAdShowTimeMillis(): Long
    fun setLastAdShowTimeMillis(lastAdShowTimeMillis: Long)
}
