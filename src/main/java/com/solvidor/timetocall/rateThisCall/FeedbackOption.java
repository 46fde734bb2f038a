/*
 * Pairs a fixed label, which is logged as a reason when checked, with a styled CheckBox showing
 * the display name; FeedbackSubmitActivity places and reads these checkboxes.
 */
package com.solvidor.timetocall.rateThisCall;

import android.content.Context;
import android.widget.CheckBox;

import com.vocalocity.Administration.R;

/**
 * UI part of a {@link FeedbackSubmitActivity}'s option.
 */

class FeedbackOption {
    String label;
    CheckBox checkBox;

    FeedbackOption(String label, String displayName, Context context) {
        this.label = label;
        checkBox = new CheckBox(context);
        checkBox.setText(displayName);
        checkBox.setTextAppearance(context, R.style.styleFeedbackOption);
    }
}
