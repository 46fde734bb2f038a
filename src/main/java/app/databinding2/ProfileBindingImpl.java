/*
 * Turns the inflated profile screen into typed fields and keeps its two included entry rows in
 * step with it. The constructor has mapBindings fill a twelve-slot array from the include and id
 * tables, hands the slots to the base class, makes both rows contained bindings and marks
 * everything dirty. invalidateAll, hasPendingBindings and executeBindings each act on this
 * binding's own dirty flag and then pass through to both rows, so a rebind of the screen also
 * rebinds the username and email entries.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;

/**
 * Binding of R.layout.activity_profile (the profile screen): the views by id, the content column
 * (tag binding_1), the change-password button (tag binding_2) and the two included entry rows of
 * contact_details_entry (the user name first, then the e-mail). It has no expressions; the profile
 * variable is only kept.
 */
public class ProfileBindingImpl extends ProfileBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts with every bit set, so hasPendingBindings reports work even before the constructor's
   * invalidateAll runs. Bit 1 is the only flag the later code sets.
   */
  private long mDirtyFlags = -1L;

  static {
    // Slot 0 is the root, 1 and 2 the tagged views, 3 and 4 the included rows, 5 to 11 the ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    // Both includes sit inside slot 1, the content column, and their bindings land in slots 3 and
    // 4. The array size of 12 must cover the highest slot, 11.
    sIncludes.setIncludes(1, new String[] {"contact_details_entry", "contact_details_entry"},
        new int[] {3, 4}, new int[] {R.layout.contact_details_entry, R.layout.contact_details_entry});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.back_button, 6);
    sViewsWithIds.put(R.id.presence_avatar, 7);
    sViewsWithIds.put(R.id.camera_badge, 8);
    sViewsWithIds.put(R.id.full_name, 9);
    sViewsWithIds.put(R.id.username, 10);
    sViewsWithIds.put(R.id.phone_numbers, 11);
  }

  public ProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root and fills a 12-slot array: the root in 0, the tagged views and
    // includes in their slots, and the seven views with ids in 5 to 11.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private ProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
        , (app.databinding2.EntryBodyBinding) bindings[4]
        , (android.widget.TextView) bindings[9]
        , (androidx.recyclerview.widget.RecyclerView) bindings[11]
        , (com.solvidor.timetocall.ui.AvatarView) bindings[7]
        , (android.widget.LinearLayout) bindings[1]
        , (androidx.appcompat.widget.Toolbar) bindings[5]
        , (androidx.appcompat.widget.AppCompatButton) bindings[2]
        , (app.databinding2.EntryBodyBinding) bindings[3]
        , (android.widget.TextView) bindings[10]
        );
    ((View) bindings[0]).setTag(null);
    // Once the tagged views are mapped, their binding tags are no longer needed and are cleared.
    this.contentLayout.setTag(null);
    this.updatePasswordButton.setTag(null);
    // As contained bindings, the rows route their rebind requests through this binding instead of
    // scheduling their own.
    setContainedBinding(this.emailDetails);
    setContainedBinding(this.usernameDetails);
    // Stores this binding on the root, so a later lookup of the same view finds it instead of
    // binding again.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Resets the flag to the single bit rather than OR-ing into it, then invalidates both rows
      // so the next executeBindings rebinds the whole screen.
      mDirtyFlags = 1L;
    }
    usernameDetails.invalidateAll();
    emailDetails.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // The own flag is checked first; only when it is clear does the answer depend on the rows.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return usernameDetails.hasPendingBindings() || emailDetails.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  public void setProfile(@Nullable com.solvidor.timetocall.contacts.ProfileActivity Profile) {
    // No expression reads the profile, so setting it only marks the binding dirty and schedules a
    // rebind.
    this.mProfile = Profile;
    synchronized (this) {
      mDirtyFlags |= 1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flag is cleared under the lock before the rows run, so a setProfile call during the
      // pass marks the binding dirty again and is not lost.
      mDirtyFlags = 0;
    }
    // executeBindingsOn runs each row's pending bindings in turn: the username row, then the email
    // row.
    executeBindingsOn(usernameDetails);
    executeBindingsOn(emailDetails);
  }
}
