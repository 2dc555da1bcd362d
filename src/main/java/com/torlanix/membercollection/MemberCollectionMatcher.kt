package com.torlanix.membercollection

/** A member matches when they belong to any of the target collections. */
object MemberCollectionMatcher {
    @JvmStatic
    fun isMatched(memberCollectionIds: List<String>, targetIds: List<String>): Boolean = memberCollectionIds.any { it in targetIds }
}
