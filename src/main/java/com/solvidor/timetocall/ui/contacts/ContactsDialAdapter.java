/*
 * Extends the contacts list with an extra row offering a typed number when the cursor yields no
 * matches. When that row is shown it sits at position 0 with view type 1, and contact positions
 * are shifted down by one before the base adapter binds them. Clicks on it report the stored
 * search number to the new-entry listener.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.OverridableReader;
import validation.VersionUtils;

public class ContactsDialAdapter extends ContactsAdapter implements View.OnClickListener {

    interface NewEntryListener {
        void onNewEntryClick(String number);
    }

    private String searchNumber;

    private int buttonLayoutRes;
    private int buttonTextRes;
    private int buttonIconRes;

    private NewEntryListener newEntryListener;

    private boolean isNumberRowShown() {
        // The row appears only when there are no results (null or empty cursor) and a number
        // passed the check in setSearchNumber.
        return (cursor == null || cursor.getCount() == 0) && searchNumber != null;
    }

    ContactsDialAdapter(OverridableReader<BaseContactViewHolder> holderFactory, int layout, int buttonLayoutRes, int buttonTextRes, int buttonIconRes, SortOrder sortOrder, NewEntryListener listener) {
        super(holderFactory, layout, sortOrder);
        this.buttonLayoutRes = buttonLayoutRes;
        this.buttonTextRes = buttonTextRes;
        this.buttonIconRes = buttonIconRes;
        this.newEntryListener = listener;
    }

    public void setSearchNumber(String searchNumber) {
        // Any number failing the check clears the stored value, which also hides the number row.
        if (searchNumber != null && VersionUtils.isValid(searchNumber)) this.searchNumber = searchNumber;
        else this.searchNumber = null;
    }

    @Override
    public int getItemCount() {
        int addButtonAddition = isNumberRowShown() ? 1 : 0;
        // With a null cursor and a stored number the count is 1; with 20 cursor rows the number
        // row is hidden, so the count is 20.
        return (cursor == null) ? addButtonAddition : (addButtonAddition + cursor.getCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (isNumberRowShown() && position == 0) {
            // 1 is the view type onCreateViewHolder checks to inflate the button layout.
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adjustablePosition = isNumberRowShown() ? position - 1 : position;
        if (isNumberRowShown() && position <= 0) {
            if (isNumberRowShown()) {
                ((InputNumberViewHolder) holder).setNumberText(searchNumber);
            }
        } else {
            super.onBindViewHolder(holder, adjustablePosition);
        }
    }

    @Override
    public void onClick(View view) {
        newEntryListener.onNewEntryClick(this.searchNumber);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View cell = inflater.inflate(buttonLayoutRes, parent, false);
            // The adapter itself is the click listener, so a number row sends whatever
            // searchNumber holds at click time, not the value at bind time.
            cell.setOnClickListener(this);
            return new InputNumberViewHolder(cell, buttonTextRes, buttonIconRes);
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
