/*
 * Hosts TransparentChooseNumberActionFragment, built from the ConversationDestination in the
 * EXTRA_CONVERSATION_DESTINATION extra, inside this layout's fragment container.
 */
package com.solvidor.timetocall.messaging;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;

import app.messaging.ConversationDestination;
import app.messaging.TransparentChooseNumberActionFragment;

public class TransparentChooseNumberActionActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent_choose_number_action);

        Intent intent = getIntent();
        ConversationDestination destination = (ConversationDestination) intent.getSerializableExtra("EXTRA_CONVERSATION_DESTINATION");

        TransparentChooseNumberActionFragment transparentChooseNumberActionFragment = TransparentChooseNumberActionFragment.newInstance(destination);

        // The fragment is only added on a fresh start; after recreation the fragment manager
        // restores the earlier one, so the newly built instance goes unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.choose_number_fragment_container, transparentChooseNumberActionFragment).commit();
        }
    }
}
