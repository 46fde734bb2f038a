/*
 * Note cells reuse the contact row holder, so their layout needs label, value and separator views.
 */
package com.solvidor.timetocall.ui;

import android.view.View;

class NoteViewHolder extends ContactDataViewHolder {
    NoteViewHolder(View view) {
        super(view);
    }
}
