package com.torlanix.base.views.custom

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The app's bottom sheets (filters, SKU choice) build on this. */
open class NyBottomSheetDialogFragment : BottomSheetDialogFragment()
