/*
 * Lets the user edit up to five simultaneous ring numbers, a send-to-voicemail delay and the
 * caller id shown on forwarded calls, all held in an NMACSession. onCreate loads the session from
 * saved state or from the launching intent, copies the caller id values out of it, and builds the
 * rows, seek bar and caller id view from it. While the user edits, the working state lives in
 * fields: phoneNumbers mirrors the edit texts through text watchers, and numOfShownItems counts
 * the visible rows. On back, menu selection or state saving, populateDataFromUiIntoSession writes
 * these fields back into the session, which is then returned as the RESULT_OK extra or stored in
 * the bundle.
 */
package com.solvidor.timetocall.settings.nmac;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;

import app.util.StringUtils;
import app.chat.ContactsUtils;
import app.followme.NmacUtils;
import app.followme.VoicemailNumberListener;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.network.callback.NMACSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the simultaneous ring numbers, the send-to-voicemail delay and the caller id used on forwarded calls.
 * The updated session is handed back as the activity result when leaving via the toolbar or the back button.
 */
public class SimultanousRingActivity extends AppCompatActivity implements VoicemailNumberListener {
    /**
     * Holds the text of each edit text by index, kept in step by PhoneNumberTextWatcher; only the
     * first numOfShownItems entries are written back to the session.
     */
    private final String[] phoneNumbers = new String[5];
    private final EditText[] phoneNumberEditTexts = new EditText[5];
    /**
     * Row containers, each holding an edit text and its X button; the add and X listeners keep
     * rows 0 to numOfShownItems - 1 as the visible ones.
     */
    private final LinearLayout[] rowLayouts = new LinearLayout[5];
    private NMACSession nmacSession;
    /**
     * Number of visible rows, from 0 to 5. It is also the index of the next row to show, so
     * populatePhoneNumbersEditTexts and AddRuleClickListener use it as their write position.
     */
    private int numOfShownItems = 0;
    /**
     * Replaced by the session's stored delay in initSeekBar, and afterwards only by user seek bar
     * moves.
     */
    private int sendToVoicemailAfterSeconds = 30;  // default is 30 seconds
    private SeekBar seekBar;
    private View addRuleButton;
    private String[] ringCallerIds;
    private TextView sendToInSecondsText;
    private TextView callerIdText;
    private String selectedVoicemailExtension;
    /**
     * Numeric caller id option written back to the session. extractDataFromSession and
     * onNumberSelected keep it matched with selectedVoicemailExtension.
     */
    private int callerIdOnForwardedCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onCreate() invoked.");

        setContentView(R.layout.nmac_settings_simultaneous_ring_layout);

        // The session must be set before the next two calls, because both read from it.
        retrieveNmacSession(savedInstanceState);


        // Caller id values are extracted before the UI is built, because initCallerIdTextView
        // displays selectedVoicemailExtension.
        extractDataFromSession();

        initUiElements();
    }

    private void extractDataFromSession() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:extractDataFromSession() invoked.");
        // Caller id choices offered by the dialog opened from the caller id text view.
        ringCallerIds = NmacUtils.extractCallerIdsPhoneNumbers(nmacSession.getPhoneNumbers(), this);
        callerIdOnForwardedCallId = nmacSession.getSettings().getSettings().getCallerIdOnForwardedCallId();
        selectedVoicemailExtension = NmacUtils.
                convertOriginatingCallerIdInt2Str(callerIdOnForwardedCallId,
                        nmacSession.getPhoneNumbers(), this);
    }

    private void initUiElements() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:initUiElements() invoked.");

        addRuleButton = findViewById(R.id.simul_ring_settings_add_a_rule);
        addRuleButton.setOnClickListener(new AddRuleClickListener());

        sendToInSecondsText = findViewById(R.id.simul_ring_send_to_in_seconds);

        callerIdText = findViewById(R.id.simul_ring_settings_use_caller_edit);

        // Row layouts are looked up before the edit texts, since populating the edit texts makes
        // rows visible. The add button is refreshed only after that population has set
        // numOfShownItems.
        initRowLayouts();

        initPhoneNumbersEditTexts();

        initXButtons();

        refreshAddRuleButton();

        initSeekBar();

        initCallerIdTextView();

    }

    private void initCallerIdTextView() {
        callerIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "SimultanousRingActivity:onClick() caller id text view clicked.");

                // The dialog receives the caller id list and the index of the current choice,
                // which is derived from callerIdOnForwardedCallId and the session's phone numbers.
                CallerIdsDialogFragment.newInstance(ringCallerIds,
                        NmacUtils.getIndexOfChosenCallerId(callerIdOnForwardedCallId,
                                nmacSession.getPhoneNumbers()))
                        .show(getFragmentManager(), "callerIdsDialog");
            }
        });

        // init the value of the callerId text
        callerIdText.setText(ContactsUtils.
                getDisplayNameOrNumber(selectedVoicemailExtension, this));
    }

    private void initSeekBar() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:initSeekBar() invoked.");

        seekBar = findViewById(R.id.simul_ring_seek_bar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "SimultanousRingActivity:onProgressChanged() Progress: " + progress + ", fromUser: " + fromUser);

                // Only user moves change the delay. The programmatic setProgress below reports
                // fromUser as false, so the session value assigned directly is not replaced by a
                // round trip through the seek bar conversion.
                if (fromUser) {
                    sendToVoicemailAfterSeconds = NmacUtils.convertSeekBarSecondsToActualSeconds(progress);
                    setSendToInSecondsTextMessage();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The field takes the stored seconds directly, and the seek bar position is derived from
        // them, so the label starts with the stored value.
        int simulRingSec = this.nmacSession.getSettings().getSettings().getSimultaneousRing().getSendToVoicemailAfterSeconds();

        this.sendToVoicemailAfterSeconds = simulRingSec;

        seekBar.setProgress(NmacUtils.convertActualSecondsToSeekBarSeconds(simulRingSec));

        setSendToInSecondsTextMessage();
    }

    private void initXButtons() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:initXButtons() ");
        // Each X listener is bound to its row index, and that index is the position its click
        // removes.
        findViewById(R.id.simul_ring_x_btn_iv_0).setOnClickListener(new XButtonClickListener(0));
        findViewById(R.id.simul_ring_x_btn_iv_1).setOnClickListener(new XButtonClickListener(1));
        findViewById(R.id.simul_ring_x_btn_iv_2).setOnClickListener(new XButtonClickListener(2));
        findViewById(R.id.simul_ring_x_btn_iv_3).setOnClickListener(new XButtonClickListener(3));
        findViewById(R.id.simul_ring_x_btn_iv_4).setOnClickListener(new XButtonClickListener(4));
    }

    private void setSendToInSecondsTextMessage() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:setSendToInSecondsTextMessage() invoked.");


        // For example, a 30 second delay shows as "30" followed by a space and the localized
        // seconds word.
        String message = String.valueOf(sendToVoicemailAfterSeconds) + " " +
                getResources().getString(R.string.nmac_settings_seconds_text);
        sendToInSecondsText.setText(message);
    }

    private void refreshAddRuleButton() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:calcAddRuleButtonVisibility() invoked. numOfShownItems: " + numOfShownItems);
        // Five is the number of rows. Hiding the add button once all rows are shown keeps
        // AddRuleClickListener from indexing past the arrays.
        if (5 == numOfShownItems) {
            addRuleButton.setVisibility(View.GONE);
        } else {
            addRuleButton.setVisibility(View.VISIBLE);
        }
    }

    private void initRowLayouts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:initLlsHoldingEditTexts() ");
        rowLayouts[0] = findViewById(R.id.simul_ring_ll_0);
        rowLayouts[1] = findViewById(R.id.simul_ring_ll_1);
        rowLayouts[2] = findViewById(R.id.simul_ring_ll_2);
        rowLayouts[3] = findViewById(R.id.simul_ring_ll_3);
        rowLayouts[4] = findViewById(R.id.simul_ring_ll_4);
    }

    private void initPhoneNumbersEditTexts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:initPhoneNumbersEditTexts() invoked.");

        phoneNumberEditTexts[0] = findViewById(R.id.simul_ring_phone_et_0);
        phoneNumberEditTexts[1] = findViewById(R.id.simul_ring_phone_et_1);
        phoneNumberEditTexts[2] = findViewById(R.id.simul_ring_phone_et_2);
        phoneNumberEditTexts[3] = findViewById(R.id.simul_ring_phone_et_3);
        phoneNumberEditTexts[4] = findViewById(R.id.simul_ring_phone_et_4);

        // Watchers are attached before population, so each setText in
        // populatePhoneNumbersEditTexts also fires a watcher that writes the same value into
        // phoneNumbers.
        for (int i = 0; i < phoneNumberEditTexts.length; i++) {
            phoneNumberEditTexts[i].addTextChangedListener(new PhoneNumberTextWatcher(i));
        }

        populatePhoneNumbersEditTexts();
    }

    private void populatePhoneNumbersEditTexts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:populatePhoneNumbersEditTexts() invoked.");

        List<UCaaSNMACSettings.NmacSettings.NumberToRing> numbersToRing = nmacSession.
                getSettings().getSettings().getSimultaneousRing().getNumbersToRing();

        // A missing list leaves zero rows shown and the add button visible.
        if (numbersToRing == null) {
            return;
        }

        //Iterate over every number to ring from the users Nmac configuration
        for (UCaaSNMACSettings.NmacSettings.NumberToRing number : numbersToRing) {
            String numberStr = number.getPhoneNumber();

            // Empty numbers are skipped, so the stored numbers fill the first rows in order. For
            // example, A, empty, B fill rows 0 and 1 and leave numOfShownItems at 2. The session
            // is expected to hold no more than five non-empty numbers, one per row.
            if (!StringUtils.isEmpty(numberStr)) {
                // put in the numbers array
                phoneNumbers[numOfShownItems] = numberStr;

                // put in edittext
                phoneNumberEditTexts[numOfShownItems].setText(numberStr);

                // show the phone row layout for the number
                rowLayouts[numOfShownItems].setVisibility(View.VISIBLE);

                // increase the amount of shown rows layout
                numOfShownItems++;
            }

        }

    }

    private void populateDataFromUiIntoSession() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:populateDataFromUiIntoSession() invoked.");

        // Each visible non-empty row becomes one NumberToRing that carries the shared delay. For
        // example, three rows holding A, empty, B with a 30 second delay give two entries, A and
        // B, both with 30.
        ArrayList<UCaaSNMACSettings.NmacSettings.NumberToRing> numbersToRing = new ArrayList<>(numOfShownItems);

        for (int i = 0; i < numOfShownItems; i++) {
            if (!StringUtils.isEmpty(phoneNumbers[i])) {
                numbersToRing.add(new UCaaSNMACSettings.NmacSettings.NumberToRing(phoneNumbers[i],
                        sendToVoicemailAfterSeconds));
            }
        }

        // A new SimultaneousRingSetting replaces the session's setting, so only the numbers and
        // delay gathered here reach the result.
        UCaaSNMACSettings.NmacSettings.SimultaneousRingSetting setting = new UCaaSNMACSettings.NmacSettings.SimultaneousRingSetting();
        setting.setNumbersToRing(numbersToRing);
        setting.setSendToVoicemailAfterSeconds(sendToVoicemailAfterSeconds);
        nmacSession.getSettings().getSettings().setSimultaneousRing(setting);
        nmacSession.getSettings().getSettings().setCallerIdOnForwardedCallId(callerIdOnForwardedCallId);
    }

    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onBackPressed() invoked.");
        handleBackOrMenuExit(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onSaveInstanceState(): invoked.");
        // The session is updated from the UI before it is saved, so retrieveNmacSession rebuilds
        // the rows from the edited values when the activity is recreated.
        populateDataFromUiIntoSession();
        outState.putSerializable("nmacSessionSerializable", nmacSession);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onRestoreInstanceState(): invoked.");
    }

    private void retrieveNmacSession(Bundle bundle) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:retrieveNmacSession() invoked.");
        if (bundle != null)

        {
            // Saved state takes precedence over the intent, so edits survive recreation. The
            // intent extra key is also the key under which handleBackOrMenuExit returns the
            // result.
            nmacSession = (NMACSession) bundle.getSerializable("nmacSessionSerializable");
        } else {
            nmacSession = (NMACSession) getIntent().getSerializableExtra("nmacSessionExtra");
        }
    }

    /**
     * Every menu item, including the toolbar home button, is handled as leaving with the current
     * edits saved into the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        handleBackOrMenuExit(true);
        return true;
    }

    private void handleBackOrMenuExit(boolean isFromMenu) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onBackPressed() menu back: " + isFromMenu);
        // The session is filled and set as the result before finish(), so the calling activity
        // receives the edited values.
        populateDataFromUiIntoSession();
        Intent sendResultsIntent = new Intent();
        sendResultsIntent.putExtra("nmacSessionExtra", nmacSession);
        setResult(RESULT_OK, sendResultsIntent);
        finish();
        // On the back path, super.onBackPressed() also runs after finish(). The menu path skips
        // it.
        if (!isFromMenu) {
            super.onBackPressed();
        }

    }

    @Override
    public void onNumberSelected(String extensionOrPhone, int selectedButtonId) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onVoicemailExtensionSelected() Extension: " + extensionOrPhone
                        + ", Option: " + selectedButtonId);

        // Only option 1 updates the caller id, and other options are ignored. The chosen string is
        // converted to the numeric id that populateDataFromUiIntoSession writes back.
        if (selectedButtonId == 1) {
            selectedVoicemailExtension = extensionOrPhone;
            callerIdOnForwardedCallId = NmacUtils.convertOriginatingCallerIdStr2Int(selectedVoicemailExtension,
                    nmacSession.getPhoneNumbers());
            callerIdText.setText(ContactsUtils.getDisplayNameOrNumber(selectedVoicemailExtension, this));
        }
    }


    private String convertEditableToString(Editable s) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:convertEditableToString() Editable: " + s);
        // A null Editable becomes an empty string, so the watchers never store null into
        // phoneNumbers.
        if (s == null) {
            return "";
        } else {
            return s.toString();
        }
    }

    private class AddRuleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "AddRuleClickListener:onAddRuleClick() invoked.");

            // Shows the next hidden row. The add button is hidden when all five rows are shown, so
            // numOfShownItems is below 5 here. The new row stays empty until the user types, and
            // empty rows are left out on save.
            rowLayouts[numOfShownItems].setVisibility(View.VISIBLE);
            numOfShownItems++;
            refreshAddRuleButton();
        }
    }

    private class XButtonClickListener implements View.OnClickListener {
        private final int positionOfXClick;

        public XButtonClickListener(int xButtonPosition) {
            this.positionOfXClick = xButtonPosition;
        }
        /**
         * Removes this row's number by shifting every later visible row up one place and hiding
         * the last visible row. For example, with rows A, B, C and a click on row 0, rows 0 and 1
         * become B and C, numOfShownItems drops to 2, and row 2 is cleared and hidden.
         */
        private void onXButtonClicked() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "XButtonClickListener:onXButtonClicked() invoked. Position: " + positionOfXClick);

            //Clear the current phone number.
            phoneNumbers[positionOfXClick] = "";

            //Shift the phone numbers or the edit views below this one up
            int limit = numOfShownItems;
            if (limit > 5) {
                limit = 5;
            }

            for (int j = positionOfXClick + 1; j < limit; j++) {
                phoneNumbers[j - 1] = phoneNumbers[j];
                // Setting the text also fires that row's watcher, which writes the same value into
                // phoneNumbers[j - 1].
                phoneNumberEditTexts[j - 1].setText(phoneNumberEditTexts[j].getText());
            }
            numOfShownItems--;
            // Clearing the freed last row makes its watcher set the matching phoneNumbers entry to
            // empty, so a later add shows a blank row.
            phoneNumberEditTexts[numOfShownItems].setText("");
            rowLayouts[numOfShownItems].setVisibility(View.GONE);
            refreshAddRuleButton();
        }
        @Override
        public void onClick(View v) {
            onXButtonClicked();
        }
    }

    private class PhoneNumberTextWatcher implements TextWatcher {
        private final int positionOfTextEditElement;

        public PhoneNumberTextWatcher(int position) {
            this.positionOfTextEditElement = position;
        }

        /**
         * Each watcher writes only its own index, after every change, so the array follows the
         * latest text of each row.
         */
        private void handleTextChanged(Editable s) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "PhoneNumberTextWatcher:onAfterTextChanged() invoked. Text in field: " + s);
            String phoneNumber = convertEditableToString(s);
            phoneNumbers[positionOfTextEditElement] = phoneNumber;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            handleTextChanged(s);
        }
    }


}
