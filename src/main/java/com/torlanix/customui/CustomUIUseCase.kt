package com.torlanix.customui

/** Custom UI: updated at launch; its landing page carries the title, subtitle and image shown. */
class CustomUIUseCase(private val repo: CustomUIRepo) {
    suspend fun update() = repo.fetchAndSave()

    private fun landingPage(name: String): String? =
        repo.getSaved()?.getAsJsonObject("LandingPage")?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    fun getPageTitle(): String? = landingPage("Title")

    fun getPageSubtitle(): String? = landingPage("Subtitle")

    fun getPageImageUrl(): String? = landingPage("ImageUrl")
}
