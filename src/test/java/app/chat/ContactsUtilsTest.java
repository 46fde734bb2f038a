package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solvidor.infrastructure.i18n.PhoneUtils;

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

    /** The account's numbers are in the US: a London number has no national form there and is given in its international one. */
    @Test
    public void theNationalDigitsOfANumberOfAnotherCountryAreItsInternationalOnes()
    {
        assertEquals("44 20 7183 8750", ContactsUtils.getNumberDigits(RuntimeEnvironment.getApplication(), "+442071838750", PhoneUtils.PhoneNumberFormat.NATIONAL));
    }
}
