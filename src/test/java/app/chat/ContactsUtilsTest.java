package app.chat;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

/** Whether the pickers' rows (new message, new group, invite) offer a contact for a text. */
@RunWith(RobolectricTestRunner.class)
public class ContactsUtilsTest
{
    /** Nothing is disabled for the account, so a phone contact's number can be texted. */
    @Test
    public void aContactWithANumberWhoseTextsAreOnCanBeMessaged()
    {
        ArrayList<ContactData> data = new ArrayList<>(List.of(new ContactData("+15555550123", ContactData.DataType.Number, "mobile", null)));
        Contact contact = new Contact("1", "Pat", "Phone", "Pat Phone", null, null, null, null, "h1", ContactType.NATIVE_CONTACT, data, null, null);
        assertTrue(ContactsUtils.canMessageContact(contact));
    }
}
