/*
 * Adds the session fields of the legacy cache to the legacy User; apart from the token, which has
 * a setter, its fields are only filled when cached JSON is read.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The logged-in user as older versions of the app cached it: a legacy user with its session token,
 * linked accounts and registration state. Only read back to be converted to
 * {@link com.daltaro.model.festival.UserLogin}.
 */
@Deprecated
public class UserLogin extends User {

    private static final long serialVersionUID = 8426498709714351717L;

    @JsonProperty("token")
    private String token;

    @JsonProperty("accounts")
    private List<String> accounts;

    /**
     * Stays false when the key is missing, as Jackson never sets this primitive then.
     */
    @JsonProperty("new_user")
    private boolean newUser;

    /**
     * "complete" once registration is finished.
     */
    @JsonProperty("status")
    private String status;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /**
     * Null when the key was absent, and null never equals "complete".
     */
    public String getStatus() {
        return status;
    }
}
