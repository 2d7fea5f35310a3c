/*
 * Holds the prompt and the colour and font settings of the name-entry registration screen. These
 * are bound from the same dotted JSON keys as the email screen, and any missing key falls back to
 * its default.
 */
package com.daltaro.model.registration.registration

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.registration.username.EnterNameFragment
import java.util.UUID

/**
 * Each instance passes a fresh random UUID string to Screen. Data-class equals and hashCode use
 * only these constructor properties, so that id never affects equality.
 */
@ComponentHandlerMapping(EnterNameFragment::class)
data class RegistrationName(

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
     * Unlike the email screen's, this one is private, but it is still generated as a static field.
     */
    private const val serialVersionUID = -1238471833093991757L
  }
}
