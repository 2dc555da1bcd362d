package com.torlanix.data.model.memberzone

/** The member display settings answer. Also cached as JSON by MemberZoneDataSaver. */
class VIPMemberDisplaySettings(
    private val ReturnCode: String? = null,
    private val Message: String? = null,
    private val Data: VIPMemberDisplaySettingsData? = null,
) {
    val returnCode get() = ReturnCode
    val message get() = Message
    val data: VIPMemberDisplaySettingsData get() = Data ?: VIPMemberDisplaySettingsData()
}
