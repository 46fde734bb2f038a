/*
 * Holds one security-question row, caching its question text and check-mark views. They are found
 * once in the constructor so that each bind avoids repeated lookups.
 */
package com.solvidor.timetocall.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

class SecurityQuestionViewHolder extends RecyclerView.ViewHolder {

    private TextView questionText;
    private ImageView checkMark;

    SecurityQuestionViewHolder(View view) {
        super(view);
        questionText = view.findViewById(R.id.security_question);
        checkMark = view.findViewById(R.id.check_mark);
    }

    ImageView getCheckMark() {
        return checkMark;
    }

    TextView getQuestionText() {
        return questionText;
    }
}
