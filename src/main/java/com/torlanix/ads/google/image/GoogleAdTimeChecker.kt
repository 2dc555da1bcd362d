/*
 * Decides whether a time-limited ad may be shown, using a one-day window whose start time, last
 * show time and daily frequency are kept by the delegate. shouldShowAd reads those values and
 * splits the window into equal slots. recordAdShown writes back the show time and moves the window
 * forward once it has expired. Callers should call recordAdShown after each display so that the
 * current slot counts as used.
 */
package com.torlanix.ads.google.image

// 一天的毫秒數
private const val timeInterval = 24 * 60 * 60 * 1000

class GoogleAdTimeChecker(val infoDelegate: GoogleAdTimeCheckerInfoDelegate) {

    fun shouldShowAd(): Boolean {
        val frequencyPerDay = infoDelegate.getFrequencyPerDay()
        val currentTimeMillis = System.currentTimeMillis()
        val timeCount = currentTimeMillis - infoDelegate.getStartTimeMillis()
        // Once more than a day has passed since the window start, the answer is true on every call
        // until recordAdShown starts a new window.
        if (timeCount > timeInterval) {
            return true
        }
        // 將一天依每日次數切成數個時段，找出當前時間所在的時段
        // 若該時段內尚未顯示過廣告 (lastAdShowTimeMillis < time)，代表需展示一次廣告
        val startTimeMillis = infoDelegate.getStartTimeMillis()
        // A frequency of zero or less skips the slot search and returns false inside the window.
        // Example: 4 per day gives slots of 21,600,000 ms; at start + 7 h the loop stops in the
        // slot ending at start + 12 h, and the ad shows only if the last show was before start + 6
        // h.
        if (frequencyPerDay > 0) {
            val timeIntervalPerFrequency = timeInterval / frequencyPerDay

            val lastAdShowTimeMillis = infoDelegate.getLastAdShowTimeMillis()
            var time = startTimeMillis
            while (time < startTimeMillis + timeInterval) {
                val interval = time + timeIntervalPerFrequency
                if (currentTimeMillis <= interval) {
                    return lastAdShowTimeMillis < time
                }
                time = interval
            }
        }
        return false
    }

    fun setFrequencyPerDay(frequencyPerDay: Int) {
        infoDelegate.setFrequencyPerDay(frequencyPerDay)
    }

    fun recordAdShown() {
        val currentTimeMillis = System.currentTimeMillis()
        val timeCount = currentTimeMillis - infoDelegate.getStartTimeMillis()
        // The window restarts at the current time only after it has expired. Because
        // lastAdShowTimeMillis is then set to the same instant, the first slot of the new window
        // compares equal, and shouldShowAd returns false until the next slot.
        if (timeCount > timeInterval) {
            infoDelegate.setStartTimeMillis(currentTimeMillis)
        }
        infoDelegate.setLastAdShowTimeMillis(currentTimeMillis)
    }
}
