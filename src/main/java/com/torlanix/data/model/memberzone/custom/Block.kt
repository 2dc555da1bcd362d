/*
 * Holds one Gson-deserialized block of the member zone layout and turns its loose fields into
 * typed views. The raw componentType string is resolved against BlockType, and the free-form
 * attributes map is read key by key. The style attribute becomes a MemberCardStyle only for a
 * member card block, and visibility needs both flags to be set.
 */
package com.torlanix.data.model.memberzone.custom

import com.google.gson.annotations.SerializedName

data class Block(
    @SerializedName("componentType")
    val componentType: String?,
    val id: String?,
    val index: Long?,
    val display: Boolean?,
    val enabled: Boolean?,
    val attributes: Map<String, Any>?,
    @SerializedName("contents")
    val items: List<Item>?,
    val imageUrl: List<String>? = null,
) {
    /**
     * This is recomputed on every read from componentType and the full BlockType.entries list, so
     * it is never cached.
     */
    val type: BlockType?
        get() {
            return ComponentType.from(componentType, BlockType.entries)
        }

    /**
     * Each attribute getter yields null when its key is absent or its value is not a String.
     */
    val title: String?
        get() = attributes?.get("title") as? String

    val cardStyle: MemberCardStyle?
        get() {
            return if (isMemberCardBlock) {
                // A missing or unknown style, such as "premium", falls to UNDEFINED, while blocks
                // of any other type get null.
                when (attributes?.get("style")) {
                    "basic" -> MemberCardStyle.BASIC
                    "advance" -> MemberCardStyle.ADVANCE
                    else -> MemberCardStyle.UNDEFINED
                }
            } else {
                null
            }
        }

    val imageGroupKey: String?
        get() = attributes?.get("imageGroupKey") as? String

    val descriptionColor: String?
        get() = attributes?.get("descriptionColor") as? String

    val fontColor: String?
        get() = attributes?.get("fontColor") as? String

    val description: String?
        get() = attributes?.get("description") as? String

    val bindingButtonColor: String?
        get() = attributes?.get("bindingButtonColor") as? String

    val bgColor: String?
        get() = attributes?.get("bgColor") as? String

    val url: String?
        get() = attributes?.get("url") as? String

    val titleColor: String?
        get() = attributes?.get("titleColor") as? String

    /**
     * A null flag counts as false, so enabled = true with display = null hides the block.
     */
    val isShow: Boolean
        get() = (enabled == true) && (display == true)

    private val isMemberCardBlock: Boolean
        get() = (type == BlockType.VipMemberCardBlock)

    companion object {
        const val BASIC = "basic"
        const val ADVANCE = "advance"
        const val STYLE = "style"
    }
}
