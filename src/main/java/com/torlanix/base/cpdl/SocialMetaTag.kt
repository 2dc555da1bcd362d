package com.torlanix.base.cpdl

/** What a share link's preview shows: a description, an image URL and a title. */
data class SocialMetaTag(val description: String?, val imageUrl: String?, val title: String?)
