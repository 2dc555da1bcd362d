package com.torlanix.data.bffmodel.cms.attribute.search

// Attributes of the CMS search module (read by Gson; the module's settings are not read yet).

class SearchAttributeResponse
