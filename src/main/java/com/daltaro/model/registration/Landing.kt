/*
 * Holds the theme for a landing screen: a logo, prompt strings and several colors and fonts, each
 * read from a dotted JSON key such as "font.heading1". Every property has a default, so a missing
 * key gives an empty value. Each instance passes a fresh random UUID string to Screen. Kotlin
 * data-class equality ignores that id, because it is not a constructor property.
 */
package com.daltaro.model.registration

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.model.TemplateImage
import com.daltaro.registration.landing.LandingFragment
import java.util.UUID

/**
 * Binds this model to LandingFragment through ComponentHandlerMapping.
 */
@ComponentHandlerMapping(LandingFragment::class)
data class Landing(
        @field:JsonProperty("logo") val logo: TemplateImage = TemplateImage(),

        @field:JsonProperty("color.text.secondary") val colorTextSecondary: Color = Color(),

        @field:JsonProperty("font.heading2") val fontHeading2: Font = Font(),

        @field:JsonProperty("prompts") val prompts: List<String> = arrayListOf(),

        @field:JsonProperty("color.text") val colorText: Color = Color(),

        @field:JsonProperty("font.heading1") val fontHeading1: Font = Font(),

        @field:JsonProperty("color.accent") val colorAccent: Color = Color(),

        @field:JsonProperty("color.accent.secondary") val colorAccentSecondary: Color = Color(),

        @field:JsonProperty("color.text.content") val colorTextContent: Color = Color(),

        @field:JsonProperty("font.paragraph") val fontParagraph: Font = Font(),

        @field:JsonProperty("color.link") val colorLink: Color = Color()

) : Screen(UUID.randomUUID().toString()) {

    companion object {
        /**
         * For Java serialization, a fixed id means that adding fields does not by itself change
         * the stream version.
         */
        private const val serialVersionUID = 9078554756256514428L
    }
}
