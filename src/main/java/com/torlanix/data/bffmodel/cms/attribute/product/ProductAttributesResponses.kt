package com.torlanix.data.bffmodel.cms.attribute.product

// Attributes of the CMS product modules (read by Gson; the modules' settings are not read yet).

class ProductAttributesResponse

class BuyAgainProductAAttributesResponse
