/*
 * Abstract data-binding holder for the security-question layout, exposing the answer input, chosen
 * question text, clear-answer icon and answer layout as fields that the constructor sets once.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class SecurityQuestionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText answerInput;

  @NonNull
  public final AppCompatTextView chosenQuestion;

  @NonNull
  public final AppCompatImageView clearAnswer;

  @NonNull
  public final LinearLayoutCompat answerLayout;

  /**
   * Parameter names differ from the fields: answer is stored as answerInput and
   * chosenSecurityQuestion as chosenQuestion.
   */
  protected SecurityQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText answer, LinearLayoutCompat selectQuestionLayout,
      AppCompatTextView chosenSecurityQuestion, AppCompatImageView clearAnswer,
      LinearLayoutCompat answerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.answerInput = answer;
    this.chosenQuestion = chosenSecurityQuestion;
    this.clearAnswer = clearAnswer;
    this.answerLayout = answerLayout;
  }
}
