/*
 * Binds a drawer header made of two included layouts, a two-line cell and a low-alpha separator,
 * inside a linear layout. It maps six variables onto the cell: title, content description, unread
 * icon, subtitle, click listener and first filter cell. It also shows or hides the container
 * depending on how many filter cells there are. Setters and observable callbacks set bits in a
 * shared dirty word under the instance lock. executeBindings clears that word, derives extra bits
 * for the branches it takes, and applies only what changed before running both included bindings.
 */
package app.databinding2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.drawer.DrawerBIXController;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

import java.util.List;

public class InboxDrawerBindingImpl extends InboxFilterBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Input bits: 1 title field, 2 and 4 are local ids 1 and 2, 8 unread flag, 16 search text, 32
     * filter view model, 64 label, 128 filter cells, 256 full refresh. Derived bits set only
     * inside executeBindings: 2048/4096 unread false/true, 8192/16384 and 131072/262144 cells
     * null/non-null, 512/1024 first cell hidden/shown, and 32768/65536 container hidden/shown.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout container;

    public InboxDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private InboxDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Four local field ids are declared: 0 and 3 are the observables registered in
        // setTitleField and setShowUnread, and 1 and 2 are typed as the included bindings.
        super(bindingComponent, root, 4, (DrawerSeparatorLowAlphaBinding) objects[2], (InboxFilterCellBinding2) objects[1]);
        this.setContainedBinding(this.mainSeparLayout);
        this.setContainedBinding(this.unreadSeparLayout);
        this.container = (LinearLayout) objects[0];
        this.container.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each handler sets its bit only for field id 0 and returns true. Bits 2 and 4 feed no
        // mask in executeBindings, so they just trigger a pass that still runs both included
        // bindings.
        switch (localFieldId) {
            case 0:
                return this.onFilterTextChanged((ObservableField) object, fieldId);
            case 1:
                return this.onTwoLinesChanged((DrawerSeparatorLowAlphaBinding) object, fieldId);
            case 2:
                return this.onSeparatorChanged((InboxFilterCellBinding2) object, fieldId);
            case 3:
                return this.onUnreadFlagChanged((ObservableBoolean) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onFilterTextChanged(ObservableField<String> titleField, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }

            return true;
        }
    }

    private boolean onTwoLinesChanged(DrawerSeparatorLowAlphaBinding binding, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }

            return true;
        }
    }

    private boolean onSeparatorChanged(InboxFilterCellBinding2 binding, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }

            return true;
        }
    }

    private boolean onUnreadFlagChanged(ObservableBoolean showUnread, int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
            }

            return true;
        }
    }

    @Override
    public void setTitleField(@Nullable ObservableField<String> titleField) {
        // Registering the observable under local id 0 routes its later changes to
        // onFilterTextChanged; passing null drops the earlier registration.
        this.updateRegistration(0, titleField);
        this.mTitleField = titleField;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public void setSearchText(@Nullable String searchText) {
        this.mSearchText = searchText;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setShowUnread(@Nullable ObservableBoolean showUnread) {
        this.updateRegistration(3, showUnread);
        this.mShowUnread = showUnread;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setLabel(@Nullable String label) {
        this.mLabel = label;
        synchronized (this) {
            this.mDirtyFlags |= 64L;
        }

        this.notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setFilterViewModel(@Nullable DrawerBIXController filterViewModel) {
        this.mFilterViewModel = filterViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 32L;
        }

        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setFilterCells(@Nullable List<InboxFilterCellData> filterCells) {
        this.mFilterCells = filterCells;
        synchronized (this) {
            this.mDirtyFlags |= 128L;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String searchText = this.mSearchText;
        DrawerBIXController filterViewModel = this.mFilterViewModel;
        String label = this.mLabel;
        ObservableField<String> titleField = this.mTitleField;
        List<InboxFilterCellData> filterCells = this.mFilterCells;
        ObservableBoolean showUnread = this.mShowUnread;
        // The title is read only when bit 1 or the refresh bit is set (mask 257); a null field
        // yields a null title.
        String title = (dirtyFlags & 257L) != 0L && titleField != null ? titleField.get() : null;

        boolean hasCells;
        // Mask 384 is filter cells or refresh. Here the code only records, through derived bits
        // 16384 and 262144, whether the list is non-null, so the later size checks run only for a
        // real list.
        if ((dirtyFlags & 384L) != 0L) {
            if (filterCells != null) {
                hasCells = true;
            } else {
                hasCells = false;
            }

            if (hasCells) {
                dirtyFlags = dirtyFlags | 16384L | 262144L;
            } else {
                dirtyFlags = dirtyFlags | 8192L | 131072L;
            }
        } else {
            hasCells = false;
        }

        Drawable icon;
        // Mask 264 is unread flag or refresh; a null ObservableBoolean counts as not unread and
        // picks the plain inbox icon.
        if ((dirtyFlags & 264L) != 0L) {
            boolean unread;
            if (showUnread != null) {
                unread = showUnread.get();
            } else {
                unread = false;
            }

            dirtyFlags |= unread ? 4096L : 2048L;

            Context context;
            int iconRes;
            if (unread) {
                context = this.getRoot().getContext();
                iconRes = R.drawable.icn_sidemenu_inbox_red;
            } else {
                context = this.getRoot().getContext();
                iconRes = R.drawable.icn_sidemenu_inbox;
            }

            icon = AppCompatResources.getDrawable(context, iconRes);
        } else {
            icon = null;
        }

        boolean showFirstCell;
        boolean showContainer;
        // Worked trace with three cells: the size is 3, so showFirstCell is true (3 > 0) and
        // showContainer is true (3 > 2). With one cell, only the first cell shows. An empty list
        // shows neither, and a null list never reaches this block.
        if ((dirtyFlags & 278528L) != 0L) {
            int cellCount;
            if (filterCells != null) {
                cellCount = filterCells.size();
            } else {
                cellCount = 0;
            }

            showFirstCell = (dirtyFlags & 16384L) != 0L && cellCount > 0;
            showContainer = (dirtyFlags & 262144L) != 0L && cellCount > 2;
        } else {
            showFirstCell = false;
            showContainer = false;
        }

        int containerVisibility;
        if ((dirtyFlags & 384L) != 0L) {
            // A null list forces both flags false, which gives View.GONE (8) and leaves no first
            // cell.
            if (!hasCells) {
                showFirstCell = false;
                showContainer = false;
            }

            if (showFirstCell) {
                dirtyFlags |= 1024L;
            } else {
                dirtyFlags |= 512L;
            }

            dirtyFlags |= showContainer ? 65536L : 32768L;
            // The container is only visible when there are more than two filter cells
            containerVisibility = showContainer ? 0 : 8;
        } else {
            // This fallback visibility is never applied, because the container is only updated
            // when cellsFlags is non-zero.
            containerVisibility = 0;
            showFirstCell = false;
        }

        // get(0) is reached only when bit 1024 is set, which needs a list of size at least 1, so
        // an empty list never reaches the index.
        InboxFilterCellData firstCell = (dirtyFlags & 1024L) != 0L && filterCells != null ? filterCells.get(0) : null;
        long cellsFlags = dirtyFlags & 384L;
        InboxFilterCellData filterCellData = cellsFlags != 0L && showFirstCell ? firstCell : null;

        // Each block below pushes a value only when its bit or the refresh bit is set: 288
        // listener, 272 description, 264 icon, 257 title, 320 subtitle.
        if ((dirtyFlags & 288L) != 0L) {
            this.unreadSeparLayout.setClickListener(filterViewModel);
        }

        if ((dirtyFlags & 272L) != 0L) {
            this.unreadSeparLayout.setContentDescription(searchText);
        }

        if ((dirtyFlags & 264L) != 0L) {
            this.unreadSeparLayout.setIcon(icon);
        }

        if ((dirtyFlags & 257L) != 0L) {
            this.unreadSeparLayout.setTitle(title);
        }

        if ((dirtyFlags & 256L) != 0L) {
            // The drop-down arrow never changes, so it is set only on a full refresh (bit 256).
            this.unreadSeparLayout.setSecondaryIcon(AppCompatResources.getDrawable(this.getRoot().getContext(), R.drawable.ic_arrow_drop_down));
        }

        if ((dirtyFlags & 320L) != 0L) {
            this.unreadSeparLayout.setSubtitle(label);
        }

        // The cell's info and the container visibility are updated together whenever the cell list
        // changes or on refresh. With a null list the info is cleared to null.
        if (cellsFlags != 0L) {
            this.unreadSeparLayout.setInfo(filterCellData);
            this.container.setVisibility(containerVisibility);
        }

        // Runs both included bindings every pass so that their own pending changes are applied.
        executeBindingsOn(this.unreadSeparLayout);
        executeBindingsOn(this.mainSeparLayout);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the refresh bit; each mask in executeBindings includes 256, so every value
            // gets reapplied.
            this.mDirtyFlags = 256L;
        }

        this.unreadSeparLayout.invalidateAll();
        this.mainSeparLayout.invalidateAll();
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Pending also counts work queued in either included binding.
        if (this.unreadSeparLayout.hasPendingBindings()) {
            return true;
        } else {
            return this.mainSeparLayout.hasPendingBindings();
        }
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.unreadSeparLayout.setLifecycleOwner(lifecycleOwner);
        this.mainSeparLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = true;
        // Each variable id goes to its setter, with an unchecked cast; unknown ids return false so
        // the caller knows the variable is not part of this layout.
        if (17 == variableId) {
            this.setSearchText((String) variable);
        } else if (6 == variableId) {
            this.setFilterViewModel((DrawerBIXController) variable);
        } else if (29 == variableId) {
            this.setLabel((String) variable);
        } else if (28 == variableId) {
            this.setTitleField((ObservableField) variable);
        } else if (7 == variableId) {
            this.setFilterCells((List) variable);
        } else if (24 == variableId) {
            this.setShowUnread((ObservableBoolean) variable);
        } else {
            handled = false;
        }

        return handled;
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Root slot 0 includes the two-line cell at index 1 and the separator at index 2; with no
        // id-only views, sViewsWithIds stays null.
        sIncludes.setIncludes(0, new String[]{"drawer_cell_two_lines", "drawer_separator_low_alpha"}, new int[]{1, 2},
                new int[]{R.layout.drawer_cell_two_lines, R.layout.drawer_separator_low_alpha});
        sViewsWithIds = null;
    }
}
