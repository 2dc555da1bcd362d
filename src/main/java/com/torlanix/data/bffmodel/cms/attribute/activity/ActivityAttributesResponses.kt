package com.torlanix.data.bffmodel.cms.attribute.activity

// Attributes of the CMS activity modules (read by Gson; the modules' settings are not read yet).

class ActivityAAttributesResponse

class ActivityBAttributesResponse
