/*
 * Maps GraphQL display-tag fragments, singly or as a list, to core DisplayTagGroup values.
 */
package com.torlanix.data.model.displaytag

import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.graphql.api.fragment.DisplayTag

/**
 * Each null group, text or image URL becomes an empty string.
 */
fun DisplayTag.toDisplayTagGroup() = DisplayTagGroup(group.orEmpty(), text.orEmpty(), imageUrl.orEmpty())

/** A missing list is empty. */
fun List<DisplayTag>?.toDisplayTagGroupList(): List<DisplayTagGroup> = orEmpty().map { it.toDisplayTagGroup() }
