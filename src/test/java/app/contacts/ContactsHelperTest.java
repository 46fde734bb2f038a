package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import device.DeviceContactsProvider;

/** The dial-through access number the app keeps in the phone's address book (DialThroughCallsManager). */
@RunWith(RobolectricTestRunner.class)
public class ContactsHelperTest
{
    /** The first number creates the contact of that name; a later one updates that contact's number, and no other contact. */
    @Test
    public void theAccessNumberContactIsCreatedThenUpdatedByItsName()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DeviceContactsProvider.install();
        DeviceContactsProvider.addContact(app, "pat", "Pat Phone", "+15555550123");
        ContactsHelper.saveAccessNumberContact(app, "+15550000001", "Access number");
        ContactsHelper.saveAccessNumberContact(app, "+15550000002", "Access number");
        List<String> phones = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, "_id"))
        {
            while (c.moveToNext())
            {
                phones.add(c.getString(0) + " " + c.getString(1));
            }
        }
        assertEquals(List.of("Pat Phone +15555550123", "Access number +15550000002"), phones);
    }
}
