/*
 * Carries the prompts, success messages, colours and fonts for the profile picture screen, read
 * from JSON through the JsonProperty key on each field. Because every key may be absent, Kotlin
 * also generates a no-argument constructor. Data-class equality compares only these properties and
 * not the random UUID string that each instance gives Screen.
 */
package com.daltaro.model.registration.registration

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.registration.profilepicture.ProfilePictureFragment
import java.util.UUID

/** Screen where the user can choose his profile picture */
@ComponentHandlerMapping(ProfilePictureFragment::class)
data class ProfilePicture(
    @field:JsonProperty("screenPrompt")
    val screenPrompt: String = "",
    @field:JsonProperty("screenSuccessMessage")
    val screenSuccessMessage: String = "",
    @field:JsonProperty("font.heading1")
    val fontHeading1: Font = Font(),
    @field:JsonProperty("color.text.content")
    val colorTextContent: Color = Color(),
    @field:JsonProperty("color.accent")
    val colorAccent: Color = Color(),
    @field:JsonProperty("font.button1")
    val fontButton1: Font = Font(),
    @field:JsonProperty("buttonPrompt")
    val buttonPrompt: String = "",
    @field:JsonProperty("buttonSuccessMessage")
    val buttonSuccessMessage: String = "",
    @field:JsonProperty("color.link")
    val colorLink: Color = Color()
) : Screen(UUID.randomUUID().toString()) {
    companion object {
        /**
         * This one is private, unlike the login screen's public one, but as a const it still
         * becomes a static field of the class.
         */
        private const val serialVersionUID: Long = -498357348228263441L
    }
}
