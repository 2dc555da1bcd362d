package com.quasatra.app.morpheus.model.aggregate

import kotlinx.serialization.Serializable

/** An area of a page: the components it shows, in order, and the key of its style in the page's style map. */
@Serializable
data class Area(
    val id: String = "",
    val component: List<String>? = null,
    val style: String? = null,
)

/** How many equal parts a mesh is split into along one axis. */
@Serializable
data class MeshDivision(val division: Int = 0)

/** A page laid out as a mesh: its areas in drawing order, filling columns × rows equal cells. */
@Serializable
data class MeshArea(
    val order: List<String> = emptyList(),
    val col: MeshDivision? = null,
    val row: MeshDivision? = null,
)
