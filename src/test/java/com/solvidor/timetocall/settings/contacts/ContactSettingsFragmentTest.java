/*
 * Opens the contacts section of SettingsActivity and taps the sync row in three states. Without
 * READ_CONTACTS, the tap must start PermissionsTeaserActivity. Once the permission is granted and
 * that request returns RESULT_OK, SyncContactsActivity starts. A later tap, with the permission
 * held, starts SyncContactsActivity with no request first.
 */
package com.solvidor.timetocall.settings.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solvidor.timetocall.permissions.PermissionsTeaserActivity;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.solvidor.timetocall.ui.contacts.SyncContactsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Contact settings as the drawer's Settings open them: the sync row asks for the contacts permission
 * first, and opens the sync-contacts screen once it is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingsFragmentTest
{
    @Test
    public void syncRowAsksForContactsThenOpensSyncContacts()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.contacts).performClick();
        // Idling runs the posted switch to the contacts section so sync_contacts_cell can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.sync_contacts_cell).performClick();
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(PermissionsTeaserActivity.class.getName(), asked.getComponent().getClassName());

        // The grant comes before the result, so on RESULT_OK the screen finds the permission held
        // and moves on to the sync screen.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The same intent that started the teaser is passed back, so the result matches that
        // request.
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(SyncContactsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // granted, the row opens it directly
        settings.findViewById(R.id.sync_contacts_cell).performClick();
        assertEquals(SyncContactsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
