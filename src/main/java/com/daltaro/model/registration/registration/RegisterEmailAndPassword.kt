/*
 * Describes the prompt text, colours and fonts of the email-and-password registration screen as a
 * JSON-bound data class. Jackson fills each property from its dotted key. Any key missing from the
 * input keeps its default: Color(), Font() or an empty prompt.
 */
package com.daltaro.model.registration.registration

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.registration.email.EmailPasswordFragment
import java.util.UUID

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
@ComponentHandlerMapping(EmailPasswordFragment::class)
data class RegisterEmailAndPassword(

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

    @field:JsonProperty("color.text.content")
    val colorTextContent: Color = Color(),

    @field:JsonProperty("color.accent.secondary")
    val colorAccentSecondary: Color = Color(),

    @field:JsonProperty("color.text.placeholder")
    val colorTextPlaceholder: Color = Color()
) : Screen(UUID.randomUUID().toString()) {
  companion object {
    /**
     * Java serialization reads this static field as the class's version number.
     */
    const val serialVersionUID = -4834563295994861738L
  }
}
