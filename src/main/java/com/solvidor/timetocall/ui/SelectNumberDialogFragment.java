/*
 * Dialog that lists the numbers from a DefaultNumberStore as radio buttons, grouped under one
 * header per inbox, with an optional ask-me button first and an optional set-as-default checkbox.
 * In radio mode the dialog gets OK and Cancel labels, and a tap only changes the choice. Otherwise
 * the radio circles are hidden and a tap picks the number at once through onPositiveClick. On the
 * positive path, a checked box stores the chosen number as the default before the inherited
 * handling runs.
 */
package com.solvidor.timetocall.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.netwotk.bi.TelneLixData;

import app.chat.ContactsUtils;
import syrabex.DefaultNumberStore;
import factories.ContextFactory;

import java.util.Collection;

public class SelectNumberDialogFragment extends BaseDialogFragment {

    private RadioGroup radioGroup;
    private CheckBox checkBox;
    /**
     * Raw number of the current choice, taken from the button's tag. It is null until a button is
     * tapped or preselected.
     */
    private String selectedNumber;
    private DefaultNumberStore telneLixStore;
    private class RadioClickListener implements View.OnClickListener {
        /**
         * Both call sites pass isRadioButtons, so this flag is true in radio mode, where a tap
         * waits for OK, and false in tap-to-pick mode.
         */
        private final boolean addCheckboxButton;

        public RadioClickListener(boolean addCheckboxButton) {
            this.addCheckboxButton = addCheckboxButton;
        }

        @Override
        public void onClick(View v) {
            RadioButton btn = (RadioButton) v;
            inputText = btn.getText().toString();
            // The ask-me button gets no tag, so its label becomes the selected value. Number
            // buttons show a display name but carry the raw number in their tag.
            selectedNumber = btn.getTag() != null ? (String) btn.getTag() : inputText;
            if (!addCheckboxButton) {
                onPositiveClick();
            }
        }
    }

    public static SelectNumberDialogFragment newInstance(Context ctx, String title, boolean addAskMeButton, boolean addCheckboxButton, boolean isRadioButtons, @NonNull Bundle requestInfo, Fragment targetFragment) {
        SelectNumberDialogFragment fragment = new SelectNumberDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", null);
        // The addOK and addCancel labels are stored only in radio mode; tap-to-pick dialogs leave
        // those keys unset.
        if(isRadioButtons) {
            args.putString("addOK", ctx.getString(R.string.select_number_positive_button));
            args.putString("addCancel", ctx.getString(R.string.select_number_negative_button));
        }
        args.putBoolean("isRadioButtons", isRadioButtons);
        args.putBoolean("addAskMeButton", addAskMeButton);
        args.putBoolean("addCheckboxButton", addCheckboxButton);
        args.putBundle("request_info", requestInfo);
        fragment.setArguments(args);
        // Request code 1 identifies this dialog to the target fragment.
        fragment.setTargetFragment(targetFragment, 1);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.select_number_radio_group, new LinearLayout(getActivity()), false);
        radioGroup = (RadioGroup) v.findViewById(R.id.select_number_radio_group);
        // The store may not be set yet when the content view is built, so it is read here if
        // needed.
        if (telneLixStore == null) {
            telneLixStore = new ContextFactory().readWithContext(getActivity());
        }
        Collection<TelneLixData> businessInboxes = telneLixStore.getInboxesWithPersonal();
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.set_as_default_checkbox_layout);
        checkBox = (CheckBox) linearLayout.findViewById(R.id.set_as_default_checkbox);
        boolean isRadioButtons = getArguments().getBoolean("isRadioButtons");
        boolean isCheckBoxAvailableAndVisible = getArguments().getBoolean("addCheckboxButton");
        linearLayout.setVisibility(isCheckBoxAvailableAndVisible ? View.VISIBLE : View.GONE);
        if (getArguments().getBoolean("addAskMeButton")) {
            RadioButton askMeButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.select_number_radio_button, radioGroup, false);
            askMeButton.setOnClickListener(new RadioClickListener(isRadioButtons));
            radioGroup.addView(askMeButton);
        }
        for (TelneLixData box : businessInboxes) {
            String phoneString = box.getAutoAttendantName();
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.select_number_header, radioGroup, false);
            textView.setText(phoneString);
            radioGroup.addView(textView);
            for (String phoneNumber : box.getDids()) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.select_number_radio_button, radioGroup, false);
                if(!isRadioButtons){
                    // An empty StateListDrawable hides the radio circle, so the row reads as a
                    // plain tap target.
                    radioButton.setButtonDrawable(new StateListDrawable());
                }
                radioButton.setText(ContactsUtils.getDisplayNameOrBlocked(phoneNumber,getContext()));
                radioButton.setTag(phoneNumber);
                RadioClickListener onRadioClick = new RadioClickListener(isRadioButtons);
                radioButton.setOnClickListener(onRadioClick);
                radioGroup.addView(radioButton);

            }
        }
        // Preselects the child at index 1, but only if it is a radio button. Without ask-me, index
        // 0 is the first inbox header and index 1 is its first number, which gets checked. With
        // ask-me, index 1 is that header, so nothing is checked. An empty first inbox also puts a
        // header at index 1, again leaving nothing checked.
        View child = radioGroup.getChildAt(1);
        if (child instanceof RadioButton) {
            RadioButton childBtn = (RadioButton) child;
            childBtn.setChecked(true);
            inputText = childBtn.getText().toString();
            selectedNumber = childBtn.getTag() != null ? (String) childBtn.getTag() : inputText;
        }
        return v;
    }



    @Override
    protected void onPositiveClick() {
        // checkBox is assigned in createContentView. When it is checked, selectedNumber becomes
        // the stored default before the inherited positive handling runs.
        if (checkBox.isChecked()) {
            telneLixStore.setDefaultNumber(selectedNumber);
        }
        super.onPositiveClick();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // After the base dialog is built, the store is read again from the activity, and this
        // instance is the one that onPositiveClick writes to.
        telneLixStore = new ContextFactory().readWithContext(getActivity());
        return dialog;
    }
}
