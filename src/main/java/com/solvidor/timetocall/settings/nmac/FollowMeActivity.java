/*
 * Edits the follow-me settings held in a serializable NMACSession: up to five numbers to ring,
 * each with a ring time, the extension that takes voicemail, and the caller id shown on forwarded
 * calls. onCreate takes the session from saved state or from the launching intent and copies its
 * settings into fields. It then wires up five fixed layout rows and shows the first ruleCount of
 * them. Row clicks, remove buttons, the add button and dialog callbacks edit the fields and row
 * texts in place, keeping rules, ruleTextViews, ruleLayouts and ruleSeparators aligned by index.
 * On back, on any options item and before state is saved, saveUiDataToSession writes the fields
 * back into the session, which is returned as an OK result.
 */
package com.solvidor.timetocall.settings.nmac;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;
import com.solvidor.vbs.account.network.UCaaSAccountExtension;

import account.AccountManager;
import app.chat.ContactsUtils;
import app.followme.NmacUtils;
import app.followme.SelectionListener;
import app.followme.VoicemailNumberListener;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.callback.NMACSession;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowMeActivity  extends AppCompatActivity
                                                                    implements SelectionListener,
                                                                              VoicemailNumberListener {

    /**
     * Number of rows in use. Rows 0 to ruleCount-1 are shown and hold the rules that get saved;
     * rows from ruleCount up are hidden or untouched.
     */
    private int ruleCount = 0;

    /**
     * Matches the five row, text, separator and remove-button ids wired up below, and sizes every
     * parallel array.
     */
    private static final int MAX_FOLLOW_ME_RULES = 5;
    private FollowMeRule[] rules = new FollowMeRule[MAX_FOLLOW_ME_RULES];
    private TextView[] ruleTextViews = new TextView[MAX_FOLLOW_ME_RULES];
    private LinearLayout[] ruleLayouts = new LinearLayout[MAX_FOLLOW_ME_RULES];
    private View[] ruleSeparators = new View[MAX_FOLLOW_ME_RULES];
    private String[] extensions;
    private String voicemailExtension;
    private TextView sentVoicemailTextView;
    private View addRuleButton;
    private String[] callerIds;
    /**
     * Integer form of the caller id as stored in the settings. callerIdNumber holds the text form,
     * converted through NmacUtils against the session's phone numbers.
     */
    private int callerIdOnForwardedCallId;
    private String callerIdNumber;
    private TextView callerIdTextView;
    /**
     * Holds every setting being edited. The other fields are loaded from it and written back to it
     * by saveUiDataToSession.
     */
    private NMACSession session;


    /**
     * Removes the rule in one fixed row position and moves the rows below it up, so the shown rows
     * stay contiguous from row 0.
     */
    private class OnXButtonClickListener
                                implements View.OnClickListener {

        public OnXButtonClickListener(int index){
            this.index = index;
        }

        private final int index;
        @Override
        public void onClick(View view) {
            onXButtonClicked();
        }

        private void onXButtonClicked() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "OnXButtonClickListener:onXButtonClicked() invoked. Position: " + index);

            // Example with ruleCount 3 and index 0: rules[0] is reset, and the loop copies rule 1
            // to 0 and rule 2 to 1 along with their texts. ruleCount then drops to 2, and row 2 is
            // reset, cleared and hidden. When index is the last shown row the loop does not run,
            // and that row itself is the one hidden.
            rules[index].reset();
            // shift the rules that follow the removed one up by one position
            int lastPossibleIndex = ruleCount;
            // Clamps the loop bound so rules[i] stays inside the five-element arrays.
            if( lastPossibleIndex > MAX_FOLLOW_ME_RULES ) lastPossibleIndex = MAX_FOLLOW_ME_RULES;
            for( int i = index+1  ; i < lastPossibleIndex ; ++i ) {
                rules[i-1].copyFrom( rules[i] );
                ruleTextViews[i-1].setText( rules[i-1].toString() );
            }
            --ruleCount;
            rules[ruleCount].reset();
            ruleTextViews[ruleCount].setText( "" );
            ruleLayouts[ruleCount].setVisibility( View.GONE );
            ruleSeparators[ruleCount].setVisibility( View.GONE );
            updateAddRuleButtonVisibility();
        }
    }


    /**
     * Hides the add button once all five rows are in use, so the button can only reach
     * onAddRuleClicked while a free row exists.
     */
    private void  updateAddRuleButtonVisibility() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:calcAddRuleButtonVisibility() invoked. Num of shown items: " + ruleCount );

        if( MAX_FOLLOW_ME_RULES == ruleCount ) {
            addRuleButton.setVisibility( View.GONE );
        } else {
            addRuleButton.setVisibility( View.VISIBLE );
        }
    }


    /**
     * Opens the edit dialog for one row, prefilled with that row's number and seconds. The tag
     * includes the index, so each row's dialog has its own tag.
     */
    private class OnRuleClickListener
                                implements View.OnClickListener {

        public OnRuleClickListener(int index) {
            this.index = index;
        }

        private final int index;
        @Override
        public void onClick(View view) {
          onRuleClicked();
        }

        private void onRuleClicked() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "OnRuleClickListener:onRuleClicked() invoked. Position: " + index);

            final DialogFragment dialogFragment = AddRuleDialogFragment.newInstance( index, rules[index].getPhoneNumber(), rules[index].getSeconds() );
            dialogFragment.show(getFragmentManager(), "addRuleDialog::" + index);
        }
    }


    /**
     * Shows the next unused row as an empty entry with a hint. The rule at that index is not set
     * here, so until a number is chosen the row is counted in ruleCount and saved with whatever
     * that rule holds. ruleCount must be below MAX_FOLLOW_ME_RULES here, since it indexes the row
     * arrays.
     */
    private void onAddRuleClicked() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onAddRuleClicked() invoked." );

        ruleLayouts[ruleCount].setVisibility(View.VISIBLE);
        ruleTextViews[ruleCount].setText("");
        ruleTextViews[ruleCount].setHint( getString(R.string.follow_me_activity_enter_number));
        ruleSeparators[ruleCount].setVisibility(View.VISIBLE);
        ++ruleCount;
        updateAddRuleButtonVisibility();
    }


    /**
     * Stores a dialog result for the row at position and refreshes its text. An empty number is
     * stored with isSet false, so the row stays in place but is marked unset.
     */
    @Override
    public void onOptionSelected(int position, String phoneNumber, int seconds){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onOk() invoked. Position: " + position + ", phone num: " + phoneNumber + ", seconds: " + seconds );
        final boolean isSet = !StringUtils.isEmpty(phoneNumber);
        rules[position].setParams( phoneNumber, seconds, isSet );
        ruleTextViews[position].setText( rules[position].toString() );
    }


    /**
     * Cancelling leaves the row unchanged; only a log entry is written.
     */
    @Override
    public void onOptionDeselected(int position, String phoneNumber, int seconds){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onCancel() invoked. Position: " + position );
    }


    @Override
    public void onNumberSelected(final String extensionOrPhone,
                                         final int         option ) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onVoicemailExtensionSelected() invoked. Option: " + option + ", Extension: " + extensionOrPhone );

        // option selects which field the value fills. 0 sets the voicemail extension, and 1 sets
        // the caller id in both its text and integer forms; any other value is ignored.
        switch(option) {
            case 0: {
                voicemailExtension = extensionOrPhone;
                updateVoicemailText();
                break;
            }
            case 1:{
                callerIdNumber = extensionOrPhone;
                callerIdOnForwardedCallId = getCallerIdValue(extensionOrPhone);
                String callerIdName = ContactsUtils.getDisplayNameOrNumber(callerIdNumber, this);
                callerIdTextView.setText( callerIdName );
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onCreate() invoked. savedInstanceState: " + savedInstanceState );

        setContentView(R.layout.nmac_settings_follow_me_layout);

        // Order matters here. The session must be read before anything uses it, and
        // initFollowMeRules sets ruleCount before populateUi shows that many rows. addRuleButton
        // and the row views must be found before populateUi sets their visibility and text.
        retrieveSession(savedInstanceState);
        loadSessionData();
        initAddRuleButton();
        initFollowMeRules();
        initUiElements();
        populateUi();
    }


    private void retrieveSession(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:retrieveNmacSession() invoked.");

        // Saved state wins over the intent, so a recreated activity resumes from the session
        // written in onSaveInstanceState, including edits made before recreation.
        if (savedInstanceState != null) {
            session = (NMACSession) savedInstanceState.getSerializable("nmacSessionSerializable");
        } else {
            session =(NMACSession) getIntent().getSerializableExtra("nmacSessionExtra");
        }
    }


    private void loadSessionData() {

        // Copies each account extension's number into a plain array, which the voicemail dialog
        // offers as its choices.
        final List<UCaaSAccountExtension> accountExtensions = session.getExtensions();
        final int                         numOfExtensions   = accountExtensions.size();
        extensions = new String[numOfExtensions];
        for( int i = 0 ; i < numOfExtensions ; ++i ) {
            extensions[i] = accountExtensions.get(i).getExtension();
        }

        voicemailExtension = session.getSettings().getSettings().getFollowMe().getVoicemailExtension();
        callerIds = NmacUtils.extractCallerIdsPhoneNumbers(session.getPhoneNumbers(), this);
        callerIdOnForwardedCallId = session.getSettings().getSettings().getCallerIdOnForwardedCallId();
        // The text form is derived from the same stored integer, converted by NmacUtils using the
        // session's phone numbers.
        callerIdNumber = getCallerIdName(session.getSettings().getSettings().getCallerIdOnForwardedCallId());
    }


    /**
     * getCallerIdName and getCallerIdValue convert between the integer caller id kept in the
     * settings and its text form, both looked up in the session's phone numbers.
     */
    private String getCallerIdName(int callerIdValue){
        return NmacUtils.convertOriginatingCallerIdInt2Str(callerIdValue, session.getPhoneNumbers(), this);
    }

    private int getCallerIdValue(@NonNull String callerIdName){
        return NmacUtils.convertOriginatingCallerIdStr2Int( callerIdName, session.getPhoneNumbers());
    }


    private void initAddRuleButton() {
        addRuleButton = findViewById( R.id.follow_me_add_rule_btn );
        addRuleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddRuleClicked();
            }
        });
    }


    /**
     * Builds all five rule objects first so every row index has one, then loads stored entries in
     * order. Null entries are skipped, as are those with a ring time outside 1 to 60 seconds or an
     * empty number. Example: entries (A, 20), (B, 0), (C, 30) give rules[0] = A, rules[1] = C and
     * ruleCount 2.
     */
    private void initFollowMeRules() {
        final String PREFIX = "FollowMeActivity:initFollowMeRules() ";
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                PREFIX + "invoked." );

        for( int i = 0 ; i < rules.length ; ++i ) {
            rules[i] = new FollowMeRule(getApplicationContext());
        }
        final List<UCaaSNMACSettings.NmacSettings.NumberToRing> numbersToRing = session.getSettings().getSettings().getFollowMe().getNumbersToRing();
        if( null != numbersToRing ){
            for( UCaaSNMACSettings.NmacSettings.NumberToRing rule : numbersToRing ){
                if( null != rule ) {
                    final String ruleNumber = rule.getPhoneNumber();
                    final int    ruleTime   = rule.getRingForSeconds();
                    if((ruleTime > 0) && (ruleTime <= 60) && ( !StringUtils.isEmpty(ruleNumber))){
                        // Accepted entries are packed without gaps, so a skipped entry leaves no
                        // empty row.
                        rules[ruleCount++].setParams( toHandsetAlias(ruleNumber), ruleTime, true );
                    }
                }
            }
        }
    }


    // the label stored in the settings stands for this extension's own handset number
    private String toHandsetAlias(final String ruleNumber) {
        // On load the label is swapped for the logged-in account session's phone number, and
        // toHandsetLabel swaps it back on save. Any other number passes through unchanged.
        return "This Extension's Handset".equals(ruleNumber) ? AccountManager.getInstance().getSession().getPhoneNumber() : ruleNumber;
    }

    /**
     * Reverses toHandsetAlias. Any rule whose number equals the account's own phone number is
     * saved as the label, including one typed in by hand.
     */
    private String toHandsetLabel(final String ruleNumber) {
        return ruleNumber.equals( AccountManager.getInstance().getSession().getPhoneNumber() ) ? "This Extension's Handset" : ruleNumber;
    }


    private void initRuleLayouts() {

        ruleLayouts[0] = findViewById( R.id.follow_me_rule_ll_0 );
        ruleLayouts[1] = findViewById( R.id.follow_me_rule_ll_1 );
        ruleLayouts[2] = findViewById( R.id.follow_me_rule_ll_2 );
        ruleLayouts[3] = findViewById( R.id.follow_me_rule_ll_3 );
        ruleLayouts[4] = findViewById( R.id.follow_me_rule_ll_4 );
    }


    private void initRuleTextViews() {

        ruleTextViews[0] = (TextView)findViewById( R.id.follow_me_rule_tv_0 );
        ruleTextViews[1] = (TextView)findViewById( R.id.follow_me_rule_tv_1 );
        ruleTextViews[2] = (TextView)findViewById( R.id.follow_me_rule_tv_2 );
        ruleTextViews[3] = (TextView)findViewById( R.id.follow_me_rule_tv_3 );
        ruleTextViews[4] = (TextView)findViewById( R.id.follow_me_rule_tv_4 );

        // Each row's text opens that row's dialog, and the index given here is the position the
        // edit applies to.
        for (int i = 0; i < MAX_FOLLOW_ME_RULES; i++) {

            ruleTextViews[i].setOnClickListener( new OnRuleClickListener(i) );
        }
    }


    private void  initSeparatorLines() {
        ruleSeparators[0] = findViewById( R.id.follow_me_separator_line_0 );
        ruleSeparators[1] = findViewById( R.id.follow_me_separator_line_1 );
        ruleSeparators[2] = findViewById( R.id.follow_me_separator_line_2 );
        ruleSeparators[3] = findViewById( R.id.follow_me_separator_line_3 );
        ruleSeparators[4] = findViewById( R.id.follow_me_separator_line_4 );
    }


    /**
     * Each helper looks up views by id in the layout set in onCreate, so this must run after
     * setContentView.
     */
    private void initUiElements() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:initUiElements() invoked." );

        initRuleLayouts();
        initRuleTextViews();
        initXButtons();
        initSeparatorLines();
        initVoicemailTextView();
        initCallerIdTextView();
    }


    private void initCallerIdTextView() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:initCallerIdTextView() invoked." );

        callerIdTextView = findViewById(R.id.follow_me_settings_use_caller_edit );
        callerIdTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "FollowMeActivity:onClick() click on originating caller id");

                // The dialog gets the caller id choices plus the index of the current one, found
                // from the integer form, so it opens with the current caller id selected.
                final int callerId = getCallerIdOnForwardedCallId(FollowMeActivity.this);
                final DialogFragment dialogFragment = CallerIdsDialogFragment.newInstance( getCallerIds(FollowMeActivity.this), NmacUtils.getIndexOfChosenCallerId(callerId, session.getPhoneNumbers()));
                dialogFragment.show(getFragmentManager(), "callerIdsDialog");
            }

        });
        // callerIdNumber comes from loadSessionData. The shown text is a contact name when
        // ContactsUtils finds one, otherwise the number.
        String callerId = ContactsUtils.getDisplayNameOrNumber(callerIdNumber,this);
        callerIdTextView.setText( callerId );
    }


    private void initVoicemailTextView() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:initSentToVoicemailTextViews() invoked." );

        sentVoicemailTextView = findViewById( R.id.follow_me_settings_sent_voicemail_edit );
        sentVoicemailTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "FollowMeActivity:onClick() choose extension to send voicemail to selected." );

            // Offers the extensions array built in loadSessionData as the choices.
            final DialogFragment dialogFragment = VoicemailDialogFragment.newInstance( getExtensions(FollowMeActivity.this), 0 );
            dialogFragment.show( getFragmentManager(), "setVoiceMailExtensionDialog" );
           }
        });
    }


    /**
     * The i-th remove button removes whatever rule sits in row i at click time, since rules shift
     * up after each removal.
     */
    private void initXButtons() {
        findViewById( R.id.follow_me_rule_x_btn_0 ).setOnClickListener( new OnXButtonClickListener(0) );
        findViewById( R.id.follow_me_rule_x_btn_1 ).setOnClickListener( new OnXButtonClickListener(1) );
        findViewById( R.id.follow_me_rule_x_btn_2 ).setOnClickListener( new OnXButtonClickListener(2) );
        findViewById( R.id.follow_me_rule_x_btn_3 ).setOnClickListener( new OnXButtonClickListener(3) );
        findViewById( R.id.follow_me_rule_x_btn_4 ).setOnClickListener( new OnXButtonClickListener(4) );
    }


    /**
     * Only rows below ruleCount are made visible and filled; rows from ruleCount up are not
     * touched here.
     */
    private void populateUi() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:populateUiWithData() invoked." );

        for( int i = 0 ; i < ruleCount ; ++i ) {
            ruleLayouts[i].setVisibility(View.VISIBLE);
            ruleTextViews[i].setText(rules[i].toString());
            ruleSeparators[i].setVisibility(View.VISIBLE);
        }
        updateVoicemailText();
        updateAddRuleButtonVisibility();
    }


    private void updateVoicemailText() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:populateExtensionTextView() invoked.");

        // The resource string is used as a format pattern, with voicemailExtension as its
        // argument.
        String voicemailFormat = getString(R.string.follow_me_activity_chosen_extension);
        sentVoicemailTextView.setText(String.format(voicemailFormat, voicemailExtension));
    }


    /**
     * Rebuilds the follow-me setting and replaces the session's one, so the stored list is exactly
     * rows 0 to ruleCount-1 in row order. The account's own number is saved back as the handset
     * label, and the caller id is written in its integer form.
     */
    private void saveUiDataToSession() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:populateUiDataIntoSession() invoked." );

        final ArrayList<UCaaSNMACSettings.NmacSettings.NumberToRing> numbersToRing = new ArrayList<>(ruleCount);
        for( int i = 0 ; i < ruleCount ; ++i ) {
            final String phoneNumber = toHandsetLabel( rules[i].getPhoneNumber() );
            final int    seconds     = rules[i].getSeconds();
            final UCaaSNMACSettings.NmacSettings.NumberToRing r = new UCaaSNMACSettings.NmacSettings.NumberToRing( phoneNumber, seconds );
            numbersToRing.add( r );
        }

        // Fields of FollowMeSetting other than the two set here take the new object's defaults,
        // not the old setting's values.
        final UCaaSNMACSettings.NmacSettings.FollowMeSetting followMeSetting = new UCaaSNMACSettings.NmacSettings.FollowMeSetting();
        followMeSetting.setNumbersToRing( numbersToRing );
        followMeSetting.setVoicemailExtension( voicemailExtension );
        session.getSettings().getSettings().setFollowMe( followMeSetting );
        session.getSettings().getSettings().setCallerIdOnForwardedCallId(callerIdOnForwardedCallId);

    }


    /**
     * Always sets RESULT_OK with the updated session, under the same extra key onCreate reads,
     * whether the user pressed back or picked a menu item. For the back key super.onBackPressed
     * runs after finish; from the menu it does not.
     */
    private void finishWithResult(boolean menuBack) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onBackPressed() invoked. menu back: " + menuBack);

        saveUiDataToSession();
        final Intent data = new Intent();
        data.putExtra("nmacSessionExtra" , session );
        setResult(Activity.RESULT_OK, data);
        finish();
        if( !menuBack ){
            super.onBackPressed();
        }
    }


    /**
     * Every options item, not just home, ends the screen this way, and the event is always
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finishWithResult(true);
        return true;
    }


    @Override
    protected void onSaveInstanceState(final Bundle out) {
        super.onSaveInstanceState(out);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onSaveInstanceState(): invoked." );
        saveUiDataToSession();
        out.putSerializable("nmacSessionSerializable", session);
    }


    /**
     * Nothing is restored here; onCreate has already read the session from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState( savedInstanceState );
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FollowMeActivity:onRestoreInstanceState():  invoked" );
    }


    /**
     * These package-private static accessors give other classes in the package the activity's
     * private state. The arrays returned are the activity's own fields, so changes made through
     * them act on the live screen state.
     */
    static String[] getCallerIds(FollowMeActivity followMeActivity) {
        return  followMeActivity.callerIds;
    }

    static int getCallerIdOnForwardedCallId(FollowMeActivity followMeActivity) {
        return followMeActivity.callerIdOnForwardedCallId;
    }

    static String[] getExtensions(FollowMeActivity followMeActivity) {
        return followMeActivity.extensions;
    }

    static View[] getRuleSeparators(FollowMeActivity followMeActivity) {
        return followMeActivity.ruleSeparators;
    }

    static int getRuleCount(FollowMeActivity followMeActivity) {
        return followMeActivity.ruleCount;
    }

    static TextView[] getRuleTextViews(FollowMeActivity followMeActivity) {
        return followMeActivity.ruleTextViews;
    }

    static FollowMeRule[] getRules(FollowMeActivity followMeActivity) {
        return followMeActivity.rules;
    }

    /**
     * Only sets the count. Row visibility, rule contents and the add button are left for the
     * caller to bring in line, the button through refreshAddRuleButton.
     */
    static void setRuleCount(FollowMeActivity followMeActivity, int ruleCount) {  followMeActivity.ruleCount = ruleCount;
    }

    static void refreshAddRuleButton(FollowMeActivity followMeActivity) {
        followMeActivity.updateAddRuleButtonVisibility();
    }

    static NMACSession getSession(FollowMeActivity followMeActivity) {
        return followMeActivity.session;
    }

    static LinearLayout[] getRuleLayouts(FollowMeActivity followMeActivity) {
        return followMeActivity.ruleLayouts;
    }

    /**
     * Runs the same path as the add button. The caller must ensure ruleCount is below
     * MAX_FOLLOW_ME_RULES, since it indexes the row arrays.
     */
    static void triggerAddRule(FollowMeActivity followMeActivity) {
        followMeActivity.onAddRuleClicked();
    }

}
