package com.torlanix.data.bffmodel.cms.attribute.board

// The CMS board module's attributes and entries (read by Gson; their fields are not read yet).

class BoardAAttributesDTO

class BoardDataDTO
