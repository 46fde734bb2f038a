/*
 * Declares the view handles and the two bindable variables for a layout with four text views,
 * leaving the variable setters to a subclass. The constructor hands the binding component, root
 * view and number of observed fields to ViewDataBinding, then keeps the four TextView references
 * passed in by the subclass.
 */
package app.databinding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.solvidor.timetocall.login.ForgotPasswordViewModel;

public abstract class LoginFragmentBinding extends ViewDataBinding {

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Only read when a click arrives, where it is passed to the view model; changing it never
   * re-renders any view.
   */
  @Bindable
  protected FragmentActivity mActivity;

  /**
   * Source of every displayed value; it is null until setViewModel runs.
   */
  @Bindable
  protected ForgotPasswordViewModel mViewModel;

  protected LoginFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView primaryText, TextView secondaryText, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  /**
   * Subclasses must store the activity and schedule a rebind.
   */
  public abstract void setActivity(@Nullable FragmentActivity activity);

  public abstract void setViewModel(@Nullable ForgotPasswordViewModel viewModel);
}
