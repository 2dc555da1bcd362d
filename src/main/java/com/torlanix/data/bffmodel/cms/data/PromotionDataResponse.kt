package com.torlanix.data.bffmodel.cms.data

/** One promotion entry of a CMS activity module (ActivityB), read by Gson. */
class PromotionDataResponse
