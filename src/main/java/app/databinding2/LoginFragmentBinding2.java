/*
 * Abstract binding for a layout with a close button and a content frame, carrying a
 * FragmentActivity and a ForgotPasswordViewModel as bindable variables. The constructor keeps both
 * views as public fields. Subclasses implement the two setters, which hold the only route to these
 * protected values from outside.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.solvidor.timetocall.login.ForgotPasswordViewModel;

public abstract class LoginFragmentBinding2 extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final FrameLayout contentFrame;

  @Bindable
  protected FragmentActivity activity;

  @Bindable
  protected ForgotPasswordViewModel viewModel;

  protected LoginFragmentBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeButton, FrameLayout contentFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.contentFrame = contentFrame;
  }

  public abstract void setActivity(@Nullable FragmentActivity activity);

  public abstract void setViewModel(@Nullable ForgotPasswordViewModel viewModel);
}
