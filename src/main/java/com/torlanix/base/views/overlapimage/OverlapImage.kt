package com.torlanix.base.views.overlapimage

/** One picture of an image pager; [imageUrl] is scheme-less ("//host/path"). */
class OverlapImage(val imageUrl: String)
