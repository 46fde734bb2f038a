package com.solvidor.vbs.account.network.login;

/**
 * Token response of the authenticate and refresh-token calls; field names match the snake_case
 * keys.
 */
public class UCaaSAuthResponse {
    private String access_token;
    private String refresh_token;
    private String expires_in;

    public UCaaSAuthResponse(String accessToken, String refreshToken) {
        this.access_token = accessToken;
        this.refresh_token = refreshToken;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    /** Seconds, as the server sent it. */
    public String getExpiresIn() {
        return expires_in;
    }
}
