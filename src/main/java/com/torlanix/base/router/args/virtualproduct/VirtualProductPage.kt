package com.torlanix.base.router.args.virtualproduct

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The page a virtual product entry opens (its route argument "targetPage"); [shouldLogin]: only for members. */
@Parcelize
data class VirtualProductPage(val shouldLogin: Boolean) : Parcelable
