package com.torlanix.data.bffmodel.cms.attribute.blog

// Attributes of the CMS blog modules (read by Gson; the modules' settings are not read yet).

class BlogAttributesResponse

class BlogBAttributesResponse
