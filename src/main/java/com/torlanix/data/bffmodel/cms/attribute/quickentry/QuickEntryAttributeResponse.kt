package com.torlanix.data.bffmodel.cms.attribute.quickentry

// Attributes of the CMS quick-entry module (read by Gson; the module's settings are not read yet).

class QuickEntryAttributeResponse
