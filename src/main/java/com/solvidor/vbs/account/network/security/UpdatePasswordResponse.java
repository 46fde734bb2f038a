/*
 * Carries a single private password field with no accessors declared here.
 */
package com.solvidor.vbs.account.network.security;

public class UpdatePasswordResponse {
  private String password;
}
