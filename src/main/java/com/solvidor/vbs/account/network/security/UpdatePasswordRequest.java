/*
 * Wraps a password as a value object, compared and hashed by the password string alone.
 */
package com.solvidor.vbs.account.network.security;

import androidx.annotation.NonNull;

/** Holds a new password */
public class UpdatePasswordRequest {
  private final String password;

  public UpdatePasswordRequest(@NonNull String password) {
    this.password = password;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof UpdatePasswordRequest)) {
      return false;
    }
    // Relies on the non-null contract; a null password makes equals and hashCode throw
    // NullPointerException.
    return password.equals(((UpdatePasswordRequest) o).password);
  }

  @Override
  public int hashCode() {
    return password.hashCode();
  }
}
