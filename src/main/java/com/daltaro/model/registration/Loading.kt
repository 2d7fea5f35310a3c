/*
 * Describes a loading screen with a prompt, a heading font and a text color, each defaulting to an
 * empty value, and a random Screen id.
 */
package com.daltaro.model.registration

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.Font
import com.daltaro.model.Screen
import java.util.UUID

data class Loading(
        @JsonProperty("prompt") val prompt: String = "",

        @JsonProperty("font.heading1") val fontHeading1: Font = Font(),

        @JsonProperty("color.text") val colorText: Color = Color()
) : Screen(UUID.randomUUID().toString()) {

    companion object {
        private const val serialVersionUID = -3312703596142158538L
    }
}
