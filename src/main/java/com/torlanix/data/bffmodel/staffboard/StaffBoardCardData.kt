package com.torlanix.data.bffmodel.staffboard

/** A staff styling card that features the sale page. */
data class StaffBoardCardData(val id: String = "", val imageUrl: String = "")
