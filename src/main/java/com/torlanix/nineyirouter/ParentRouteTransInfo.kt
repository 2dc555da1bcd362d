package com.torlanix.nineyirouter

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The route ([upperKey]) that hosts a fragment route, with the arguments passed to that host. */
@Parcelize
data class ParentRouteTransInfo(val upperKey: String, val args: Bundle = Bundle()) : Parcelable
