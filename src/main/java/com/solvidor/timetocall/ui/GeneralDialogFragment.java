/*
 * Builds an AlertDialog entirely from its arguments bundle. The static factories fill that bundle
 * with the title, the message, up to three button labels, an optional text box and a
 * caller-supplied request_info bundle. Button taps go through handleButtonClick to the overridable
 * onPositiveClick, onNegativeClick and onNeutralClick hooks. These report to the hosting activity
 * through DialogClickListener or NeutralDialogListener, passing the fragment tag, the typed text
 * and request_info. When a text box is shown, the positive button is enabled only while the
 * trimmed input is non-empty and differs from the prefilled text, unless the box is multi-line.
 */
package com.solvidor.timetocall.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import app.chat.ActivityUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

public class GeneralDialogFragment extends DialogFragment {

    /**
     * Trimmed text typed so far, kept current by the text watcher and saved in
     * onSaveInstanceState. Subclasses may also set it, and it is what the positive and neutral
     * callbacks receive.
     */
    protected String inputText = "";
    /**
     * Copy of the request_info argument, set at the start of onCreateDialog and null before then.
     * Besides being passed back to listeners, it carries the multi-line flag.
     */
    protected Bundle requestInfo;
    private EditText editText = null;
    /**
     * Prefilled text, compared with inputText so the positive button stays disabled until the user
     * changes something.
     */
    private String initialInput = "";
    /**
     * Captured in onDialogShown, because AlertDialog buttons exist only once the dialog is shown.
     * It stays null before that and when no positive label was given.
     */
    private Button positiveButton;

    public static GeneralDialogFragment newInstanceWithResources(Context ctx, int title, int message,
                                                                 int positiveBtn, int negativeBtn, Bundle reqInfo) {
        // A title id of zero or less means no title, and a negative id of zero or less means no
        // negative button. The message and positive ids are always resolved, so they must be valid
        // resources.
        String titleStr = title <= 0 ? null : ctx.getString(title);
        String msgStr = ctx.getString(message);
        String positiveStr = ctx.getString(positiveBtn);
        String negativeStr = negativeBtn > 0 ? ctx.getString(negativeBtn) : null;
        return newInstance(titleStr, msgStr, positiveStr, negativeStr, reqInfo);
    }

    public static GeneralDialogFragment newInstance(String title, String message, String positiveBtn, String negativeBtn, Bundle reqInfo) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:getInstance() Title: " + title + ", Msg: " + message + ", pos btn: " + positiveBtn
                        + ", nega btn: " + negativeBtn + ", req info: " + reqInfo);
        // Delegates with a null neutral label.
        return newInstanceWithButtons(title, message, positiveBtn, negativeBtn, null, reqInfo);
    }

    public static GeneralDialogFragment newInstanceWithButtons(String title, String message, String positiveBtn, String negativeBtn, String neutralBtn, Bundle reqInfo) {

        // Each button key holds its label, and onCreateDialog adds a button only when
        // StringUtils.isEmpty rejects that label. After recreation, onCreateDialog and the click
        // hooks read everything back from this bundle.
        GeneralDialogFragment generalDialogFragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("addOK", positiveBtn);
        args.putString("addCancel", negativeBtn);
        args.putString("addNeutral", neutralBtn);
        args.putBundle("request_info", reqInfo);
        generalDialogFragment.setArguments(args);
        return generalDialogFragment;
    }

    public static GeneralDialogFragment newInstanceWithTextBox(String title, String message, String hint, String initial,
                                                               String positiveBtn, String negativeBtn, Bundle reqInfo, boolean editTextInitialFocus) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "GeneralDialogFragment:getInstanceWithTextBox()" +
                " Title: " + title + ", Msg: " + message + ", Hint: " + hint + ", pos btn: " + positiveBtn
                + ", nega btn: " + negativeBtn + ", req info: " + reqInfo + ", isEditTextInitialFocus: " + editTextInitialFocus);
        // Adds the text-box keys to the same arguments bundle that newInstance created. They must
        // be in place before the fragment is shown, since onCreateDialog reads them.
        GeneralDialogFragment f = GeneralDialogFragment.newInstance(title, message, positiveBtn, negativeBtn, reqInfo);
        f.getArguments().putBoolean("addEditText", true);
        f.getArguments().putString("initialInput", initial);
        f.getArguments().putString("hint", hint);
        f.getArguments().putBoolean("EDIT_TEXT_INITIAL_FOCUS", editTextInitialFocus);
        return f;
    }

    /**
     * Hook for dialogs without a text box. A subclass returns a view to place in the dialog; null
     * leaves only the message.
     */
    protected View createContentView() {
        return null;
    }

    private void handleButtonClick(int which) {
        // Maps the AlertDialog button constant to the matching hook; all three button listeners
        // share this path.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onPositiveClick();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                onNegativeClick();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                onNeutralClick();
            default:
                break;
        }
    }

    private boolean isMultiLine() {
        // Reads the flag from requestInfo. It therefore returns false until onCreateDialog has
        // copied the bundle, and whenever no request_info was given.
        if (requestInfo == null) {
            return false;
        }
        return requestInfo.getBoolean("extra_multi_line_edit_text", false);
    }

    private void onEditTextFocusChanged(View v, boolean hasFocus) {
        // Runs on every focus change of the box. Posting defers showing the keyboard until the
        // current focus event has been handled.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void onPositiveButtonClick(DialogInterface dialog, int which) {
        handleButtonClick(which);
    }

    private void onNegativeButtonClick(DialogInterface dialog, int which) {
        handleButtonClick(which);
    }

    private void onNeutralButtonClick(DialogInterface dialogInterface, int which) {
        handleButtonClick(which);
    }

    private void onDialogShown(final AlertDialog dialog, DialogInterface dialogInterface) {
        // The initial button state is computed here, because the text watcher has no button to
        // update while onCreateDialog runs.
        ActivityUtils.applyDialogTypeface(dialog, dialog.getContext());

        if (!StringUtils.isEmpty(getArguments().getString("addOK"))) {
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            updateButtonState(positiveButton);
        }
    }

    private void updateButtonState(Button button) {
        if (editText != null && button != null) {
            // Example with "Home" prefilled in a single-line box: "Home" keeps the button
            // disabled, "Home2" enables it, and "   " trims to empty and disables it. A multi-line
            // box only requires non-empty text. Dialogs without a text box never touch the button.
            button.setEnabled(!StringUtils.isEmpty(inputText) && (!inputText.equals(initialInput) || isMultiLine()));
        }
    }

    protected void onNegativeClick() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onNegativeClick() ");
        // Dismisses before notifying, and always reports an empty string instead of inputText. The
        // host activity must implement DialogClickListener, or the cast throws ClassCastException.
        dismiss();
        ((DialogClickListener) getActivity()).onNegativeClicked(getTag(), "", this.getArguments().getBundle("request_info"));
    }

    protected void onNeutralClick() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onNeutralClick() ");
        // The host activity must implement NeutralDialogListener. Unlike the negative path, this
        // one passes the typed text.
        dismiss();
        ((NeutralDialogListener) getActivity()).onNeutralClicked(getTag(), inputText, requestInfo);
    }

    protected void onPositiveClick() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onPositiveClick() ");
        // Notifies before dismissing, and only when the activity implements DialogClickListener;
        // otherwise the dialog just closes.
        if (getActivity() instanceof DialogClickListener) {
            ((DialogClickListener) getActivity()).onPositiveClicked(getTag(), inputText, this.getArguments().getBundle("request_info"));
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onCancel() ");

        // A back press or a touch outside the dialog is reported to a listening activity as a
        // negative click with empty text. Only when no activity listens does the fragment dismiss
        // itself here.
        if (getActivity() instanceof DialogClickListener) {
            ((DialogClickListener) getActivity()).onNegativeClicked(getTag(), "", this.getArguments().getBundle("request_info"));
        } else {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        requestInfo = getArguments().getBundle("request_info");
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onCreateDialog() invoked.");
        if (savedInstanceState != null) {
            // Restores the typed text after recreation.
            inputText = savedInstanceState.getString("extra_user_input");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle);
        if (getArguments().getBoolean("addEditText")) {
            boolean multiLine = isMultiLine();
            View view = LayoutInflater.from(getActivity()).inflate(multiLine ? R.layout.dialog_fragment_edit_text_multi_line_input
                    : R.layout.dialog_fragment_edit_text_input, new LinearLayout(getActivity()), false);
            editText = (EditText) view.findViewById(R.id.dialog_input_edit_text);
            if (multiLine) {
                inputText = initialInput;
            } else {
                // Single-line boxes accept at most 24 characters; multi-line boxes get no length
                // filter.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
            }
            // Installed before the prefilled text is set, so setText on the initial input fires
            // the watcher and inputText starts as the trimmed initial value. While positiveButton
            // is still null, only inputText is updated.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    inputText = s.toString().trim();
                    if (positiveButton != null) {
                        updateButtonState(positiveButton);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            initialInput = getArguments().getString("initialInput", "");
            editText.setHint(getArguments().getString("hint"));
            if (!StringUtils.isEmpty(initialInput)) {
                editText.setText(initialInput);
                // Places the cursor at the end of the prefilled text.
                editText.setSelection(initialInput.length());
                if (getArguments().getBoolean("EDIT_TEXT_INITIAL_FOCUS")) {
                    // The focus listener is attached before requestFocus, so gaining focus here
                    // opens the keyboard. Without prefilled text, neither step runs.
                    editText.setOnFocusChangeListener(this::onEditTextFocusChanged);
                    editText.requestFocus();
                }
            }
            builder.setView(view);

        } else {
            View view = createContentView();
            if (view != null) {
                builder.setView(view);
            }
        }
        // Message and title come straight from the arguments and may be null, in which case the
        // dialog shows none.
        builder.setMessage(getArguments().getString("MESSAGE"));
        builder.setTitle(getArguments().getString("TITLE"));
        if (!StringUtils.isEmpty(getArguments().getString("addOK"))) {
            builder.setPositiveButton(getArguments().getString("addOK"), this::onPositiveButtonClick);
        }
        if (!StringUtils.isEmpty(getArguments().getString("addCancel"))) {
            builder.setNegativeButton(getArguments().getString("addCancel"), this::onNegativeButtonClick);
        }
        if (!StringUtils.isEmpty(getArguments().getString("addNeutral"))) {
            builder.setNeutralButton(getArguments().getString("addNeutral"), this::onNeutralButtonClick);
        }
        final AlertDialog dialog = builder.create();
        // Final setup waits for the show event, because only then do the dialog's buttons exist.
        dialog.setOnShowListener((dialogInterface) -> {
            onDialogShown(dialog, dialogInterface);
        });

        return dialog;
    }

    @Override
    public void onDestroy() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onDestroy() invoked.");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onDetach() invoked.");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralDialogFragment:onSaveInstanceState() ");
        // Pairs with the restore at the start of onCreateDialog.
        outState.putString("extra_user_input", inputText);
    }

    /**
     * Implemented by the host activity. The tag identifies which dialog fired, and reqInfo echoes
     * the caller's request_info bundle.
     */
    public interface DialogClickListener {
        void onPositiveClicked(String tag, String inputText, Bundle reqInfo);

        void onNegativeClicked(String tag, String inputText, Bundle reqInfo);
    }

    /**
     * Needed only for dialogs with a neutral button, since onNeutralClick casts to it without a
     * check.
     */
    public interface NeutralDialogListener extends DialogClickListener {
        void onNeutralClicked(String tag, String inputText, Bundle reqInfo);
    }
}
