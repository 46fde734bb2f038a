/*
 * Binds the OAuth2 login layout through LoginScreenBinding. Nine slots are mapped: the root
 * FrameLayout in slot 0 and eight views found by id in slots 1 to 8. The constructor hands those
 * eight views to the parent in its parameter order. With no variables or observed fields, the
 * dirty state is one bit that invalidateAll sets and executeBindings clears without touching any
 * view.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public class OAuth2BindingImpl extends LoginScreenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id gets a fixed slot, and the constructor casts the slots by number. Changing a
        // slot here means changing the matching cast below.
        sViewsWithIds.put(R.id.activity_oauth2_webview, 1);
        sViewsWithIds.put(R.id.activity_oauth2_intro, 2);
        sViewsWithIds.put(R.id.activity_oauth2_solvidor_logo, 3);
        sViewsWithIds.put(R.id.activity_oauth2_login_title, 4);
        sViewsWithIds.put(R.id.activity_oauth2_sign_in_button, 5);
        sViewsWithIds.put(R.id.activity_oauth2_join_a_meeting, 6);
        sViewsWithIds.put(R.id.activity_oauth2_login_help_button, 7);
        sViewsWithIds.put(R.id.activity_oauth2_login_ic_walking, 8);
    }
    // views
    @NonNull
    private final FrameLayout rootFrame;

    public OAuth2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private OAuth2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order passed to LoginScreenBinding: the intro container from slot 2, buttons from 6
        // and 5, text views from 7 and 4, images from 8 and 3, and the WebView from 1. Reordering
        // casts across types fails with ClassCastException, while swapping two of the same type
        // silently hands the parent the wrong view.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[2]
            , (Button) bindings[6]
            , (TextView) bindings[7]
            , (ImageView) bindings[8]
            , (TextView) bindings[4]
            , (Button) bindings[5]
            , (ImageView) bindings[3]
            , (WebView) bindings[1]
            );
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        // Tags the root with this binding and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the single flag rather than ORing it, which is enough because bit 1 is
                // the only state there is.
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is bound from data, so the pass only clears the flag.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
