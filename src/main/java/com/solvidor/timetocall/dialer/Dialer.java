/*
 * Shows a phone keypad screen that builds a number in a text field, shows the contact matching it,
 * and starts a call to it. onCreate wires the keys and restores a number. After that, key touches
 * go through insertAtCursor into the field. A formatting text watcher then re-formats the text,
 * toggles the buttons, and starts a background contact lookup. startCall strips separators, saves
 * the number for redial, hands it to CallLauncher and clears the field. Private preferences hold
 * the last dialed number, the unsent draft and a tooltip counter. The add-contact flow passes
 * through a dialog and two activity results.
 */
package com.solvidor.timetocall.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;
import com.solvidor.contacts.Reader;
import com.solvidor.timetocall.AnalyticsUtils;
import com.solvidor.timetocall.contacts.editor.ContactEditorActivity;
import com.solvidor.timetocall.ui.NewCallActivity;
import com.solvidor.timetocall.ui.contacts.ChooseContactActivity;

import app.chat.OverridableReader;
import app.chat.OverridableLoader;
import app.factory.ReaderFactory;
import app.launch.CallLauncher;
import app.launch.DialogCancelAction;
import app.util.StringUtils;
import app.analytics2.AnalyticsTracker;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.contacts.SpecialPhoneNumbers;
import account.AccountManager;
import analytics.StartCallReporter;
import contacts2.Contact;
import contacts2.ContactData;
import contacts.fragments.ContactsListFragment.DisplayedContacts;

import java.util.EnumSet;

/**
 * Represents the dialing screen
 */
public class Dialer extends AppCompatActivity
{
    /**
     * Preference key for the last number a call was started with; startCall reads it to redial
     * from an empty field, and the failed-call result reads it to restore the field.
     */
    private static final String LAST_NUMBER= "LAST_NUMBER_DIALED";
    private static final String CALL_DIALOG= "dialer_no_internet_for_torsarix_call";
    /**
     * Preference key for the field text saved in onPause; onCreate restores it when the launching
     * intent carries no number.
     */
    private static final String LAST_INPUT = "LAST_INPUT";
    /**
     * Intent extra read in onCreate; when it is non-empty, it takes priority over the saved draft.
     */
    private static final String NUMBER_DIALER = "NUMBER_TO_PUT_ON_DIALER";
    private static final int NEW_CONTACT_REQUEST_CODE = 11;
    private static final int CONTACT_CHOOSE_FOR_DIALER_REQUEST_CODE = 12;
    private static final int FAILED_CALL_REQUEST_CODE = 50;
    /**
     * Menu item ids that onCreateContextMenu adds and onContextItemSelected matches; they only
     * need to be distinct from each other.
     */
    private static final int DIALER_COPY_CONTEXT_MENU_ITEM_ID = 132412;
    private static final int DIALER_PASTE_CONTEXT_MENU_ITEM_ID = 132413;
    private static final String toolTipCounterName = "tooltip_counter";

    protected SharedPreferences preferences;
    /**
     * Builds a ToneGenerator for a stream and volume. If the constructor throws, it logs and
     * returns null, so callers must handle a missing generator.
     */
    protected final OverridableReader<ToneGenerator> toneGeneratorFactory = new OverridableReader<>() {
        @Override
        public ToneGenerator readRange(int stream, int value) {
            try {
                return new ToneGenerator(stream, value);
            } catch (RuntimeException e) {
                LoggerProvider.getLogger().
                        logErrorWithException(LogCategory.ACTIVITIES, "Dialer:getToneGenerator create error",e);
            }
            return null;
        }
    };
    protected ToneGenerator toneGenerator;
    protected ImageButton closeButton;
    protected ImageButton addContactButton;

    {
        new SpannableStringBuilder();
    }

    /**
     * Set by the long press on zero after it has inserted "+", so that the ACTION_UP that follows
     * does not also insert "0"; every ACTION_UP resets it.
     */
    private boolean suppressingKey;
    private RelativeLayout contextMenuContainer;
    protected EditText numberField;
    private ClipboardManager clipboardManager;
    private ImageButton contactsButton;
    private TextView contactNameView;
    private TextView contactPhoneTypeView;
    private Reader contactReader;
    /**
     * Supplies the activity whose private preferences onCreate opens.
     */
    protected final OverridableLoader<Activity> activityProvider = new OverridableLoader<>() {

        @Override
        public Activity load() {
            return Dialer.this;
        }
    };
    protected final OverridableReader<Reader> readerFactory = new ReaderFactory();

    private final CallLauncher callLauncher = new CallLauncher();
    /**
     * Passed to CallLauncher.executeCall together with this activity.
     */
    private final DialogCancelAction callListener = new DialogCancelAction(this);

    /**
     * Inserts the pressed key and plays its DTMF tone while the key is held
     */
    private class KeypadTouchListener implements View.OnTouchListener
    {
        /**
         * On ACTION_DOWN the tone starts, and on ACTION_UP the key text is inserted and the tone
         * stops. On ACTION_MOVE the tone is left alone while the view is still pressed and stopped
         * once the finger slides off. Returning false leaves the event unconsumed, so the view's
         * own handling still runs, including the long press on zero.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"KeypadTouchListener:onTouch() invoked. Motion event: " + event + ", View: " + view);
            DialerKey key = keyForView(view);

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    updateTone(true, key);
                    break;

                case MotionEvent.ACTION_UP:
                    if (!suppressingKey) {
                        insertAtCursor(key.toString());
                        view.performClick();
                    }
                    suppressingKey = false;
                    updateTone(false, key);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A null value tells updateTone to change nothing.
                    Boolean tone = view.isPressed() ? null : false;
                    updateTone(tone, key);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    updateTone(false, key);
            }

            return false;
        }
    }

    private final View.OnTouchListener keypadTouchListener= new KeypadTouchListener();

    /**
     * Disables the button for 300 ms around each call start, so a quick double tap cannot start
     * two calls.
     */
    protected View.OnClickListener startCallClickListener = new View.OnClickListener() {
        private static void reenable(View view) {
            view.setEnabled(true);
        }

        @Override
        public void onClick(View view) {
            view.setEnabled(false);
            startCall();
            view.postDelayed(() -> reenable(view), 300);
        }
    };

    private View.OnLongClickListener zeroLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onLongClick() long click on zero.");
            suppressingKey = true;
            insertAtCursor(DialerKey.PLUS.toString());

            return true;
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            deleteLastDigit();
        }
    };

    private View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:View.OnLongClickListener:onLongClick");
            setNumber("");
            return true;
        }
    };

    /**
     * Launches a Dialer
     * @param context The context to use when starting the Dialer
     */
    public static void start(Context context)
    {
        startWithNumber(context, "");
    }

    /**
     * Launches a Dialer with the given number
     * @param context The context to use when starting the Dialer
     */
    public static void startWithNumber(Context context, String number)
    {
        Intent intent = new Intent(context, Dialer.class);
        intent.putExtra(NUMBER_DIALER, number);
        context.startActivity(intent);
    }

    protected static void putNumberExtra(Intent dialerIntent, String number) {
        dialerIntent.putExtra(Dialer.NUMBER_DIALER, number);
    }

    /**
     * Deletes the way a hardware backspace would, so the EditText and its formatting watcher
     * handle separators themselves.
     */
    private void deleteLastDigit()
    {
        // While the cursor is hidden, the caret is moved to the end so that DEL removes the last
        // character, not one at a stale position.
        if(!numberField.isCursorVisible())
        {
            numberField.setSelection(numberField.length());
        }

        KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        numberField.dispatchKeyEvent(keyDown);

        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        numberField.dispatchKeyEvent(keyUp);
    }

    /**
     * Keeps the caret behind the inserted text. A caret at the end stays at the end even if
     * formatting adds separators. Otherwise it moves by the inserted length, capped at the new
     * length because setSelection past the end would throw. For example, with "123", the caret at
     * 1 and "9" inserted, the text becomes "1923" and the caret goes to min(4, 2) = 2.
     */
    private void insertAtCursor(String value) {
        int oldSelectionStart = numberField.getSelectionStart();
        boolean isSelectionAtEnd = (oldSelectionStart == numberField.length());
        insertText(value);
        if (isSelectionAtEnd) {
            numberField.setSelection(numberField.length());
        } else {
            int newSelectionStart = Math.min(numberField.length(), oldSelectionStart + value.length());
            numberField.setSelection(newSelectionStart);
        }
    }

    /**
     * Maps a keypad view id to its key. Any id not listed, the hash key included, falls through to
     * HASH.
     */
    private DialerKey keyForView(View view)
    {
        int id = view.getId();
        if (id == R.id.dialer_0) {
            return DialerKey.ZERO;
        }

        if (id == R.id.dialer_1) {
            return DialerKey.ONE;
        }

        if (id == R.id.dialer_2) {
            return DialerKey.TWO;
        }

        if (id == R.id.dialer_3) {
            return DialerKey.THREE;
        }

        if (id == R.id.dialer_4) {
            return DialerKey.FOUR;
        }

        if (id == R.id.dialer_5) {
            return DialerKey.FIVE;
        }

        if (id == R.id.dialer_6) {
            return DialerKey.SIX;
        }

        if (id == R.id.dialer_7) {
            return DialerKey.SEVEN;
        }

        if (id == R.id.dialer_8) {
            return DialerKey.EIGHT;
        }

        if (id == R.id.dialer_9) {
            return DialerKey.NINE;
        }

        if (id == R.id.dialer_asterisk) {
            return DialerKey.STAR;
        }

        return DialerKey.HASH;
    }

    /**
     * Reads the system setting for dialing tones; only the value 1 enables tones, and a missing
     * setting counts as disabled.
     */
    private boolean isDtmfEnabled()
    {
        boolean dtmfEnabled = false;
        int dtmfTone = 0;

        try
        {
            dtmfTone = Settings.System.getInt(getContentResolver(),Settings.System.DTMF_TONE_WHEN_DIALING);
        }
        catch (Settings.SettingNotFoundException exception)
        {
            /* setting missing: tones stay disabled */
        }

        if (dtmfTone == 1)
        {
            dtmfEnabled = true;
        }

        return dtmfEnabled;
    }

    /**
     * A tap on the field shows the caret for in-place editing and hides the soft keyboard, so
     * digits come only from the on-screen keypad.
     */
    private void onNumberFieldClicked(View view)
    {
        numberField.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
    }

    /**
     * Called when the contacts button is clicked
     */
    private class ContactsButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            openContactsScreen();
        }
    }

    /**
     * Replaces this screen with the new-call screen; finish() keeps the dialer from staying on the
     * back stack behind it.
     */
    private void openContactsScreen()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onContactsClicked() invoked.");
        NewCallActivity.start(this);
        finish();
    }

    /**
     * A state of true starts the key's DTMF tone, false stops it and null does nothing; nothing
     * happens at all when tones are disabled or no generator can be built.
     */
    private void updateTone(Boolean state, DialerKey key)
    {
        if (state == null)
        {
            return;
        }

        if (!isDtmfEnabled())
        {
            return;
        }

        if(null == getToneGenerator())
        {
            return;
        }

        if (state)
        {
            getToneGenerator().startTone(key.getDtmfValue());
        }
        else
        {
            // The generator is released after each stop, so getToneGenerator builds a fresh one on
            // the next key press.
            getToneGenerator().stopTone();

            if (toneGenerator != null)
            {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
    }

    /**
     * Looks up the contact for the entered number on a background thread and fills the name and
     * phone-type labels on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class ContactNameTask extends AsyncTask<String, Void, Contact>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        protected Contact doInBackground(String... phoneNumber)
        {
            Thread.currentThread().setName("GetContactNameTask");
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GetContactNameTask:doInBackground() invoked. ");

            if (phoneNumber[0] == null)
            {
                return null;
            }

            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GetContactNameTask:doInBackground() phone number before dash removal: " + phoneNumber[0]);
            // Separators are stripped first, so "(555) 123-4567" is searched as "5551234567".
            return contactReader.getFirstContactByCallerId(normalizeNumber(phoneNumber[0]));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Contact contact)
        {
            super.onPostExecute(contact);
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GetContactNameTask:onPostExecute() invoked. Contact: " + contact);

            if(contact != null)
            {
                contactNameView.setText(contact.getDisplayName());

                // The label comes from the contact's first data entry and is left unchanged when
                // the contact has no data.
                if (contact.getData() != null && !contact.getData().isEmpty()) contactPhoneTypeView.setText(contact.getData().get(0).getDataLabel());
            } else
            {
                contactNameView.setText("");
                contactPhoneTypeView.setText("");
            }
        }
    }

    private void reportScreenView()
    {
        String screenToReport = "Dialer";

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"Dialer:report() - sending to Analytics screen: " + screenToReport);

        AnalyticsTracker.getInstance().logScreen(screenToReport);
    }

    /**
     * Attaches the shared touch listener to all twelve keys and the click and long-click listeners
     * to delete. Only zero also gets a long click, which types "+". The formatting watcher is then
     * added to the field.
     */
    private void setupKeypad()
    {
        View zero = findViewById(R.id.dialer_0);
        View one = findViewById(R.id.dialer_1);
        View two = findViewById(R.id.dialer_2);
        View three = findViewById(R.id.dialer_3);
        View four = findViewById(R.id.dialer_4);
        View five = findViewById(R.id.dialer_5);
        View six = findViewById(R.id.dialer_6);
        View seven = findViewById(R.id.dialer_7);
        View eight = findViewById(R.id.dialer_8);
        View nine = findViewById(R.id.dialer_9);
        View star = findViewById(R.id.dialer_asterisk);
        View hash = findViewById(R.id.dialer_hash);
        View delete = findViewById(R.id.dialer_delete);
        // Delete starts hidden and is shown by the watcher once the field has text.
        delete.setVisibility(View.INVISIBLE);
        zero.setOnTouchListener(keypadTouchListener);
        zero.setOnLongClickListener(zeroLongClickListener);
        one.setOnTouchListener(keypadTouchListener);
        two.setOnTouchListener(keypadTouchListener);
        three.setOnTouchListener(keypadTouchListener);
        four.setOnTouchListener(keypadTouchListener);
        five.setOnTouchListener(keypadTouchListener);
        six.setOnTouchListener(keypadTouchListener);
        seven.setOnTouchListener(keypadTouchListener);
        eight.setOnTouchListener(keypadTouchListener);
        nine.setOnTouchListener(keypadTouchListener);
        star.setOnTouchListener(keypadTouchListener);
        hash.setOnTouchListener(keypadTouchListener);
        delete.setOnClickListener(deleteClickListener);
        delete.setOnLongClickListener(deleteLongClickListener);

        // Formats input for the country code that the account session reports for numbers.
        TextWatcher watcher = new PhoneNumberFormattingTextWatcher(AccountManager.getInstance().getSession().getCountryCode(IAccountData.eLocaleType.NUMBERS))
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onTextChanged() of dialer invoked. Text: " + s);
                super.onTextChanged(s, start, before, count);
                String dialerText = s.toString();
                updateClearButton(dialerText);

                if(dialerText.length() > 0)
                {
                    delete.setVisibility(View.VISIBLE);
                    // The serial executor runs lookups one at a time in the order of typing, so
                    // the labels end up showing the result for the latest text.
                    new ContactNameTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, getEnteredNumber());
                    // The copy/paste long-press menu is registered only while the field is empty
                    // and is unregistered as soon as text appears.
                    unregisterForContextMenu(contextMenuContainer);
                } else
                {
                    delete.setVisibility(View.INVISIBLE);
                    contactNameView.setText("");
                    contactPhoneTypeView.setText("");
                    numberField.setCursorVisible(false);
                    registerForContextMenu(contextMenuContainer);
                }
            }
        };

        numberField.addTextChangedListener(watcher);
        numberField.setOnClickListener(view -> onNumberFieldClicked(view));
        // Keeps the system keyboard from opening when the field gains focus.
        numberField.setShowSoftInputOnFocus(false);
    }

    /**
     * Starts a call to the current number entered into the field
     */
    protected void startCall()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:startCallClicked() invoked.");
        String phoneNumber = getEnteredNumber();

        // An empty field is not dialed; it is refilled with the last dialed number, so a second
        // press redials it.
        if (StringUtils.isEmpty(phoneNumber))
        {
            setNumber(preferences.getString(LAST_NUMBER, ""));
        }
        else
        {
            String normalizedNumber = normalizeNumber(phoneNumber);

            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:startCallClicked() phone number: " + normalizedNumber);

            // The stored number is the one without separators, so a later redial restores that
            // form.
            preferences.edit().putString(LAST_NUMBER, normalizedNumber).apply();

            // Special call-flip numbers go through callFlip instead of a normal call; a returned
            // dialog there is reported as a call-flip error and shown.
            if (!SpecialPhoneNumbers.isCallFlipNumber(normalizedNumber))
            {
                DialogFragment dialogFragment = callLauncher.executeCall(this, normalizedNumber, normalizedNumber, "", callListener);

                if(dialogFragment != null)
                {
                    // executeCall returns a dialog only when one must be shown;
                    // commitAllowingStateLoss lets it be added even after the activity state has
                    // been saved.
                    getSupportFragmentManager().beginTransaction().add(dialogFragment, CALL_DIALOG).commitAllowingStateLoss();
                }
            }
            else
            {
                DialogFragment dialogFragment = callLauncher.callFlip(this.getApplicationContext());

                if(dialogFragment != null)
                {
                    AnalyticsUtils.reportCallFlipError();
                    dialogFragment.show(getSupportFragmentManager(), "noInternetConnectionDialog");
                }
            }
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:startCallClicked before setText");

            // The field is cleared after each call attempt, whether or not a dialog was shown.
            setNumber("");
            StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.DIALER);
        }
    }

    /**
     * With the caret visible, the selection is replaced. Start and end are ordered with min and
     * max because the selection anchor can sit after its end. With the caret hidden, text is
     * always appended.
     */
    protected void insertText(String text) {
        if (numberField.isCursorVisible()) {
            int start = Math.min(numberField.getSelectionStart(), numberField.getSelectionEnd());
            int end = Math.max(numberField.getSelectionStart(), numberField.getSelectionEnd());
            Editable numberField = this.numberField.getText();
            numberField.replace(start, end, text);
        } else {
            numberField.append(text);
        }
    }

    /**
     * Returns the text currently in the number field
     * @return The entered number
     */
    protected String getEnteredNumber()
    {
        return this.numberField.getText().toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onActivityResult() req code: " + requestCode + ", result code: " + resultCode + ", data: " + data);
        // Read before the switch because both contact flows match the contact against the number
        // still shown in the field.
        String enteredNumber = numberField.getText().toString();

        switch (requestCode)
        {
            case CONTACT_CHOOSE_FOR_DIALER_REQUEST_CODE:
            {
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        Contact contact = (Contact) data.getSerializableExtra("EXTRA_CONTACT");
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onActivityResult() chosen contact is: " + contact);
                        if (contact != null)
                        {
                            // A chosen existing contact is opened in the editor with the entered
                            // number, and the editor's result returns under
                            // NEW_CONTACT_REQUEST_CODE.
                            ContactEditorActivity.startForResultAtEditMode(this, enteredNumber, contact, NEW_CONTACT_REQUEST_CODE);
                        }
                        break;
                }
                break;
            }
            // result from the contact editor
            case NEW_CONTACT_REQUEST_CODE:
                switch (resultCode){
                    // Only editor results 2 and 3 update the labels, and only when the returned
                    // contact holds a number entry equal to the entered text.
                    case 2:
                    case 3:
                        Contact contact = (Contact) data.getSerializableExtra("resultContact");
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onActivityResult() contact received: " + contact);
                        if(contact != null)
                        {
                            ContactData phoneData = contact.findData(ContactData.DataType.Number, enteredNumber);
                            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onActivityResult() phone data extracted: " + phoneData);

                            if(phoneData != null)
                            {
                                contactNameView.setText(contact.getDisplayName());
                                contactPhoneTypeView.setText(phoneData.getDataLabel());
                            }
                        }
                        break;
                }
            break;
            case FAILED_CALL_REQUEST_CODE:
                // The field is refilled with the last dialed number.
                String lastNumber = preferences.getString(LAST_NUMBER, "");
                setNumber(lastNumber);
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onActivityResult() with requestCode: FAILED_CALL_REQUEST_CODE, lastNumberDialed:" + lastNumber);
                break;
        }
    }

    /**
     * Offers two paths for the entered number. Item 0 opens the contact editor in add mode. Item 1
     * picks an existing contact from the CLOUD set. Both paths end in onActivityResult.
     */
    private void showAddNumberOptionsDialog(final String phoneNumber){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:showAddNumberOptionsDialog() invoked.");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SolvidorAlertDialogStyle);
        builder.setItems(R.array.new_dialer_options_for_contact, new DialogInterface.OnClickListener()
                 {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {
                         LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onClick() Add Number options dialod clicked. Which:" + which);
                         switch (which)
                         {
                             case 0:
                                 ContactEditorActivity.startForResultAtAddMode(Dialer.this, phoneNumber, NEW_CONTACT_REQUEST_CODE);
                                 break;

                             case 1:
                                 ChooseContactActivity.startForResult(Dialer.this, CONTACT_CHOOSE_FOR_DIALER_REQUEST_CODE, EnumSet.of(DisplayedContacts.CLOUD), true);
                                 break;

                             default:
                                 break;
                         }
                         dialog.dismiss();
                     }
                 }
        );
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (clipboardManager != null) {
            if (item.getItemId() == DIALER_COPY_CONTEXT_MENU_ITEM_ID) {
                ClipData clip = ClipData.newPlainText(getEnteredNumber(), getEnteredNumber());
                clipboardManager.setPrimaryClip(clip);
            }
            else if (item.getItemId() == DIALER_PASTE_CONTEXT_MENU_ITEM_ID) {
                ClipData clip = clipboardManager.getPrimaryClip();
                if (clip != null) {
                    CharSequence pastedText = clip.getItemAt(0).getText();
                    if (pastedText != null) {
                        insertText(pastedText.toString());
                        numberField.setSelection(numberField.length());
                    }
                    return true;
                }
            }
           return false;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        // Both the contact reader and the preferences must exist before anything that reads them
        // runs; incrementTooltipCounter runs on the next line and needs the preferences.
        this.contactReader = readerFactory.readWithContext(getApplicationContext());
        preferences = activityProvider.load().getPreferences(Activity.MODE_PRIVATE);
        incrementTooltipCounter();
        addContactButton = findViewById(R.id.dialer_add);
        closeButton = findViewById(R.id.dialer_button_close);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onCreate() invoked.");
        contextMenuContainer = (RelativeLayout) findViewById(R.id.dialer_view_container_rl);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onCreate before setText");
        this.numberField = findViewById(R.id.dialer_et);
        // Runs after numberField is found, because setupKeypad attaches its watcher to it.
        setupKeypad();

        AppCompatImageView startCallButton = findViewById(R.id.ib_start_call);
        startCallButton.setOnClickListener(startCallClickListener);

        // These labels are assigned before setNumber below, because the watcher that setNumber
        // triggers writes to them.
        contactNameView = (TextView) findViewById(R.id.dialer_contact_name);
        contactPhoneTypeView = (TextView) findViewById(R.id.dialer_contact_phone_type);
        Intent intent = this.getIntent();
        String numberToDisplay = intent.getStringExtra(NUMBER_DIALER);

        if (!StringUtils.isEmpty(numberToDisplay))
        {
            setNumber(numberToDisplay);
        }
        else
        {
            setNumber(preferences.getString(LAST_INPUT, ""));
        }
        // The caret starts hidden and at the end, so keypad input appends until the user taps the
        // field.
        this.numberField.setCursorVisible(false);
        this.numberField.setSelection(this.numberField.length());
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        findViewById(R.id.dialer_button_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onClick() dialer_button_close was clicked.");
                Dialer.this.finish();
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onClick() after finish.");
            }
        });

        addContactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewDialer:onClick() add contact button clicked.");
                String enteredNumber = getEnteredNumber();
                showAddNumberOptionsDialog(enteredNumber);
            }
        });

        contactsButton = findViewById(R.id.dialer_button_contacts);
        contactsButton.setOnClickListener(new ContactsButtonListener());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onCreateContextMenu() View: " + view);
        // Only the container view gets items: copy when there is text, and paste when the
        // clipboard holds plain text. Each item label includes the text it would copy or paste.
        if (view == contextMenuContainer)
        {
            if (!StringUtils.isEmpty(getEnteredNumber()))
            {
                menu.add(Menu.NONE, DIALER_COPY_CONTEXT_MENU_ITEM_ID, Menu.NONE, getString(R.string.keypad_copy) + " " + getEnteredNumber());
            }

            if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
            {
                menu.add(Menu.NONE, DIALER_PASTE_CONTEXT_MENU_ITEM_ID, Menu.NONE, getString(R.string.keypad_paste) + " " + clipboardManager.getPrimaryClip().getItemAt(0).getText());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onDestroy() ");
        unregisterForContextMenu(contextMenuContainer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        String dialerInput = getEnteredNumber();
        // Saves the current text as the draft that onCreate restores.
        preferences.edit().putString(LAST_INPUT, dialerInput).apply();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onRestoreInstanceState() invoked.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onResume() invoked.");
        // Reports the screen view on each resume, not only on creation.
        reportScreenView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onSaveInstanceState() invoked.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:onStart() invoked.");
    }

    /**
     * Builds the generator lazily on the ring stream at volume 70 (100 minus 30). When building
     * fails it returns null, and the next call tries again.
     */
    protected ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            toneGenerator = toneGeneratorFactory.readRange(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME - 30);
        }
        return toneGenerator;
    }

    /**
     * Counts screen openings but stops writing once the value reaches 3: 0 becomes 1, 2 becomes 3,
     * and 3 stays 3.
     */
    protected void incrementTooltipCounter() {
        int toolTipCounter = preferences.getInt(toolTipCounterName, 0);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Dialer:incrementTooltipCounter() toolTipCounter: " + toolTipCounter);
        if (toolTipCounter <= 2)
        {
            preferences.edit().putInt(toolTipCounterName, ++toolTipCounter).apply();
        }
    }

    /**
     * Removes separators such as spaces, dashes and parentheses that the formatter inserts,
     * leaving the dialable characters.
     */
    protected String normalizeNumber(String number) {
        return PhoneNumberUtils.stripSeparators(number);
    }

    /**
     * Despite its name, this shows the add-contact button for non-empty text and hides it for
     * empty text.
     */
    protected void updateClearButton(String dialerText) {
        if(dialerText.length() > 0) {
            addContactButton.setVisibility(View.VISIBLE);
        } else {
            addContactButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skips setText when the field already holds the same non-empty text, avoiding a caret reset
     * and a repeated lookup. An empty value is always written, so the watcher's empty branch
     * always runs and clears the labels.
     */
    protected void setNumber(String textToSet) {
        if (StringUtils.isEmpty(textToSet) || !StringUtils.equalsNullSafe(numberField.getText().toString(), textToSet)) {
            numberField.setText(textToSet);
        }
    }

}
