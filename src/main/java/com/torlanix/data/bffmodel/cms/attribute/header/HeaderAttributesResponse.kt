package com.torlanix.data.bffmodel.cms.attribute.header

// Attributes of the CMS header modules A and B (read by Gson; the modules' settings are not read yet).

class HeaderAttributesResponse
