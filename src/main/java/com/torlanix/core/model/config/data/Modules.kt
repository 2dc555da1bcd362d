package com.torlanix.core.model.config.data

/** The shop's optional modules, named as in the main config's "modules". */
enum class Modules {
    ECoupon, Article, Album, Video, FacebookPage, LocationWizard, LocationMember, Referee, MemberModule, OfficialShopUrl
}
