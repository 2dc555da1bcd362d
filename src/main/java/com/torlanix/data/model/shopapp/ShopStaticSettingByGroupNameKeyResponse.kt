package com.torlanix.data.model.shopapp

/** One static setting of the shop, looked up by group and key; data is null when it is not set. */
data class ShopStaticSettingByGroupNameKeyResponse(val data: ShopStaticSetting?)

data class ShopStaticSetting(val groupName: String?, val key: String?, val value: String?)
