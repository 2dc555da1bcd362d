package com.torlanix.data.bffmodel.cms.attribute.catering

// Attributes of the CMS catering reservation modules (read by Gson; the modules' settings are not read yet).

class CateringReservationAttributesResponse

class CateringReservationOrdersAttributesResponse
