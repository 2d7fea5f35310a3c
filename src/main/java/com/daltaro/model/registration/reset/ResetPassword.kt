/*
 * Holds a password-reset screen's prompt text, two colors and two fonts under literal flat JSON
 * keys such as "color.text.content", not nested objects; every property has a default, so an
 * absent key yields an empty prompt or a default Color or Font.
 */
package com.daltaro.model.registration.reset

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Color
import com.daltaro.model.ComponentHandlerMapping
import com.daltaro.model.Font
import com.daltaro.model.Screen
import com.daltaro.registration.changepassword.ChangePasswordFragment
import java.util.UUID

/**
 * Every construction, copy() included, hands Screen a new random UUID string.
 */
@ComponentHandlerMapping(ChangePasswordFragment::class)
data class ResetPassword(
    @JsonProperty("prompt") val prompt: String = "",
    @JsonProperty("color.text.content") val colorTextContent: Color = Color(),
    @JsonProperty("color.text.placeholder") val colorTextPlaceholder: Color = Color(),
    @JsonProperty("font.heading1") val fontHeading1: Font = Font(),
    @JsonProperty("font.label1") val fontLabel1: Font = Font()
) : Screen(UUID.randomUUID().toString()) {

    companion object {
        private const val serialVersionUID = -4167653104980308518L
    }
}
