/*
 * Builds the body of the login call. The constructor is the only way to set the fields, and
 * Jackson writes username before password, leaving out either one that is null.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The body of the login request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "username",
        "password"
})
public class LoginDetails {

    @JsonProperty("username")
    private String username;
    @JsonProperty("password")
    private String password;

    public LoginDetails(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
