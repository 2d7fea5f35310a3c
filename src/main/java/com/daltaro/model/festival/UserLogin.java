/*
 * Login model that adds session state to the festival User; every field has both a getter and a
 * setter, so code can build one by hand as well as read it from JSON.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The logged-in user: the user's profile plus the session token that signs every request, the
 * linked sign-in accounts, and whether the account is new and its registration complete.
 */
public class UserLogin extends User
{
    private static final long serialVersionUID = -967235547214439674L;

    @JsonProperty("token")
    private String token;

    /**
     * Null, not empty, when the key is absent.
     */
    @JsonProperty("accounts")
    private List<String> accounts;

    @JsonProperty("new_user")
    private boolean newUser;

    /**
     * A plain boolean here, where the legacy model kept a status string; a missing key reads as
     * false, that is, not complete.
     */
    @JsonProperty("complete")
    private boolean complete;

    public UserLogin()
    {
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public List<String> getAccounts()
    {
        return accounts;
    }

    public void setAccounts(List<String> accounts)
    {
        this.accounts = accounts;
    }

    public boolean isNewUser()
    {
        return newUser;
    }

    public void setNewUser(boolean newUser)
    {
        this.newUser = newUser;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }
}
