/*
 * Reads the security settings reply and reports whether a question was chosen, treating a
 * choiceIndex of -1 as none.
 */
package com.solvidor.vbs.account.network.login;

public class ChosenSecurityQuestionResponse {

  private SecurityQuestions securityQuestions;

  /**
   * securityQuestions must be set first, because a null value makes the field access throw
   * NullPointerException.
   */
  public boolean didAnswerSecurityQuestions() {
     return securityQuestions.choiceIndex != -1;
  }

  public void setSecurityQuestions(SecurityQuestions securityQuestions) {
    this.securityQuestions= securityQuestions;
  }

  public static class SecurityQuestions {

    private int choiceIndex;

    public void setChoiceIndex(int choiceIndex) {
      this.choiceIndex = choiceIndex;
    }
  }
}
