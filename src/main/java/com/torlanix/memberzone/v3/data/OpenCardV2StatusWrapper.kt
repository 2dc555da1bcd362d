package com.torlanix.memberzone.v3.data

/** The open-card (v2) present status cached as JSON by MemberZoneDataSaver; no field of it is read yet. */
class OpenCardV2StatusWrapper
