package com.torlanix.customui

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.torlanix.data.model.customui.CustomUIPageAttribute
import com.torlanix.data.model.customui.CustomUIPageDataWrapper
import com.torlanix.data.model.customui.screen.page.section.CustomUIBarIconData
import com.torlanix.data.model.customui.type.CustomUILayoutType

/**
 * Custom UI: updated at launch; its landing page carries the title, subtitle and image shown, and
 * its bottom bar the tabs.
 */
class CustomUIUseCase(private val repo: CustomUIRepo) {
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()

    suspend fun update() = repo.fetchAndSave()

    private fun landingPage(name: String): String? =
        repo.getSaved()?.getAsJsonObject("LandingPage")?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    fun getPageTitle(): String? = landingPage("Title")

    fun getPageSubtitle(): String? = landingPage("Subtitle")

    fun getPageImageUrl(): String? = landingPage("ImageUrl")

    /** The saved bottom bar, or null before the custom UI was fetched or when the shop has none. */
    fun getBottomBarPage(): CustomUIPageDataWrapper? {
        val page = repo.getSaved()?.getAsJsonObject("BottomBar") ?: return null
        return CustomUIPageDataWrapper(
            layoutType = gson.fromJson(page["LayoutType"], CustomUILayoutType::class.java) ?: CustomUILayoutType.BottomBar,
            pageAttribute = gson.fromJson(page["PageAttribute"], CustomUIPageAttribute::class.java),
            sections = page.getAsJsonArray("Sections")?.map { gson.fromJson(it, CustomUIBarIconData::class.java) }.orEmpty(),
        )
    }
}
