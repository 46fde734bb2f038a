/*
 * Holds token response values in public snake_case fields that are read directly, with no
 * accessors or logic.
 */
package com.solvidor.vbs.account.network.login;

public class Oauth2GetLegacyTokensResponse {
    public String account_id;
    public String azp;
    public String sub;
    public String aud;
    public String legacy_access_token;
    public String legacy_refresh_token;
}
