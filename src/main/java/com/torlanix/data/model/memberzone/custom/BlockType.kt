package com.torlanix.data.model.memberzone.custom

/** The member-zone blocks the shop can lay out; each value is the serialized componentType. */
enum class BlockType(override val value: String) : ComponentType {
    VipMemberCardBlock("vipMemberCardBlock"),
    LineBindingHintBlock("lineBindingHintBlock"),
    GridBlock("gridBlock"),
}

/** The member card block's style. */
enum class MemberCardStyle { BASIC, ADVANCE, UNDEFINED }

/** One entry of a block (a grid item), read from "contents". */
data class Item(
    val componentType: String?,
    val attributes: Map<String, Any>?,
) {
    val type: GridItemType? get() = ComponentType.from(componentType, GridItemType.entries)
}
