package com.torlanix.data.bffmodel.cms.attribute.thirdparty

// Attributes of the CMS third-party modules (read by Gson; the modules' settings are not read yet).

class ThirdPartyAAttributesResponse

class GoogleAdManagerThirdPartyAttributesResponse
