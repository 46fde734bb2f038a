/*
 * Binds a scroll view that holds a username field and an included country-selector layout, and
 * forwards an activity and a ForgotPasswordViewModel into that included binding. Each setter
 * stores its value, sets a dirty bit under the instance lock and requests a rebind.
 * executeBindings later snapshots and clears the bits, and pushes only the changed values into the
 * included binding before running it. The dirty-flag word is shared by the setters, the change
 * callback and invalidateAll, so each read and write of it after construction happens inside
 * synchronized(this).
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.login.ForgotPasswordViewModel;

public class ForgotPasswordBindingImpl extends LoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Dirty bits are 1 for a change reported by the included binding, 2 for the activity, 4 for
     * the view model and 8 for a full refresh. The constructor's invalidateAll call replaces the
     * -1 start value with 8.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final LinearLayout contentLayout;

    public ForgotPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // mapBindings fills four slots: 0 is the scroll view, 1 the inner layout, 2 the included
        // selector binding, and 3 the username field, found through sViewsWithIds.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private ForgotPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The 1 passed up is the count of local observable field ids; id 0 is the included
        // binding, which onFieldChange handles.
        super(bindingComponent, root, 1, (EditText) objects[3], (LoginFragmentBinding) objects[2]);
        this.scrollView = (ScrollView) objects[0];
        this.scrollView.setTag(null);
        this.contentLayout = (LinearLayout) objects[1];
        this.contentLayout.setTag(null);
        this.setContainedBinding(this.include4);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return localFieldId == 0 ? this.onCountrySelectorChanged((LoginFragmentBinding) object, fieldId) : false;
    }

    private boolean onCountrySelectorChanged(LoginFragmentBinding binding, int fieldId) {
        // Only field id 0 from the included binding sets bit 1; any other id returns false, so no
        // rebind is requested.
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }

            return true;
        }
    }

    @Override
    public void setActivity(@Nullable FragmentActivity activity) {
        this.mActivity = activity;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLoginViewModel(@Nullable ForgotPasswordViewModel loginViewModel) {
        this.mLoginViewModel = loginViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        FragmentActivity activity = this.mActivity;
        ForgotPasswordViewModel loginViewModel = this.mLoginViewModel;
        long viewModelFlags = dirtyFlags & 12L;
        // Each mask joins a setter's bit with refresh bit 8: 10 means activity or refresh, and 12
        // means view model or refresh. After invalidateAll the flags are 8, so both values are
        // pushed; a lone setActivity leaves 2, so only the activity is pushed.
        if ((dirtyFlags & 10L) != 0L) {
            this.include4.setActivity(activity);
        }

        if (viewModelFlags != 0L) {
            this.include4.setViewModel(loginViewModel);
        }

        // Runs whatever the bits are, so work still pending inside the included binding gets
        // flushed too.
        executeBindingsOn(this.include4);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }

        this.include4.invalidateAll();
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // This binding counts as pending while its own flags are clear if the included binding
        // still has queued work.
        return this.include4.hasPendingBindings();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.include4.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = true;
        if (1 == variableId) {
            this.setActivity((FragmentActivity) variable);
        } else if (13 == variableId) {
            this.setLoginViewModel((ForgotPasswordViewModel) variable);
        } else {
            handled = false;
        }

        return handled;
    }

    static {
        // Layout slot 1 includes contactus_country_selector, whose binding lands in slot 2 of the
        // mapped array.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, new String[]{"contactus_country_selector"}, new int[]{2},
                new int[]{R.layout.contactus_country_selector});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.forgot_password_etUsername, 3);
    }
}
