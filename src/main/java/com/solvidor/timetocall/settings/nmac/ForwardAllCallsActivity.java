/*
 * Edits the forward-all-calls setting in a serializable NMACSession: the number all calls go to
 * and the caller id shown on forwarded calls. onCreate takes the session from saved state or the
 * launching intent and copies the forward number and caller id into fields. It then inflates the
 * layout and shows both values. A text watcher keeps forwardNumber in step with the edit box, and
 * caller id choices arrive through onNumberSelected. On back or any options item,
 * saveUiDataToSession writes both fields into the session, which is returned as an OK result.
 */
package com.solvidor.timetocall.settings.nmac;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;

import app.chat.ContactsUtils;
import app.followme.NmacUtils;
import app.followme.VoicemailNumberListener;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.callback.NMACSession;
import app.util.StringUtils;

public class ForwardAllCallsActivity extends AppCompatActivity
                                             implements VoicemailNumberListener {

    private NMACSession session;
    private String[] callerIds;
    private EditText numberEditText;
    /**
     * Current text of the number box, never null. It starts as "" when nothing is stored and
     * afterwards mirrors the box through NumberTextWatcher.
     */
    private String forwardNumber;
    /**
     * Integer caller id as stored in the settings. callerIdLabel holds its text form, converted by
     * NmacUtils against the session's phone numbers.
     */
    private int callerIdOption;
    private String callerIdLabel;
    private TextView callerIdTextView;


    /**
     * Only afterTextChanged does work: after each change it copies the full text into
     * forwardNumber, which is what gets saved.
     */
    private class NumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //intentionally blank.
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //intentionally blank.
        }


        private String toText(Editable e) {
            // A null Editable becomes "", so forwardNumber is never set to null here.
            return e == null ? "" : e.toString();
        }


        @Override
        public void afterTextChanged( Editable s) {
            forwardNumber = toText(s);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "NumberTextWatcher:afterTextChanged() invoked. Number: " + forwardNumber );
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:onCreate() invoked. SavedInstanceState: " + savedInstanceState);

        // The session must be read before loadSessionData, and the layout set before
        // initUiElements looks up its views. Loading data ahead of setContentView works because it
        // touches no views.
        retrieveSession(savedInstanceState);
        loadSessionData();


        setContentView(R.layout.forward_all_calls_layout);
        initUiElements();
        populateUi();
    }


    private void retrieveSession(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:retrieveNmacSession() invoked.");
        // Saved state wins over the intent, so a recreated activity keeps the session stored in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            session = (NMACSession) savedInstanceState.getSerializable("nmacSessionSerializable");
        } else {
            session =(NMACSession) getIntent().getSerializableExtra("nmacSessionExtra");
        }
    }


    private void loadSessionData() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:extractDataFromSession() invoked." );

        forwardNumber = extractForwardNumber();
        callerIds = NmacUtils.extractCallerIdsPhoneNumbers(session.getPhoneNumbers(), this);
        callerIdOption = session.getSettings().getSettings().getCallerIdOnForwardedCallId();
        callerIdLabel = NmacUtils.convertOriginatingCallerIdInt2Str(callerIdOption, session.getPhoneNumbers(), this);
    }


    private void initUiElements() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:initUiElements() invoked." );

        numberEditText = findViewById( R.id.forward_all_calls_to_et );
        callerIdTextView = findViewById( R.id.forward_all_calls_use_caller_edit );
        callerIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "ForwardAllCallsActivity:onClick() caller id clicked." );

                // The dialog opens with the current caller id preselected, its index found from
                // the integer option among the session's phone numbers.
                final int num = ForwardAllCallsActivity.getCallerIdOption(ForwardAllCallsActivity.this);
                final DialogFragment dialogFragment =
                        CallerIdsDialogFragment.newInstance( getCallerIds(ForwardAllCallsActivity.this), NmacUtils.getIndexOfChosenCallerId(num,
                                                                                                          getSession(ForwardAllCallsActivity.this).getPhoneNumbers()));
                dialogFragment.show(getFragmentManager(), "callerIdsDialog");
            }
        });
    }


    private String extractForwardNumber() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:extractPhoneNumberToForwardTo() invoked. " );

        UCaaSNMACSettings.NmacSettings.ForwardAllCallsSetting    forwardAllCalls = session.getSettings().getSettings().getForwardAllCalls();

        // A missing setting or a missing number both yield "", which leaves the box empty in
        // populateUi.
        if( null == forwardAllCalls ) return "";
        String num                 = forwardAllCalls.getPhoneNumber();
        return (num != null) ? num : "";
    }


    /**
     * Every options item ends the screen with the result, and the event is always reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finishWithResult(true);
        return true;
    }


    @Override
    public void onNumberSelected(final String extensionOrPhone,
                                         final int         option ) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:onVoicemailExtensionSelected() invoked. Extension: " + extensionOrPhone+ ", Option: " + option);

        // Only option 1 is handled here; other option values change nothing on this screen.
        switch(option) {
            case 1:{
                ForwardAllCallsActivity.this.callerIdLabel = extensionOrPhone;
                // Both forms are updated together, so the saved integer and the shown name agree.
                callerIdOption = NmacUtils.convertOriginatingCallerIdStr2Int(extensionOrPhone, session.getPhoneNumbers());
                String callerIdName = ContactsUtils.getDisplayNameOrNumber(callerIdLabel,this);
                callerIdTextView.setText( callerIdName );
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }


    /**
     * Always sets RESULT_OK with the session, under the extra key onCreate reads. For the back key
     * super.onBackPressed also runs after finish.
     */
    private void finishWithResult(boolean menuBack) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SimultanousRingActivity:onBackPressed() menu back: " + menuBack );

        saveUiDataToSession();
        final Intent data = new Intent();
        data.putExtra("nmacSessionExtra" , session );
        setResult(Activity.RESULT_OK, data);
        finish();
        if( !menuBack ){
            super.onBackPressed();
        }
    }


    private void saveUiDataToSession() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:populateUiDataIntoSession() invoked." );

        // The setting object is created on first save when the session has none, so the number can
        // always be written. An empty box is saved as "".
        if( null == session.getSettings().getSettings().getForwardAllCalls() ) {
            session.getSettings().getSettings().setForwardAllCalls(new UCaaSNMACSettings.NmacSettings.ForwardAllCallsSetting());
        }
        session.getSettings().getSettings().setCallerIdOnForwardedCallId(callerIdOption);
        session.getSettings().getSettings().getForwardAllCalls().setPhoneNumber( forwardNumber );
    }


    private void populateUi() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:populateUiElements() invoked. phone num to forward to: " + forwardNumber );

        // The watcher is attached before setText, so the initial text also passes through
        // afterTextChanged and forwardNumber matches the box from the start.
        numberEditText.addTextChangedListener(new NumberTextWatcher());
        if( !StringUtils.isEmpty(forwardNumber) ){
            numberEditText.setText( forwardNumber );
        }
        String callerIdName = ContactsUtils.getDisplayNameOrNumber(callerIdLabel,this);
        callerIdTextView.setText( callerIdName );
    }


    @Override
    protected void onSaveInstanceState(final Bundle out) {
        super.onSaveInstanceState(out);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:onSaveInstanceState():  invoked. Out state: " + out );

        // The session is stored as last written: forwardNumber and callerIdOption are not copied
        // into it first. It therefore holds the values from the last saveUiDataToSession call or
        // from the intent.
        out.putSerializable("nmacSessionSerializable", session);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing is restored here; onCreate already read the session from this bundle.
        super.onRestoreInstanceState( savedInstanceState );
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ForwardAllCallsActivity:onRestoreInstanceState():  invoked. SavedInstanceState: " + savedInstanceState );
    }


    /**
     * These package-private static accessors give other classes in the package the activity's
     * fields. setForwardNumber changes only the field, not the edit box.
     */
    static String[] getCallerIds(ForwardAllCallsActivity forwardAllCallsActivity) {
        return forwardAllCallsActivity.callerIds;
    }

    static int getCallerIdOption(ForwardAllCallsActivity forwardAllCallsActivity) {
        return forwardAllCallsActivity.callerIdOption;
    }

    static NMACSession getSession(ForwardAllCallsActivity forwardAllCallsActivity) {
        return forwardAllCallsActivity.session;
    }

    static String getForwardNumber(ForwardAllCallsActivity forwardAllCallsActivity) {
        return forwardAllCallsActivity.forwardNumber;
    }

    static void setForwardNumber(ForwardAllCallsActivity forwardAllCallsActivity, String forwardNumber) { forwardAllCallsActivity.forwardNumber = forwardNumber;
    }
}
