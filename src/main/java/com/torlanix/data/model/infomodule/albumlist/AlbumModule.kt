package com.torlanix.data.model.infomodule.albumlist

/** The shop's album list (info module) as the API sends it. */
class AlbumModule(val data: AlbumModuleData? = null)

class AlbumModuleData(val list: List<AlbumModuleDataList?>? = null)
