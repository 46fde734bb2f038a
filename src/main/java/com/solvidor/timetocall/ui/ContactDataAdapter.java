/*
 * Lists a contact's data entries in a RecyclerView and groups consecutive entries that share a
 * label under one visible label. A tap or long press on a row passes the entry at the row's
 * current position to an OnContactDataClickListener. Numbers are shown through
 * ContactsUtils.getDisplayNameOrBlocked. For numbers, applyColors may highlight the number in use
 * or color a suspected-spam entry. The active number and contact source are set only by the
 * four-argument constructor.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

import app.chat.ContactsUtils;
import contacts2.ContactData;
import contacts2.ContactType;

import java.util.List;

public class ContactDataAdapter extends RecyclerView.Adapter<ContactDataViewHolder> {
    private final List<ContactData> contacts;
    private final OnContactDataClickListener listener;
    /**
     * Both stay null with the two-argument constructor. That turns off in-use highlighting but
     * still allows spam coloring.
     */
    private String activeNumber;
    private ContactType contactSource;

    public interface OnContactDataClickListener {
        void onContactDataSelected(ContactData contactData);
        boolean onContactDataLongPressed(ContactData contactData);
    }

    public ContactDataAdapter(@NonNull List<ContactData> contacts, OnContactDataClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    public ContactDataAdapter(ContactType contactType, @NonNull List<ContactData> contacts, String targetNumber, OnContactDataClickListener listener) {
        this(contacts, listener);
        this.activeNumber = targetNumber;
        this.contactSource = contactType;
    }

    @Override
    public void onBindViewHolder(ContactDataViewHolder holder, int position) {
        ContactData contactData = contacts.get(position);

        String label = contactData.getDataLabel();
        // Grouping relies on the list being ordered by label, because only the previous entry is
        // compared. The first row of a group shows the label and hides the separator, and later
        // rows do the opposite. A label of two or more characters gets its first letter
        // upper-cased, so mobile becomes Mobile.
        if (position == 0 || !contactData.getDataLabel().equals(contacts.get(position - 1).getDataLabel())) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.GONE);
            if (label != null && label.length() > 1) {
                label = Character.toUpperCase(label.charAt(0)) + label.substring(1);
            }
            holder.labelView.setText(label);
        } else {
            holder.labelView.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.VISIBLE);
        }

        if (!contactData.getDataType().equals(ContactData.DataType.Number)) {
            holder.valueView.setText(contactData.getData());
        } else {
            String number = contactData.getData();
            String displayNumber = ContactsUtils.getDisplayNameOrBlocked(number, holder.valueView.getContext());
            holder.valueView.setText(displayNumber);
            applyColors(holder.labelView, holder.valueView, label, number);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.contact_data_selection_bottom_sheet_row, parent, false);
        ContactDataViewHolder viewHolder = new ContactDataViewHolder(contactView);

        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, so a recycled holder reports the
                    // row it shows now.
                    listener.onContactDataSelected(contacts.get(viewHolder.getAdapterPosition()));
                }
            }
        });

        contactView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The listener's answer decides whether the long press is consumed; with no
                    // listener it is not.
                    return listener.onContactDataLongPressed(contacts.get(viewHolder.getAdapterPosition()));
                }

                return false;
            }
        });

        return viewHolder;
    }

    private void applyColors(TextView labelView, TextView valueView, String label, String number) {
        int color;

        boolean activeNumberExtension = label != null && label.equals("Extension");
        boolean valueIsActiveNumber = activeNumber != null && number.equals(activeNumber) && contactSource != ContactType.COMPANY_DIRECTORY_CONTACT;
        // Highlighting needs an active number and either an Extension label or a value equal to
        // the active number outside the company directory. For example, active number 1001 on a
        // personal contact highlights only the row holding 1001.
        if (activeNumber != null && (activeNumberExtension || valueIsActiveNumber)) {
            // highlight the number in use for this call
            color = ContextCompat.getColor(valueView.getContext(), R.color.contact_details_titles_and_number_in_use);
            valueView.setTextColor(color);
        }

        // Applies only when no contact source was given and the label matches the suspected-spam
        // string; both label and value are then colored.
        if(contactSource == null && label != null && label.equals(labelView.getContext().getString(R.string.call_suspected_spam))) {
            color = ContextCompat.getColor(labelView.getContext(), R.color.contact_details_suspected_spam_title_and_number);
            labelView.setTextColor(color);
            valueView.setTextColor(color);
        }
    }
}
