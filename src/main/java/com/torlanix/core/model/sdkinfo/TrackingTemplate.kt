package com.torlanix.core.model.sdkinfo

/** The Adobe tracking templates the app knows. */
enum class TrackingTemplate {
    MUJI,
}
