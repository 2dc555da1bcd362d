package com.torlanix.staffboard

import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData

/** Hears a tap on a staff board card. */
fun interface RelatedWorksClickListener {
    fun onClick(data: StaffBoardCardData)
}
