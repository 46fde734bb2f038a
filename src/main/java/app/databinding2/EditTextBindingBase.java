/*
 * Holds the two password fields of the password change screen for its binding subclass. The first
 * is a plain EditText and the second a NoMenuEditText; both are set once in the constructor and
 * are final afterwards.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.ui.NoMenuEditText;

/**
 * Binding for the password change layout (activity_update_password): the new password and its
 * confirmation field.
 */
public abstract class EditTextBindingBase extends ViewDataBinding {

  @NonNull
  public final EditText updatePasswordEtPassword1;

  /**
   * Typed as NoMenuEditText rather than EditText, so callers can use its own members without a
   * cast.
   */
  @NonNull
  public final NoMenuEditText updatePasswordEtPassword2;

  protected EditTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      EditText updatePasswordEtPassword1, NoMenuEditText updatePasswordEtPassword2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.updatePasswordEtPassword1 = updatePasswordEtPassword1;
    this.updatePasswordEtPassword2 = updatePasswordEtPassword2;
  }
}
