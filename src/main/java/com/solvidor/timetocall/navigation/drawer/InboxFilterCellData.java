package com.solvidor.timetocall.navigation.drawer;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import java.util.ArrayList;
import java.util.List;

/**
 * One inbox of the drawer's inbox filter: all conversations, the personal inbox or a business
 * inbox (BIX) with its numbers. badgeCount is the inbox's unread count and selected marks the
 * inbox the conversations are filtered by. checked is the inbox's mark in the inbox list's mute
 * selection; it starts as the inbox's muted state.
 */
public class InboxFilterCellData implements Parcelable {

    public static final Creator<InboxFilterCellData> CREATOR = new Creator<InboxFilterCellData>() {
        @Override
        public InboxFilterCellData createFromParcel(Parcel in) {
            return new InboxFilterCellData(in);
        }

        @Override
        public InboxFilterCellData[] newArray(int size) {
            return new InboxFilterCellData[size];
        }
    };

    public final ObservableInt badgeCount = new ObservableInt();
    public final ObservableBoolean selected = new ObservableBoolean();

    private final String title;
    private final ArrayList<String> phoneNumbers;
    private final boolean bix;
    private final boolean personalInboxCell;
    private boolean muted;
    private boolean checked;

    public InboxFilterCellData(String title, @NonNull List<String> phoneNumbers, boolean bix, boolean personalInboxCell) {
        this.title = title;
        this.phoneNumbers = new ArrayList<>(phoneNumbers);
        this.bix = bix;
        this.personalInboxCell = personalInboxCell;
    }

    protected InboxFilterCellData(Parcel in) {
        title = in.readString();
        phoneNumbers = in.createStringArrayList();
        bix = in.readByte() != 0;
        personalInboxCell = in.readByte() != 0;
        muted = in.readByte() != 0;
        checked = in.readByte() != 0;
        badgeCount.set(in.readInt());
        selected.set(in.readByte() != 0);
    }

    /**
     * Bold for the selected inbox ("bold"), normal otherwise.
     */
    @BindingAdapter("typeface")
    public static void bindTypeface(TextView view, String style) {
        view.setTypeface(Typeface.create(view.getTypeface(), "bold".equals(style) ? Typeface.BOLD : Typeface.NORMAL));
    }

    public String getTitle() {
        return title;
    }

    /**
     * The numbers the conversations are filtered by; empty for all conversations.
     */
    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public boolean isBix() {
        return bix;
    }

    public boolean isPersonalInboxCell() {
        return personalInboxCell;
    }

    void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * The checked state a mute selection starts from: a business inbox that is muted.
     */
    public boolean computeInitialChecked() {
        return bix && muted;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Cells are the same inbox when they have the same title, kind and numbers.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InboxFilterCellData)) return false;
        InboxFilterCellData other = (InboxFilterCellData) o;
        return bix == other.bix && personalInboxCell == other.personalInboxCell
                && java.util.Objects.equals(title, other.title) && phoneNumbers.equals(other.phoneNumbers);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(title, phoneNumbers, bix, personalInboxCell);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(phoneNumbers);
        dest.writeByte((byte) (bix ? 1 : 0));
        dest.writeByte((byte) (personalInboxCell ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(badgeCount.get());
        dest.writeByte((byte) (selected.get() ? 1 : 0));
    }
}
