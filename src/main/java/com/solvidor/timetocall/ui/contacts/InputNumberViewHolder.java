/*
 * Holds a row showing a typed-in phone number under a header and icon that the constructor sets
 * once; setNumberText updates only the number on each bind.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ContactsUtils;

import com.vocalocity.Administration.R;

class InputNumberViewHolder extends RecyclerView.ViewHolder {
    private final TextView numberText;

    InputNumberViewHolder(View itemView, @StringRes int headerTextId, @DrawableRes int iconResourceId) {
        super(itemView);
        numberText = itemView.findViewById(R.id.input_number_text);
        ImageView iconView = itemView.findViewById(R.id.input_number_icon);
        iconView.setBackgroundResource(iconResourceId);
        TextView header = itemView.findViewById(R.id.input_number_header);
        header.setText(headerTextId);
    }

    void setNumberText(final String number) {
        // The number passes through getDisplayNameOrBlocked before display rather than being shown
        // raw.
        String displayName = ContactsUtils.getDisplayNameOrBlocked(number, numberText.getContext());
        numberText.setText(displayName);
    }
}
