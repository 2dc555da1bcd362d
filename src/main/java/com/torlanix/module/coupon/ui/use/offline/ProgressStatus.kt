package com.torlanix.module.coupon.ui.use.offline

/** Whether a load is running. */
enum class ProgressStatus { Loading, FinishLoading }
