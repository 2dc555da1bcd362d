package com.torlanix.data.model.notify

import com.torlanix.data.model.apiresponse.ReturnCode

/** The device's push profile: one switch per kind of push message. */
class NotifyProfileReturnCode(val Data: NotifyProfile) : ReturnCode()

class NotifyProfile(val deviceId: String, val APPPushProfileList: List<AppPushProfile>)

class AppPushProfile(val type: String, var switchValue: Boolean)
