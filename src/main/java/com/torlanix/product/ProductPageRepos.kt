package com.torlanix.product

import android.content.Context

/** Recommendation block A of the product page (its source is the shop's recommendation service). */
class ProductPageRecommendARepo(private val context: Context)

/** Recommendation block B of the product page. */
class ProductPageRecommendBRepo(private val context: Context)

/** The size charts of sale pages. */
class ProductSpecChartRepo
