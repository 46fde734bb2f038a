/*
 * Keeps four text views in step with observable fields of a ForgotPasswordViewModel and sends
 * clicks on three containers back to that view model. Setters and field-change callbacks only set
 * bits in a shared dirty mask and ask for a rebind. executeBindings later takes the mask under the
 * lock, re-reads only the observables whose bits are set and writes the matching views. Clicks go
 * through ItemClickListener instances that call onItemClick with ids 1 to 3, which then pick the
 * view model method. The constructor must finish with invalidateAll so that the first pass reads
 * everything and attaches the listeners.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.ItemClickListener;

import com.solvidor.timetocall.login.ForgotPasswordViewModel;

public class LoginFragmentBindingImpl extends LoginFragmentBinding implements ItemClickListener.OnItemClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // No included layouts and no views located by id, so every view in the bindings array is found
    // through its binding tag.
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final LinearLayout mboundView1;
  @NonNull
  private final CardView mboundView2;
  @NonNull
  private final CardView mboundView3;
  // listeners
  @Nullable
  private final View.OnClickListener mCallback2;
  @Nullable
  private final View.OnClickListener mCallback3;
  @Nullable
  private final View.OnClickListener mCallback1;

  public LoginFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eight is the number of slots mapBindings fills from the view tree, so it covers indices 0 to
    // 7 used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private LoginFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four observed-field slots, one for each observable read in executeBindings (slots 0 to 3).
    // Note the index order: titleText comes from bindings[5] and subtitleText from bindings[4].
    super(bindingComponent, root, 4
        , (TextView) bindings[2]
        , (TextView) bindings[7]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        );
    // Clears each mapped view's tag once this binding holds a direct reference to it.
    this.primaryText.setTag(null);
    this.secondaryText.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (CardView) bindings[3];
    this.mboundView2.setTag(null);
    this.mboundView3 = (CardView) bindings[6];
    this.mboundView3.setTag(null);
    // Records this binding on the root view so it can be looked up again from that view.
    setRootTag(root);
    // listeners
    mCallback2 = new ItemClickListener(this, 2);
    mCallback3 = new ItemClickListener(this, 3);
    mCallback1 = new ItemClickListener(this, 1);
    // Schedules the first full pass; without it the views would show nothing and no click
    // listeners would be set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Setting only flag 6 still forces a full pass, because every mask tested in
        // executeBindings (0x61, 0x62, 0x64, 0x68) contains 0x40, and 0x40 also re-attaches the
        // click listeners.
        mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True while any bit is set, including bits waiting on an already requested rebind.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setActivity(@Nullable FragmentActivity activity) {
    this.mActivity = activity;
    synchronized(this) {
        // Bit 0x10 appears in none of the masks in executeBindings, so a new activity triggers no
        // view update; it is only read in onItemClick.
        mDirtyFlags |= 0x10L;
    }
    // Notifies observers of variable id 1, the same id setVariable maps to this setter.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setViewModel(@Nullable ForgotPasswordViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
        // Bit 0x20 is in all four masks, so a new view model makes the next pass re-read and
        // re-register all four observables. With a null model the texts become null and the
        // visibility becomes 0.
        mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      boolean variableSet = true;
      // Maps id 1 to the activity and id 13 to the view model. The casts throw if the value has
      // the wrong type, and any other id leaves the state unchanged and returns false.
      if (1 == variableId) {
          setActivity((FragmentActivity) variable);
      }
      else if (13 == variableId) {
          setViewModel((ForgotPasswordViewModel) variable);
      }
      else {
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration: 0 is selectedCountryIndex, 1
    // phoneNumber, 2 hint and 3 email.
    switch (localFieldId) {
      case 0 :
        return onVisibilityChanged((ObservableInt) object, fieldId);
      case 1 :
        return onPrimaryTextChanged((ObservableField<String>) object, fieldId);
      case 2 :
        return onSecondaryTextChanged((ObservableField<String>) object, fieldId);
      case 3 :
        return onTertiaryTextChanged((ObservableField<String>) object, fieldId);
    }
    return false;
  }
  private boolean onVisibilityChanged(ObservableInt ViewModelSelectedCountryIndex, int fieldId) {
      // Only fieldId 0, meaning the whole observable changed, marks bit 0x1 and returns true to
      // ask for a rebind. Any other id is ignored.
      switch (fieldId) {
        case 0: {
          synchronized(this) {
                  mDirtyFlags |= 0x1L;
          }
          return true;
        }
      }
    return false;
  }
  private boolean onPrimaryTextChanged(ObservableField<String> ViewModelPhoneNumber, int fieldId) {
      switch (fieldId) {
        case 0: {
          synchronized(this) {
                  mDirtyFlags |= 0x2L;
          }
          return true;
        }
      }
    return false;
  }
  private boolean onSecondaryTextChanged(ObservableField<String> ViewModelHint, int fieldId) {
      switch (fieldId) {
        case 0: {
          synchronized(this) {
                  mDirtyFlags |= 0x4L;
          }
          return true;
        }
      }
    return false;
  }
  private boolean onTertiaryTextChanged(ObservableField<String> ViewModelEmail, int fieldId) {
      switch (fieldId) {
        case 0: {
          synchronized(this) {
                  mDirtyFlags |= 0x8L;
          }
          return true;
        }
      }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reading and clearing the mask in one locked step means that a change arriving during
        // this pass sets fresh bits for the next pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
        ObservableInt viewModelSelectedCountryIndex = null;
        ForgotPasswordViewModel viewModel = mViewModel;
        // Starts at 0, the value of View.VISIBLE, so subtitleText is shown whenever there is no
        // view model or no selectedCountryIndex.
        int visibility = 0;
        ObservableField<String> viewModelPhoneNumber = null;
        String viewModelHintGet = null;
        String viewModelEmailGet = null;
        String viewModelPhoneNumberGet = null;
        ObservableField<String> viewModelHint = null;
        ObservableField<String> viewModelEmail = null;

        // 0x6f is the union of the four read masks. For example, a phone number change alone gives
        // 0x2, which passes only the 0x62 test below, so only titleText is written.
        if ((dirtyFlags & 0x6fL) != 0) {

            if ((dirtyFlags & 0x61L) != 0) {

                if (viewModel != null) {
                    // read viewModel.selectedCountryIndex
                    viewModelSelectedCountryIndex = viewModel.selectedCountryIndex;
                }
                // Runs even when the value is null, so slot 0 always follows the observable of the
                // current view model.
                updateRegistration(0, viewModelSelectedCountryIndex);

                if (viewModelSelectedCountryIndex != null) {
                    // read viewModel.selectedCountryIndex.get()
                    visibility = viewModelSelectedCountryIndex.get();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                if (viewModel != null) {
                    // read viewModel.phoneNumber
                    viewModelPhoneNumber = viewModel.phoneNumber;
                }
                updateRegistration(1, viewModelPhoneNumber);

                if (viewModelPhoneNumber != null) {
                    // read viewModel.phoneNumber.get()
                    viewModelPhoneNumberGet = viewModelPhoneNumber.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                if (viewModel != null) {
                    // read viewModel.hint
                    viewModelHint = viewModel.hint;
                }
                updateRegistration(2, viewModelHint);

                if (viewModelHint != null) {
                    // read viewModel.hint.get()
                    viewModelHintGet = viewModelHint.get();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.email;
                }
                updateRegistration(3, viewModelEmail);

                if (viewModelEmail != null) {
                    // read viewModel.email.get()
                    viewModelEmailGet = viewModelEmail.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x64L) != 0) {

            // primaryText shows the hint field, and secondaryText below shows the email field.
            TextViewBindingAdapter.setText(this.primaryText, viewModelHintGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            TextViewBindingAdapter.setText(this.secondaryText, viewModelEmailGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, viewModelPhoneNumberGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // The int from selectedCountryIndex is used directly as a View visibility constant.
            this.subtitleText.setVisibility(visibility);
        }
        // Set only by invalidateAll, so the listeners are attached on the first pass and after any
        // later full invalidation.
        if ((dirtyFlags & 0x40L) != 0) {

            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
            this.mboundView3.setOnClickListener(mCallback3);
        }
  }
  // callback impls
  @Override
  public final void onItemClick(int sourceId , View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    ForgotPasswordViewModel viewModel = mViewModel;
    // activity
    FragmentActivity activity = mActivity;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;


    // Ids 1, 2 and 3 come from mCallback1, mCallback2 and mCallback3, attached to mboundView1,
    // mboundView2 and mboundView3. A click while the view model is null does nothing.
    switch(sourceId) {
      case 3: {
        // viewModel.onEmailClicked(callbackArg_0, activity)
        viewModelJavaLangObjectNull = false;
        // viewModel
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // Uses the activity captured at click time, which may be null if setActivity was never
            // called.
            viewModel.onEmailClicked(callbackArg_0, activity);
        }
        break;
      }
      case 2: {
        // viewModel.onCallClicked(callbackArg_0)
        viewModelJavaLangObjectNull = false;
        // viewModel
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onCallClicked(callbackArg_0);
        }
        break;
      }
      case 1: {
        // viewModel.showCountryPicker(viewModel, activity)
        viewModelJavaLangObjectNull = false;
        // viewModel
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.showCountryPicker(viewModel, activity);
        }
        break;
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.selectedCountryIndex
      flag 1 (0x2L): viewModel.phoneNumber
      flag 2 (0x4L): viewModel.hint
      flag 3 (0x8L): viewModel.email
      flag 4 (0x10L): activity
      flag 5 (0x20L): viewModel
      flag 6 (0x40L): null
    flag mapping end*/
}
