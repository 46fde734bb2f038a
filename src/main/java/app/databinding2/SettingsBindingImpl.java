/*
 * Binds the settings screen so that each button forwards its clicks to one SettingsActivity.
 * setSettings stores the activity, sets dirty bit 1 and requests a rebind. executeBindings then
 * points a single cached SettingsClickListener at that activity and sets it on all seven buttons.
 * The dirty word is read and written under the instance lock, and the card views are found by
 * resource id rather than bound.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.SettingsActivity;

public class SettingsBindingImpl extends SettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Created lazily on the first bind with a non-null activity and reused after that, so
     * rebinding does not allocate a new listener.
     */
    private SettingsClickListener clickListener;
    /**
     * Bit 1 marks a new activity and bit 2 a full refresh from invalidateAll; executeBindings acts
     * on either one (mask 3).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout container;

    public SettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 12, sIncludes, sViewsWithIds));
    }

    private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The mapped array holds the root layout at 0, buttons at 1 to 7 and the four cards at 8
        // to 11, which sViewsWithIds supplies. The index order here must match the parameter order
        // of the SettingsBinding constructor.
        super(bindingComponent, root, 0, (Button) objects[1], (Button) objects[3], (CardView) objects[10],
                (CardView) objects[8], (CardView) objects[11], (CardView) objects[9], (Button) objects[6],
                (Button) objects[7], (Button) objects[4], (Button) objects[2], (Button) objects[5]);
        // The root and bound buttons have their mapping tags cleared; the cards are left alone
        // because they were found by id.
        this.supportButton.setTag(null);
        this.helpButton.setTag(null);
        this.signOutButton.setTag(null);
        this.changePinButton.setTag(null);
        this.container = (LinearLayout) objects[0];
        this.container.setTag(null);
        this.notificationsButton.setTag(null);
        this.privacyButton.setTag(null);
        this.termsButton.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setSettings(@Nullable SettingsActivity settings) {
        this.settings = settings;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        SettingsActivity settings = this.settings;
        SettingsClickListener listener = null;
        long settingsFlags = dirtyFlags & 3L;
        // With a null activity the listener stays null, so rebinding with null removes the click
        // handlers from every button.
        if (settingsFlags != 0L && settings != null) {
            SettingsClickListener cachedListener = this.clickListener;
            if (cachedListener == null) {
                cachedListener = new SettingsClickListener();
                this.clickListener = cachedListener;
            }

            listener = cachedListener.setSettings(settings);
        }

        // All seven buttons share one listener; the activity tells the clicks apart by the View
        // passed to onSettingsButtonClicked.
        if (settingsFlags != 0L) {
            this.supportButton.setOnClickListener(listener);
            this.helpButton.setOnClickListener(listener);
            this.signOutButton.setOnClickListener(listener);
            this.changePinButton.setOnClickListener(listener);
            this.notificationsButton.setOnClickListener(listener);
            this.privacyButton.setOnClickListener(listener);
            this.termsButton.setOnClickListener(listener);
        }

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }

        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled;
        if (9 == variableId) {
            this.setSettings((SettingsActivity) variable);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These four card ids fill array slots 8 to 11 so that mapBindings can hand them to the
        // constructor.
        sViewsWithIds.put(R.id.card_view_beta_build, 8);
        sViewsWithIds.put(R.id.card_view_profile, 9);
        sViewsWithIds.put(R.id.card_view_application, 10);
        sViewsWithIds.put(R.id.card_view_extension, 11);
    }

    public static class SettingsClickListener implements View.OnClickListener {
        private SettingsActivity settings;

        public SettingsClickListener setSettings(SettingsActivity settings) {
            this.settings = settings;
            // Returns null for a null activity, so the caller sets a null click listener instead
            // of one that would call into a missing activity.
            return settings == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Requires setSettings to have been given a non-null activity first; executeBindings
            // only sets this listener on the buttons in that case.
            this.settings.onSettingsButtonClicked(view);
        }
    }
}
