/*
 * Gathers the whole sign-in flow into one Component: ordered registration and login screen lists,
 * plus landing, reset-token, change-password and loading screens and a background. JSON keys such
 * as "registrationScreens" map onto shorter property names.
 */
package com.daltaro.model.registration

import com.fasterxml.jackson.annotation.JsonProperty
import com.daltaro.model.Background
import com.daltaro.model.Component
import com.daltaro.model.Screen
import com.daltaro.model.registration.reset.ResetPassword
import com.daltaro.model.registration.reset.ResetToken
import java.util.Arrays

/**
 * The defaults give "email" as the sole sign-in option and a solid color background. signInOptions
 * and background have no annotation, so their property names act as JSON keys. landing is the only
 * var.
 */
data class LoginAndRegistration(
        val signInOptions: List<String> = Arrays.asList("email"),

        @field:JsonProperty("registrationScreens") val registration: List<Screen> = arrayListOf(),
        @field:JsonProperty("loginScreens") val login: List<Screen> = arrayListOf(),
        @field:JsonProperty("landingScreen") var landing: Landing = Landing(),
        @field:JsonProperty("resetTokenScreen") val resetToken: ResetToken = ResetToken(),
        @field:JsonProperty("changePasswordScreen") val resetPassword: ResetPassword = ResetPassword(),
        @field:JsonProperty("loadingScreen") val loading: Loading = Loading(),
        val background: Background = Background.SolidColorBackground()
) : Component() {
    companion object {
        private const val serialVersionUID = -4032293357620397119L
    }
}
