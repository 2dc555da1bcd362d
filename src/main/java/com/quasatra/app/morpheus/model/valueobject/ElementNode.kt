package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The styles one mode of an element adds, by style id (of the template's style map), in order. */
@Serializable
data class NodeModeModifier(val style: List<String>? = null)

/**
 * One node of a component template's content: the element it draws (elementType, e.g. "Box",
 * "Text"), its style id, the styles its modes add, and where its children come from.
 */
@Serializable
sealed class ElementNode {
    abstract val elementType: String
    abstract val style: String?
    abstract val modeModifier: Map<String, NodeModeModifier>?
}

/** An element without children (text, image, icon, video). */
@Serializable
@SerialName("Leaf")
data class DCLeafNode(
    override val elementType: String,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

/** An element with one child, the element id content. */
@Serializable
@SerialName("Single")
data class SingleNode(
    override val elementType: String,
    val content: String,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

/** An element repeating the template element content once per entry of its mapped list. */
@Serializable
@SerialName("Duplicate")
data class DuplicateNode(
    override val elementType: String,
    val content: String,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

/** An element with a fixed list of different children, by element id. */
@Serializable
@SerialName("Distinct")
data class DistinctNode(
    override val elementType: String,
    val content: List<String>,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

/** The slots of a carousel or scroll box: the items element and the optional previous/next buttons. */
@Serializable
data class SlotContent(val items: String, val prevItems: String? = null, val nextItems: String? = null)

@Serializable
@SerialName("CarouselSlot")
data class CarouselSlotNode(
    override val elementType: String,
    val content: SlotContent,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

@Serializable
@SerialName("ScrollBoxSlot")
data class ScrollBoxSlotNode(
    override val elementType: String,
    val content: SlotContent,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

/** The slots of a tab layout: the tab bar element and the tab section element. */
@Serializable
data class TabLayoutSlotContent(val tabBar: String? = null, val tabSection: String? = null)

@Serializable
@SerialName("TabLayoutSlot")
data class TabLayoutSlotNode(
    override val elementType: String,
    val content: TabLayoutSlotContent,
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()

/** A nested component, by its id in the page's dependencies. */
@Serializable
@SerialName("Component")
data class ComponentNode(
    val componentId: String,
    override val elementType: String = "Component",
    override val style: String? = null,
    override val modeModifier: Map<String, NodeModeModifier>? = null,
) : ElementNode()
