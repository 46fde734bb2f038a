/*
 * Binds one inbox filter cell: a title row with title, icon, badge and subtitle views, plus an
 * included low-alpha separator. Six setters each store a value, set their own dirty bit and
 * request a rebind. The cell data's badge count and selected flag are observed, so changes inside
 * them also set bits. executeBindings reads and clears the bits under the lock, works out text,
 * colour, typeface and visibility only for the groups whose bits are set, then drives the included
 * separator. A click on the title row goes through onItemClick to the current filter section
 * listener.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import app.callbacks.ItemClickListener;
import app.drawer.CellListener;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

public class InboxFilterCellBinding extends InboxFilterBinding implements ItemClickListener.OnItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots in all; the root (slot 0) includes the drawer_separator_low_alpha layout,
        // whose binding lands in slot 6. sViewsWithIds is null, so every other slot is found
        // through the layout's binding tags.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[] {"drawer_separator_low_alpha"}, new int[] {6}, new int[] {R.layout.drawer_separator_low_alpha});
        sViewsWithIds = null;
    }
    /**
     * Created once in the constructor with source id 1 and attached to titleRow on the first full
     * rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback7;
        @NonNull
        private final LinearLayout titleRow;
        // holding a reference to a drawer separator
        @Nullable
        private final DrawerSeparatorLowAlphaBinding mboundView6;
    @NonNull
    private final LinearLayout contentRow;
    /**
     * Bits 0x1 badge count, 0x2 selected, 0x4 muted, 0x8 filter cell, 0x10 filter section, 0x20
     * count visible, 0x40 unread, 0x80 archived, 0x100 invalidateAll; bits from 0x200 up only
     * record which side of each ternary was taken during one pass.
     */
    private long mDirtyFlags = -1L;

    public InboxFilterCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private InboxFilterCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable fields: 0 for the badge count and 1 for the selected flag, matching
        // the updateRegistration calls and onFieldChange cases.
        super(bindingComponent, root, 2
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (AppCompatTextView) bindings[5]
            );
        this.title.setTag(null);
        this.icon.setTag(null);
        this.titleRow = (LinearLayout) bindings[0];
        this.titleRow.setTag(null);
        this.mboundView6 = (DrawerSeparatorLowAlphaBinding) bindings[6];
        // Registers the included separator as a child so its pending bindings and lifecycle stay
        // tied to this cell.
        setContainedBinding(this.mboundView6);
        this.contentRow = (LinearLayout) bindings[1];
        this.contentRow.setTag(null);
        this.badge.setTag(null);
        this.subtitle.setTag(null);
        setRootTag(root);
        // The listener is built after the views are mapped and before invalidateAll, so the first
        // pass can attach it.
        mCallback7 = new ItemClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is part of every mask tested in executeBindings, so this one bit forces
                // all view groups to be rebound; the included binding is invalidated as well.
                mDirtyFlags = 0x100L;
        }
            mboundView6.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
            // The cell also counts as pending while the included separator has unbound changes.
            if (mboundView6.hasPendingBindings()) {
                return true;
            }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 31, 16, 22 and 23 unbox the value to boolean, so passing null for them throws
        // NullPointerException; an unknown id returns false.
        if (31 == variableId) {
            setMuted((boolean) variable);
        }
        else if (10 == variableId) {
            setFilterCell((InboxFilterCellData) variable);
        }
        else if (5 == variableId) {
            setFilterSection((CellListener) variable);
        }
        else if (16 == variableId) {
            setCountVisible((boolean) variable);
        }
        else if (22 == variableId) {
            setUnread((boolean) variable);
        }
        else if (23 == variableId) {
            setStarred((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFilterSection(@Nullable CellListener FilterSection) {
        // The section is read only when a click arrives, so bit 0x10 appears in no view-update
        // mask.
        this.mFilterSection = FilterSection;
        synchronized(this) {
                mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setFilterCell(@Nullable InboxFilterCellData FilterCell) {
        this.mFilterCell = FilterCell;
        synchronized(this) {
                mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setUnread(boolean Unread) {
        this.mUnread = Unread;
        synchronized(this) {
                mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    /**
     * Writes mArchived under id 23 and bit 0x80, which in turn drive the icon's visibility.
     */
    @Override
    public void setStarred(boolean Archived) {
        this.mArchived = Archived;
        synchronized(this) {
                mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setMuted(boolean Muted) {
        this.mMuted = Muted;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    private boolean mCountVisible;

    public void setCountVisible(boolean CountVisible) {
        this.mCountVisible = CountVisible;
        synchronized(this) {
                mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the lifecycle owner on so the included separator binding is scheduled with the
        // same lifecycle as this cell.
        super.setLifecycleOwner(lifecycleOwner);
        this.mboundView6.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateRegistration slots; any other id is ignored and triggers
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onCountChanged((ObservableInt) object, fieldId);
            case 1 :
                return onFlagChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onFlagChanged(ObservableBoolean object, int fieldId) {
        switch (fieldId) {
            // Field id 0 means the whole observable changed; returning true tells the base class
            // to schedule a rebind for bit 0x2.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onCountChanged(ObservableInt object, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags in one locked step, so a setter that runs mid-pass sets
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Takes a snapshot of every field so the pass uses one consistent set of values even if a
        // setter runs meanwhile.
        boolean muted = mMuted;
        InboxFilterCellData filterCell = mFilterCell;
        boolean countVisible = mCountVisible;
        boolean unread = mUnread;
        boolean archived = mArchived;
        int titleTextColor = 0;
        String filterCellTitle = null;
        int titleRowVisibility = 0;
        int badgeCount = 0;
        boolean badgeCountOverMax = false;
        int subtitleVisibility = 0;
        String typefaceStyle = null;
        int separatorVisibility = 0;
        int badgeVisibility = 0;
        int iconVisibility = 0;
        String badgeCountText = null;
        String subtitleText = null;

        // 0x104 covers a muted change or a full rebind; a muted cell gets the primary_dark colour
        // and the rest get primary_white.
        if ((dirtyFlags & 0x104L) != 0) {
            if ((dirtyFlags & 0x104L) != 0) {
                dirtyFlags |= muted ? 0x400000L : 0x200000L;
            }
            titleTextColor = getColorFromResource(title, muted ? R.color.primary_dark : R.color.primary_white);
        }
        // 0x10b groups everything that depends on filterCell or its two observables; each inner
        // mask narrows to one of them together with 0x8 and 0x100.
        if ((dirtyFlags & 0x10bL) != 0) {
            if ((dirtyFlags & 0x108L) != 0) {
                if (filterCell != null) {
                    filterCellTitle = filterCell.getTitle();
                }
                boolean filterCellNotNull = filterCell != null;
                if ((dirtyFlags & 0x108L) != 0) {
                    dirtyFlags |= filterCellNotNull ? 0x1000L : 0x800L;
                }
                titleRowVisibility = filterCellNotNull ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x109L) != 0) {
                ObservableInt filterCellBadgeCount = null;
                if (filterCell != null) {
                    filterCellBadgeCount = filterCell.badgeCount;
                }
                // Re-registers slot 0 on the new cell's counter, or on null when there is no cell,
                // so a stale cell's count stops triggering rebinds.
                updateRegistration(0, filterCellBadgeCount);
                if (filterCellBadgeCount != null) {
                    badgeCount = filterCellBadgeCount.get();
                }
                boolean hasBadgeCount = badgeCount != 0;
                // A count of 150 exceeds 99 and sets bit 0x1000000; a count of 7 sets 0x800000; a
                // count of 0 hides the subtitle.
                badgeCountOverMax = badgeCount > 99;
                if ((dirtyFlags & 0x109L) != 0) {
                    dirtyFlags |= hasBadgeCount ? 0x40000L : 0x20000L;
                }
                if ((dirtyFlags & 0x109L) != 0) {
                    dirtyFlags |= badgeCountOverMax ? 0x1000000L : 0x800000L;
                }
                subtitleVisibility = hasBadgeCount ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x10aL) != 0) {
                ObservableBoolean filterCellSelected = null;
                if (filterCell != null) {
                    filterCellSelected = filterCell.selected;
                }
                // Registering null when filterCell is null leaves slot 1 observing nothing, and
                // selected falls back to false.
                updateRegistration(1, filterCellSelected);
                boolean selected = false;
                if (filterCellSelected != null) {
                    selected = filterCellSelected.get();
                }
                if ((dirtyFlags & 0x10aL) != 0) {
                    dirtyFlags |= selected ? 0x4000L : 0x2000L;
                }
                // The style string goes to InboxFilterCellData.bindTypeface, so selected cells
                // show a bold title.
                typefaceStyle = selected ? "bold" : "normal";
            }
        }
        if ((dirtyFlags & 0x120L) != 0) {
            if ((dirtyFlags & 0x120L) != 0) {
                dirtyFlags |= countVisible ? 0x10000L : 0x8000L;
            }
            // Inverted: when the count is visible the separator is hidden, and when it is not the
            // separator is shown.
            separatorVisibility = countVisible ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x140L) != 0) {
            if ((dirtyFlags & 0x140L) != 0) {
                dirtyFlags |= unread ? 0x100000L : 0x80000L;
            }
            // The badge view follows the unread flag, not the count; the count appears in the
            // subtitle.
            badgeVisibility = unread ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x180L) != 0) {
            if ((dirtyFlags & 0x180L) != 0) {
                dirtyFlags |= archived ? 0x400L : 0x200L;
            }
            iconVisibility = archived ? View.VISIBLE : View.GONE;
        }
        // the exact count is only formatted when it fits under the cap
        if ((dirtyFlags & 0x800000L) != 0) {
            badgeCountText = Integer.toString(badgeCount);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            // Caps the shown count, so 150 shows "99" and 7 shows "7"; badgeCountText stays null
            // only on the over-99 branch, where it is not used.
            subtitleText = badgeCountOverMax ? Integer.toString(99) : badgeCountText;
        }

        if ((dirtyFlags & 0x108L) != 0) {
            TextViewBindingAdapter.setText(this.title, filterCellTitle);
            this.titleRow.setVisibility(titleRowVisibility);
            // Sets the content description from the title so accessibility services read the same
            // text.
            if (getBuildSdkInt() >= 4) {
                this.contentRow.setContentDescription(filterCellTitle);
            }
        }
        if ((dirtyFlags & 0x104L) != 0) {
            this.title.setTextColor(titleTextColor);
            // The muted flag is also forwarded to the included separator binding's setChecked.
            this.mboundView6.setChecked(muted);
        }
        if ((dirtyFlags & 0x10aL) != 0) {
            InboxFilterCellData.bindTypeface(this.title, typefaceStyle);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            this.icon.setVisibility(iconVisibility);
        }
        // The click listener is attached only on a full rebind, since nothing else changes it.
        if ((dirtyFlags & 0x100L) != 0) {
            this.titleRow.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            this.mboundView6.getRoot().setVisibility(separatorVisibility);
        }
        if ((dirtyFlags & 0x140L) != 0) {
            this.badge.setVisibility(badgeVisibility);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            TextViewBindingAdapter.setText(this.subtitle, subtitleText);
            this.subtitle.setVisibility(subtitleVisibility);
        }
        // Runs the included separator's pending bindings at the end of this pass, after its
        // visibility and checked state are set.
        executeBindingsOn(mboundView6);
    }

    @Override
    public final void onItemClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        InboxFilterCellData filterCell = mFilterCell;
        CellListener filterSection = mFilterSection;
        // sourceId is ignored; the click goes to the current section with the cell that is bound
        // at that moment, which may be null, and nothing happens when no section is set.
        boolean filterSectionJavaLangObjectNull = false;

        filterSectionJavaLangObjectNull = (filterSection) != (null);
        if (filterSectionJavaLangObjectNull) {
            filterSection.onCellClicked(callbackArg_0, filterCell);
        }
    }
}
