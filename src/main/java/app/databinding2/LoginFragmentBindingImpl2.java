/*
 * Binds a layout whose body includes a nested country-selector binding. The activity and view
 * model set here are forwarded to the nested binding during executeBindings, and invalidation,
 * pending checks and the lifecycle owner are passed down to it as well. The close button gets a
 * click listener built with this binding as its OnItemClickCallback, and onItemClick finishes the
 * current activity if one is set.
 */
package app.databinding2;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.login.ForgotPasswordViewModel;
import app.callbacks.ItemClickListener;

public class LoginFragmentBindingImpl2 extends LoginFragmentBinding2 implements ItemClickListener.OnItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // There are five slots in all: the layout in slot 2 includes contactus_country_selector, whose
    // binding fills slot 3, and the login_help_body id supplies slot 4, the content frame.
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(2, 
            new String[] {"contactus_country_selector"},
            new int[] {3},
            new int[] {R.layout.contactus_country_selector});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.login_help_body, 4);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final LinearLayout mboundView2;

  @Nullable
  private final LoginFragmentBinding mboundView3;

  @Nullable
  private final View.OnClickListener mCallback1;

  /**
   * Bits are 0x1 activity, 0x2 view model and 0x4 full refresh; -1 initially marks everything.
   */
  private long mDirtyFlags = -1L;

  public LoginFragmentBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private LoginFragmentBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (FrameLayout) bindings[4]
        );
    this.closeButton.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (LoginFragmentBinding) bindings[3];
    // Registers the included binding as a child of this one.
    setContainedBinding(this.mboundView3);
    setRootTag(root);
    // Created before invalidateAll, so the first full rebind has a listener to attach.
    mCallback1 = new ItemClickListener(this, 1);
    // Must run after mboundView3 is assigned, because invalidateAll also invalidates the included
    // binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 4L;
    }
    mboundView3.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included binding also counts as pending here.
    if (mboundView3.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    mboundView3.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      boolean variableSet = true;
    if (2 == variableId) {
        setActivity((FragmentActivity) variable);
    }
    else if (13 == variableId) {
        setViewModel((com.solvidor.timetocall.login.ForgotPasswordViewModel) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setActivity(@Nullable FragmentActivity Activity) {
    this.activity = Activity;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setViewModel(@Nullable ForgotPasswordViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    FragmentActivity activity = this.activity;
    com.solvidor.timetocall.login.ForgotPasswordViewModel viewModel = this.viewModel;

    // The close-button listener never changes, so it is attached only on a full refresh.
    if ((dirtyFlags & 0x4L) != 0) {
            this.closeButton.setOnClickListener(mCallback1);
    }
    // 0x5 is the activity bit plus full refresh, and 0x6 is the view-model bit plus full refresh;
    // either one pushes the current value into the included binding.
    if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView3.setActivity(activity);
    }
    if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView3.setViewModel(viewModel);
    }
    // Runs the included binding's pending updates in this same pass, after it has received the new
    // values.
    executeBindingsOn(mboundView3);
  }

  // close button: finishes the hosting activity
  @Override
  public final void onItemClick(int callbackArg_0, android.view.View callbackArg_1) {
        // Reads the field at click time, so the most recently set activity applies without a
        // rebind. With no activity set, the click does nothing, and both arguments are ignored.
        Activity activity = this.activity;
        boolean activityJavaLangObjectNull = (activity) != (null);

        if (activityJavaLangObjectNull) {
            activity.finish();
        }
  }
}
