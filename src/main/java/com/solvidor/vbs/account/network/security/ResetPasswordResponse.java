/*
 * Reports success only when the message reads "done", ignoring case; null gives false.
 */
package com.solvidor.vbs.account.network.security;

import java.io.Serializable;

public class ResetPasswordResponse implements Serializable {

  private String message;

  public boolean isSuccessful() {
    return "done".equalsIgnoreCase(message);
  }
}
