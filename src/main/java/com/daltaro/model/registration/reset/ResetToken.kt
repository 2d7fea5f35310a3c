/*
 * Holds the reset-token screen's prompt, heading and label fonts, and content and placeholder
 * colors under literal dotted JSON keys rather than nested objects; any absent key falls back to
 * its default.
 */
package com.daltaro.model.registration.reset

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.registration.resettoken.ResetTokenFragment
import java.util.UUID

/**
 * A fresh random UUID string reaches Screen each time an instance is constructed.
 */
@ComponentHandlerMapping(ResetTokenFragment::class)
data class ResetToken(
    @JsonProperty("prompt") val prompt: String = "",
    @JsonProperty("font.heading1") val fontHeading1: Font = Font(),
    @JsonProperty("color.text.content") val colorTextContent: Color = Color(),
    @JsonProperty("font.label1") val fontLabel1: Font = Font(),
    @JsonProperty("color.text.placeholder") val colorTextPlaceholder: Color = Color()
) : Screen(UUID.randomUUID().toString()) {

    companion object {
        private const val serialVersionUID = -6005847242551825308L
    }
}
