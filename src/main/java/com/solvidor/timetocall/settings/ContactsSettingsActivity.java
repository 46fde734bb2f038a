/*
 * Inflates the contacts settings layout through data binding and hands the binding this activity.
 * A public method taking a View, the form a layout click handler has, starts SettingsActivity on
 * top of this screen.
 */
package com.solvidor.timetocall.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.vocalocity.Administration.R;

import app.databinding2.ContactsSettingsBinding;

/**
 * The contacts settings screen of activity_contacts_settings (ContactsSettingsBinding): its one
 * button opens the settings, where the contact settings are.
 */
public class ContactsSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactsSettingsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_contacts_settings);
        // The binding's variable is this activity, so the layout's expressions can call its public
        // methods.
        binding.setSettingsActivity(this);
    }

    public void onContactSettingsButtonClicked(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
