package com.torlanix.data.model.infomodule.videolist

/** The shop's video list (info module) as the API sends it. */
class VideoModule(val data: VideoModuleData? = null)

class VideoModuleData(val list: List<VideoModuleDataList?>? = null)
