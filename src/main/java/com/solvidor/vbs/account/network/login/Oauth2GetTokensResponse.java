/*
 * Holds the fields of a token response, with the expiry kept as text and converted to an int only
 * when asked for.
 */
package com.solvidor.vbs.account.network.login;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class Oauth2GetTokensResponse {
  public String access_token;
  private String expires_in;
  public String id_token;
  public String refresh_token;
  public String scope;
  public String token_type;

  public int getExpiresIn() {
    try {
      // Parses on every call. A null or non-numeric value is logged under the account category and
      // yields 0.
      return Integer.parseInt(expires_in);
    } catch (Exception e) {
      LoggerProvider.getLogger()
          .logErrorWithException(
              Logger2.LogCategory.ACCOUNT, "Oauth2GetTokensResponse.getExpiresIn()", e);
    }
    return 0;
  }
}
