/*
 * Holds the texts, colours and fonts for the email-and-password login screen, read from JSON
 * through the JsonProperty name on each field, such as "color.text.secondary". Every parameter has
 * a default, so a missing key leaves an empty string, Color() or Font(). Each instance passes a
 * new random UUID string to Screen, and the annotation links the data to EmailPasswordFragment.
 */
package com.daltaro.model.registration.login

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.registration.login.EmailPasswordFragment
import java.util.UUID

/**
 * Screen where the user enters his email and password to log in.
 */
@ComponentHandlerMapping(EmailPasswordFragment::class)
data class LoginEmailAndPassword(
    @field:JsonProperty("color.text.secondary")
    val colorTextSecondary: Color = Color(),
    @field:JsonProperty("font.heading2")
    val fontHeading2: Font = Font(),
    @field:JsonProperty("prompt")
    val prompt: String = "",
    @field:JsonProperty("color.text")
    val colorText: Color = Color(),
    @field:JsonProperty("font.heading1")
    val fontHeading1: Font = Font(),
    @field:JsonProperty("font.label1")
    val fontLabel1: Font = Font(),
    @field:JsonProperty("font.paragraph")
    val fontParagraph: Font = Font(),
    @field:JsonProperty("color.text.content")
    val colorTextContent: Color = Color(),
    @field:JsonProperty("color.accent.secondary")
    val colorAccentSecondary: Color = Color(),
    @field:JsonProperty("color.text.placeholder")
    val colorTextPlaceholder: Color = Color()
) : Screen(UUID.randomUUID().toString()) {
    companion object {
        /**
         * As a const in the companion, this value compiles to a static field of the class, which
         * is where Java serialization looks for the version id.
         */
        const val serialVersionUID: Long = 1423936982679497444L
    }
}
