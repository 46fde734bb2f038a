/*
 * Pairs a question text with an integer id. Both are set once in the constructor and only read
 * through getters afterwards.
 */
package com.solvidor.vbs.account.network.login;

public class SecurityQuestionBundle {
  private String securityQuestion;
  private int id;

  public SecurityQuestionBundle(String securityQuestion, int id) {
    this.securityQuestion = securityQuestion;
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public String getSecurityQuestion() {
    return securityQuestion;
  }
}
