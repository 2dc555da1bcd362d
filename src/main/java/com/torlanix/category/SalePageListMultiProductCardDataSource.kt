package com.torlanix.category

import com.torlanix.productcard.repo.DefaultProductCardDataSource

/** The sale pages of a category list (its pages and recommendation blocks), shared by its presenter and card view model. */
class SalePageListMultiProductCardDataSource : DefaultProductCardDataSource()
