/*
 * Shows the four Never Miss a Call options as a single-choice radio list backed by an NMACSession.
 * On a fresh start it requests the session through NMACSession.start with a spinner showing; after
 * recreation it restores the session from the saved state instead. Tapping a row writes the
 * matching choice string into the session and rebuilds the list. The detail button on the selected
 * row opens that option's screen, passing the session as an extra and taking back the edited copy
 * in onActivityResult. Save validates the choice first, then calls session.save and finishes only
 * on success; every error is reported through a single AlertMessageDialog fragment.
 */
package com.solvidor.timetocall.settings.nmac;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ErrorDialog;

import app.analytics2.AnalyticsTracker;
import app.chat.ActivityUtils;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.network.callback.NMACSession;

import java.util.ArrayList;
import java.util.List;

public class NeverMissACallActivity extends AppCompatActivity {

    private ListView settingsListView;
    /**
     * Built once in onCreate; the array order defines the row positions that getChoiceIndex and
     * setChoice translate to and from choice strings.
     */
    private SettingsEntry[] entries;
    private ArrayAdapter<SettingsEntry> adapter;
    private ProgressDialog progressDialog;
    /**
     * Null until NMACSession.start succeeds or the saved state supplies it; while null,
     * getChoiceIndex returns -1, so no row is checked and setChoice does nothing.
     */
    private NMACSession session;
    /**
     * The alert currently on screen. AlertMessageDialog.onDismiss clears it, and showAlert
     * dismisses it before adding a new one.
     */
    private AlertMessageDialog alertDialog = null;
    
    public static class AlertMessageDialog extends DialogFragment {
        /**
         * Set only when session startup fails, so closing the error also closes the screen. It is
         * reset after finish() so a later dismiss does not finish again.
         */
        private boolean finishOnDismiss = false;

        private void onDialogShown(AlertDialog alertDialog, DialogInterface di) {
            ActivityUtils.applyDialogTypeface(alertDialog,getActivity());
        }

        public void setFinishOnDismiss(boolean value) {
            finishOnDismiss = value;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity context = getActivity();

            String errorMessage = getArguments().getString("MESSAGE_BUNDLE_KEY");
            String errorTitle = getArguments().getString("TITLE_BUNDLE_KEY");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.SolvidorAlertGeneralDialogStyle);

            // Set the title and message
            builder.setMessage(errorMessage).setTitle(errorTitle);

            // Add action buttons
            builder.setPositiveButton(getResources().getString(R.string.general_OK),
                    (dialog, id) -> onOkClicked(dialog, id));

            // Create the AlertDialog object and return it
            AlertDialog alertDialog = builder.create();
            // The typeface is applied from the show listener rather than at creation, so it
            // reaches the views the dialog builds when it is shown.
            alertDialog.setOnShowListener(di -> onDialogShown(alertDialog, di));
            return alertDialog;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"NeverMissACallActivity:onCreateDialog:onDismiss invoked");

            super.onDismiss(dialog);

            // The instanceof check also fails when the fragment is no longer attached, because
            // getActivity() is then null, so nothing is cleared or finished.
            if (getActivity() instanceof NeverMissACallActivity) {
                NeverMissACallActivity activity = (NeverMissACallActivity) getActivity();
                activity.alertDialog = null;
                if (finishOnDismiss) {
                    activity.finish();
                    finishOnDismiss = false;
                }
            }
        }



        private static void onOkClicked(DialogInterface dialog, int id) {
            // Nothing to do; the dialog is dismissed by the button itself
        }

    }

    /**
     * Class for easier logic of title-entry mapping in the settings list
     */
    private class SettingsEntry{
        String title;
        Class<? extends Activity> activityClass;

        public SettingsEntry(String t, Class<? extends Activity> cls){
            this.title = t;
            this.activityClass = cls;
        }
    }

    private void showProgress(){
        // The first call creates, configures and shows the dialog. Later calls reuse it, keeping
        // its spinner layout and non-cancelable setup.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            // A transparent window background leaves only the spinner layout visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The spinner cannot be dismissed by back or by an outside touch, so it stays up until
            // a start or save callback calls hideProgress.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.spinner_dialog_fragment);
        }else{
            progressDialog.show();
        }
    }

    private void hideProgress(){
        // Does nothing if no progress dialog has been created yet.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    private void saveSettings(){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"NeverMissACallActivity:onSaveAction() invoked.");

        // A non-null ErrorDialog means the current choice is invalid. It is shown without a
        // spinner, and save is never called.
        ErrorDialog errorDialog = session.validateChoice();

        if(errorDialog != null){
            showAlert(errorDialog.getMessage(),errorDialog.getTitle());
            return;
        }

        showProgress();
        // On error the screen stays open with its unsaved choice, so the user can retry. Only
        // success closes the activity.
        session.save(new NMACSession.SaveListener() {
            @Override
            public void onError(ErrorDialog errorDialog) {
                LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES,"NeverMissACallActivity:onSaveAction() error invoked. errorMessage = " + errorDialog.getMessage() + " " + errorDialog.getTitle());
                hideProgress();
                showAlert(errorDialog.getMessage(),errorDialog.getTitle());
            }

            @Override
            public void onSuccess() {
                LoggerProvider.getLogger().logInfo("NeverMissACallActivity:onSaveAction() success choice = " + session.getSettings().getChoice());
                hideProgress();
                finish();
            }
        });
    }

    /**
     * Correctly preparing the various entries for the list:
     *  1. Adding the needed screens
     *  2. Adding the correct associated list item activity to the screen
     * @return The list of the relevant settings entries
     */
    private SettingsEntry[] buildEntries(){
        // The order must match the indices in getChoiceIndex and setChoice: 0 voicemail, 1
        // forward all, 2 follow me, 3 simultaneous ring.
        List<SettingsEntry> list = new ArrayList<>();
        list.add(new SettingsEntry(getResources().getString(R.string.nmac_settings_send_to_voicemail), SendToVoicemailActivity.class));
        list.add(new SettingsEntry(getResources().getString(R.string.nmac_settings_forward_all_calls), ForwardAllCallsActivity.class));
        list.add(new SettingsEntry(getResources().getString(R.string.nmac_settings_follow_me), FollowMeActivity.class));
        list.add(new SettingsEntry(getResources().getString(R.string.nmac_settings_simultaneous_ring), SimultanousRingActivity.class));
        return list.toArray(new SettingsEntry[list.size()]);
    }

    /**
     * Create the list item adapter that is responsible for mapping the data of the list
     * to the needed graphic representation
     * @return The list adapter to be used
     */
    private ArrayAdapter<SettingsEntry> createAdapter(){
        // A new adapter is created on every refreshList, so every row is re-bound from the current
        // session.
        ArrayAdapter<SettingsEntry> adapter = new ArrayAdapter<SettingsEntry>(this,R.layout.nmac_settings_layout_row, entries){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // A recycled row is reused when one is offered; only new rows are inflated.
                if(row == null){
                    row = getLayoutInflater().inflate(R.layout.nmac_settings_layout_row, parent, false);
                }

                TextView titleView = (TextView)row.findViewById(R.id.nmac_text_view);
                titleView.setText(entries[position].title);

                RadioButton radioButton = (RadioButton)row.findViewById(R.id.nmac_radio_btn);
                // Only the row whose position equals getChoiceIndex() is checked. For example, a
                // choice of "followMe" gives 2, so the third row is checked.
                radioButton.setChecked(position == getChoiceIndex() ? true : false);
                // Listeners are set again on every bind, because a recycled row would otherwise
                // keep a listener bound to its old position.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChoice(position);
                        refreshList();
                    }
                });

                ImageButton imageButton = (ImageButton)row.findViewById(R.id.nmac_image_btn);
                // INVISIBLE rather than GONE keeps the button's space, so every row lays out the
                // same whether or not it is selected.
                imageButton.setVisibility(position == getChoiceIndex() ? View.VISIBLE : View.INVISIBLE);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(entries[position].activityClass != null) {
                            Intent entryIntent = new Intent(v.getContext(), entries[position].activityClass);
                            // The session travels as a serializable extra. The child edits its own
                            // deserialized copy and returns it under the same key. The request
                            // code 0 is not checked when the result arrives.
                            entryIntent.putExtra("nmacSessionExtra", session);
                            startActivityForResult(entryIntent, 0);
                        }
                    }
                });

                // A tap anywhere on the row selects it, exactly as tapping the radio button does.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChoice(position);
                        refreshList();
                    }
                });
                return row;
            }
        };
        return adapter;
    }

    /**
     * Maps the current NMAC choice to its position in the list
     * @return The position index of the currently selected choice
     */
    private int getChoiceIndex(){
        if(session == null){
            return -1;
        }

        // These strings must match the ones setChoice writes. Any other value maps to -1.
        switch (session.getSettings().getChoice()){
            case "sendToVoiceMail":
                return 0;
            case "forwardAllCalls":
                return 1;
            case "followMe":
                return 2;
            case "simultaneousRing":
                return 3;
        }
        return -1;
    }

    /**
     * An index outside 0–3 leaves choice null, so the session is not touched. A null session is
     * also ignored.
     */
    private void setChoice(int index){
        String choice = null;
        switch(index){
            case 0:choice = "sendToVoiceMail";
                break;
            case 1:choice = "forwardAllCalls";
                break;
            case 2:choice = "followMe";
                break;
            case 3:choice = "simultaneousRing";
                break;
        }
        if(choice != null && session != null){
            session.getSettings().setChoice(choice);
        }
    }

    private void refreshList(){
        // Replacing the adapter instead of notifying it forces every visible row to re-run
        // getView, which updates the checked radio and the detail button together.
        adapter = createAdapter();
        settingsListView.setAdapter(adapter);
    }

    private void showAlert(String message, String title) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"NeverMissACallActivity:showAlertDialog() invoked: Msg: " + message + " Title: " + title);

        Bundle bnd = new Bundle();
        bnd.putString("MESSAGE_BUNDLE_KEY", message);
        bnd.putString("TITLE_BUNDLE_KEY", title);

        // Any alert still showing is dismissed first, so at most one is on screen.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        alertDialog = new AlertMessageDialog();
        alertDialog.setArguments(bnd);
        // commitAllowingStateLoss lets start and save callbacks add the alert even after
        // onSaveInstanceState, where a plain commit would throw. The tag includes the title.
        getFragmentManager().beginTransaction().add(alertDialog, "never_miss_a_call_activity_dialog_" + title).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result with a session replaces the current one. Any other result keeps
        // the session as it was before the child screen opened.
        if (resultCode == RESULT_OK) {
            NMACSession session = (NMACSession) data.getSerializableExtra("nmacSessionExtra");
            if (session != null) {
                this.session = session;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nmac_settings_layout);

        settingsListView = (ListView)findViewById(R.id.nmac_settings_list_view);
        entries = buildEntries();

        // Restoring the saved session skips a new NMACSession.start, for example after a rotation.
        // The key matches the one onSaveInstanceState writes.
        if(savedInstanceState != null){
            session = (NMACSession) savedInstanceState.getSerializable("nmacSessionSerializable");
        }

        // At this point the session may still be null, so the rows first render unchecked until
        // onSuccess refreshes them.
        refreshList();

        // The spinner for this load is shown by onStart, which runs after onCreate, and both
        // callbacks hide it.
        if(session == null) {
            NMACSession.start(new NMACSession.StartListener() {
                @Override
                public void onError(ErrorDialog errorDialog) {
                    hideProgress();
                    showAlert(errorDialog.getMessage(),errorDialog.getTitle());
                    // showAlert has just assigned alertDialog, so it is non-null here. With no
                    // session there is nothing to edit, so closing the alert ends the activity.
                    alertDialog.setFinishOnDismiss(true);
                }

                @Override
                public void onSuccess(NMACSession session) {
                    NeverMissACallActivity.this.session = session;
                    hideProgress();
                    refreshList();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nmac_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"NeverMissACallActivity:onOptionsItemSelected() invoked. Item Id: " + item.getItemId());

        // Only the save item persists changes. Any other item, such as home, finishes without
        // saving.
        if(R.id.nmac_save == item.getItemId()){
            saveSettings();
        }else{
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactDetailsActivity:" +
                "NeverMissACallActivity" + "() - " +
                "sending to Analytics screen: " + "Never Miss a Call");

        // Logged on every resume, including returns from the detail screens.
        AnalyticsTracker.getInstance().logScreen("Never Miss a Call");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // A null session is stored as null, so the restored activity runs NMACSession.start again.
        outState.putSerializable("nmacSessionSerializable", session);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // onStart runs on every return to the foreground, so the spinner reappears whenever the
        // session is still missing.
        if(session == null){
            showProgress();
        }
    }
}
