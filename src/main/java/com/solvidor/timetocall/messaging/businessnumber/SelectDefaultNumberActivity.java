/*
 * Fills a radio group with one header per inbox and one radio button per number (DID) in that
 * inbox, then saves the number the user taps as the new default. The store is created lazily in
 * populateNumbers and shared with the click listener, so populateNumbers must run before any
 * button can be tapped. The button matching the stored default number starts checked, and any
 * number with off-network SMS disabled is shown but cannot be tapped.
 */
package com.solvidor.timetocall.messaging.businessnumber;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.disable_messaging.DisableMessagingManager;
import com.solvidor.messaging.netwotk.bi.TelneLixData;

import app.chat.ContactsUtils;

import syrabex.DefaultNumberStore;

import factories.ContextFactory;

import java.util.Collection;

public class SelectDefaultNumberActivity extends AppCompatActivity {

    /**
     * Holds both header TextViews and radio buttons as direct children, so RadioGroup.check works
     * only on the button ids.
     */
    RadioGroup numberRadioGroup;
    /**
     * Only assigned in populateNumbers; NumberClickListener reads it, so it must be set before any
     * click is handled.
     */
    DefaultNumberStore presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_default_number);
        populateNumbers();
    }

    private void populateNumbers() {
        numberRadioGroup = findViewById(R.id.select_number_radio_group);

        // An already assigned store is kept, so it is built only once per activity instance.
        if (presenter == null )
            presenter = new ContextFactory().readWithContext(this);

        Collection<TelneLixData> inbox = presenter.getInboxesWithPersonal();

        // Number associated with the default account
        String defNumber = presenter.getDefaultNumber();

        DisableMessagingManager messagingDisabler = MessagingManager.getInstance().getDisableMessagingManager();
        // An inbox with no DIDs adds nothing to the group, not even its header.
        for (TelneLixData b : inbox) {
            String autoAttendantName = b.getAutoAttendantName();

            // Inflated without attaching so it can be added later, and only if the inbox turns out
            // to have a number.
            TextView tv = (TextView) LayoutInflater.from(SelectDefaultNumberActivity.this).inflate(R.layout.select_number_header,
                    numberRadioGroup, false);

            tv.setText(autoAttendantName);
            String[] dids = b.getDids();
            boolean pad = true;

            for (String s : dids) {
                // the header is only added once the inbox has at least one did
                if (pad) {
                    numberRadioGroup.addView(tv);
                    pad = false;
                }

                RadioButton rb = (RadioButton) LayoutInflater.from(SelectDefaultNumberActivity.this).inflate(R.layout.select_number_radio_button,
                        numberRadioGroup, false);
                // The label is a display form of the number, while the raw DID is kept in the tag.
                rb.setText( ContactsUtils.getDisplayNameOrBlocked(s, SelectDefaultNumberActivity.this));
                // onClick reads this raw DID back from the tag.
                rb.setTag(s);
                rb.setOnClickListener(new NumberClickListener());

                // we have to disable any number that has offsite messaging blocked
                if (messagingDisabler.isSmsDisabledFor(NetworkType2.Offnet, s))
                    rb.setEnabled(false);

                // add the radio button to radio group
                numberRadioGroup.addView(rb);

                // set the current selected one as default
                if (PhoneNumberUtils.compare(defNumber, s)) {
                    // PhoneNumberUtils.compare matches loosely, so formatting differences between
                    // the stored default and the DID do not block the match; if several DIDs
                    // match, the last one checked stays selected, and a disabled button can still
                    // start checked.
                    numberRadioGroup.check(rb.getId());
                }

            }
        }
    }

    /**
     * Inner (non-static) class so it can reach the activity's store.
     */
    private class NumberClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String did = (String) v.getTag();
            // The DID is kept in the button's tag. It is reformatted to E.164, or stored
            // unchanged if it cannot be formatted.
            String number = ContactsUtils.getFormattedNumberOrDefault(v.getContext(), did, PhoneUtils.PhoneNumberFormat.E164, did);
            // Saved on every tap, with no confirm step.
            presenter.setDefaultNumber(number);
        }
    }

}
