/*
 * Binds a layout with no variables and no expressions: a ScrollView at slot 0 and six id-marked
 * views in slots 1 to 6, which the constructor hands to TelneLixNotifyBinding. Its rebinding
 * methods only manage the dirty flag, so a rebind clears the flag and changes nothing on screen.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

public class TelneLixBinding extends TelneLixNotifyBinding  {

	
	@Nullable
	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final android.util.SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.apps_center_business_inbox_container, 1);
		sViewsWithIds.put(R.id.apps_center_business_inbox_notify_me_switch_container, 2);
		sViewsWithIds.put(R.id.apps_center_business_inbox_notify_me_switch_text, 3);
		sViewsWithIds.put(R.id.apps_center_business_inbox_notify_me_progress_container, 4);
		sViewsWithIds.put(R.id.apps_center_business_inbox_notify_me_switch, 5);
		sViewsWithIds.put(R.id.apps_center_business_inbox_notify_me_progress, 6);
	}

	// views
	@NonNull
	private final android.widget.ScrollView scrollRoot;
	
	/**
	 * 0x1 is the only bit ever set, by invalidateAll; the starting value of -1 simply keeps the
	 * binding pending until then.
	 */
	private long mDirtyFlags = -1L;

	public TelneLixBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
				this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
	}


	private TelneLixBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// A local field count of 0 means there are no observed fields, which matches onFieldChange
		// returning false for every id.
		super(bindingComponent, root, 0
				, (android.widget.LinearLayout) bindings[1]
				, (android.widget.ProgressBar) bindings[6]
				, (android.widget.FrameLayout) bindings[4]
				, (androidx.appcompat.widget.SwitchCompat) bindings[5]
				, (android.widget.RelativeLayout) bindings[2]
				, (android.widget.TextView) bindings[3]
		);
		this.scrollRoot = (android.widget.ScrollView) bindings[0];
		this.scrollRoot.setTag(null);
		setRootTag(root);
		invalidateAll();
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			default:
				return false;
		}
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		return true;
	}


	@Override
	protected void executeBindings() {

		long dirtyFlags;
		// Only clears the pending state; no view is touched.
		synchronized(this) {
			dirtyFlags = 0;
			mDirtyFlags = dirtyFlags;
		}
	}

	/** Flag for invalidate */
	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}



	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
	}

}
