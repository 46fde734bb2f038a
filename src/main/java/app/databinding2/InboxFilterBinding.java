/*
 * Holds the views of one inbox filter row: title, icon, badge and subtitle. It also holds bindable
 * state for that row, namely a listener, the cell data and boolean flags, whose values reach the
 * class through abstract setters.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import app.drawer.CellListener;

public abstract class InboxFilterBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final android.widget.ImageView badge;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView subtitle;
    /**
     * Each abstract setter below takes the value for one of these fields; the class itself never
     * reads them or applies them to a view.
     */
    @Bindable
    protected CellListener mFilterSection;
    @Bindable
    protected com.solvidor.timetocall.navigation.drawer.InboxFilterCellData mFilterCell;
    @Bindable
    protected boolean mUnread;
    @Bindable
    protected boolean mStarred;
    @Bindable
    protected boolean mMuted;
    @Bindable
    protected boolean mArchived;

    /**
     * The four views are stored exactly as passed, and the field count goes unchanged to
     * ViewDataBinding.
     */
    protected InboxFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.TextView title, android.widget.ImageView icon, android.widget.ImageView badge,
        androidx.appcompat.widget.AppCompatTextView subtitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.icon = icon;
        this.badge = badge;
        this.subtitle = subtitle;
    }

    public abstract void setFilterSection(@Nullable CellListener FilterSection);
    public abstract void setFilterCell(@Nullable com.solvidor.timetocall.navigation.drawer.InboxFilterCellData FilterCell);
    public abstract void setUnread(boolean Unread);
    public abstract void setStarred(boolean Starred);
    public abstract void setMuted(boolean Muted);

}
