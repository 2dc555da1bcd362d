package com.torlanix.core.shared.preferences

import android.content.SharedPreferences

/** The kind of a preference value, for moving it between preference files. */
enum class SharedPreferenceType { String, Int }

/** One preference to move: its [key] and its [type]. */
data class SharedPreferenceDataType(val key: kotlin.String, val type: SharedPreferenceType)

/** Moves listed values from one preference file into another once (e.g. plain into encrypted). */
object SharedPreferenceMoveUtils {
    private const val MOVED = "com.torlanix.prefs.moved"

    fun hasMoved(prefs: SharedPreferences): Boolean = prefs.getBoolean(MOVED, false)

    /** Copies each listed value that [srcSharedPreferences] holds, removes it there, and marks [dstSharedPreferences] as moved. */
    fun move(dstSharedPreferences: SharedPreferences, srcSharedPreferences: SharedPreferences, typeList: List<SharedPreferenceDataType>) {
        val dst = dstSharedPreferences.edit()
        val src = srcSharedPreferences.edit()
        typeList.filter { srcSharedPreferences.contains(it.key) }.forEach {
            when (it.type) {
                SharedPreferenceType.String -> dst.putString(it.key, srcSharedPreferences.getString(it.key, null))
                SharedPreferenceType.Int -> dst.putInt(it.key, srcSharedPreferences.getInt(it.key, 0))
            }
            src.remove(it.key)
        }
        dst.putBoolean(MOVED, true).commit()
        src.commit()
    }
}
