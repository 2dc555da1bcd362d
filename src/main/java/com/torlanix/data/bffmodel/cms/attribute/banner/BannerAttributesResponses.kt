package com.torlanix.data.bffmodel.cms.attribute.banner

// Attributes of the CMS banner modules A-F (read by Gson; the modules' settings are not read yet).

class BannerAttributesResponse

class BannerBAttributesResponse

class BannerCAttributesResponse

class BannerDAttributesResponse

class BannerEAttributesResponse

class BannerFAttributesResponse
