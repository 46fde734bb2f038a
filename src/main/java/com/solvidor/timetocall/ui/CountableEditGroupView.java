/*
 * Edit view variant whose edit mode always shows, enables and extends the field and raises the
 * keyboard; the flag only picks the hint size.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CountableEditGroupView extends CountableEditView {
    public CountableEditGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEditMode(boolean editMode) {
        int hintTextSize = editMode ? 14 : 16;
        this.editText.setVisibility(View.VISIBLE);
        this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) hintTextSize);
        // Always passes true, so the extended padding is used even when edit mode is switched off.
        super.setExtended(true);
        this.editText.setEnabled(true);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, 1);
    }
}
