/*
 * Declares the abstract binding for a forgot-password layout: a code entry field, an included
 * footer binding and two bindable variables, an activity and a ForgotPasswordViewModel, that
 * subclasses set through the abstract setters.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.solvidor.timetocall.login.ForgotPasswordViewModel;

public abstract class LoginBinding extends ViewDataBinding {
  public abstract void setActivity(
      @Nullable FragmentActivity Activity);
  public abstract void setLoginViewModel(
      @Nullable ForgotPasswordViewModel LoginViewModel);
  @NonNull
  public final EditText forgotCodeEntry;
  // variables
  @Bindable
  protected FragmentActivity mActivity;
  @Bindable
  protected ForgotPasswordViewModel mLoginViewModel;
  // holding a reference to the footer
  @NonNull
  public final LoginFragmentBinding include4;
  /**
   * The footer binding comes from the subclass's view mapping, so include4 is non-null before any
   * binding pass.
   */
  protected LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText forgotCodeEntry, LoginFragmentBinding include4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.forgotCodeEntry = forgotCodeEntry;
    this.include4 = include4;
  }
}
