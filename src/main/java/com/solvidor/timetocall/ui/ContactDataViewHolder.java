/*
 * Holds the label, value and separator views of one contact data row, looked up once at inflation.
 * Adapters toggle the label and separator to mark where a group starts.
 */
package com.solvidor.timetocall.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

class ContactDataViewHolder extends RecyclerView.ViewHolder {
    final TextView labelView;
    final TextView valueView;
    final View separatorView;

    ContactDataViewHolder(View view) {
        super(view);
        labelView = view.findViewById(R.id.label);
        valueView = view.findViewById(R.id.value);
        separatorView = view.findViewById(R.id.separator);
    }
}
