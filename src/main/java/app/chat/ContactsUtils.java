/*
 * Turns phone numbers and contacts into display text and checks contact properties. Numbers are
 * formatted through PhoneUtils with the country code of the session's numbers locale. Display-name
 * lookups try ContactLookup with the raw number, then with its E.164 form. If neither matches,
 * they fall back to a NATIONAL, then INTERNATIONAL, rendering of the number. Other helpers filter
 * a contact's data by type, build initials, check whether any of a contact's numbers can still be
 * messaged, and pick a scroller section letter.
 */
package app.chat;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.disable_messaging.DisableMessagingManager;
import com.solvidor.timetocall.ui.ContactDataComparator;

import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.util.StringUtils;

import account.AccountManager;

import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

import lookup.ContactLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsUtils {

	/**
	 * Sorts the list returned by getData in place with ContactDataComparator, then keeps entries
	 * of the requested type whose data is not empty. The result keeps that sorted order.
	 */
	public static ArrayList<ContactData> extractContactDataByType(Contact contact, ContactData.DataType type) {
		ArrayList<ContactData> contactDatas = new ArrayList<>();
		List<ContactData> data = contact.getData();
		Collections.sort(data, new ContactDataComparator());
		for (int i = 0; i < data.size(); i++) {
			ContactData contactData = data.get(i);
			if (contactData.getDataType().equals(type) && !StringUtils.isEmpty(contactData.getData())) {
				contactDatas.add(contactData);
			}
		}
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsUtils:extractContactDataByType() contactDatas " + contactDatas);
		return contactDatas;
	}

	/**
	 * Shows the formatted number. If neither NATIONAL nor INTERNATIONAL formatting gives text, it
	 * shows the raw number, or the unify_inbox_blocked string when the number itself is empty.
	 */
	public static String getDisplayNameOrBlocked(String number, Context context) {
		String displayedContactName = getNationalOrInternational(number, context);
		if (StringUtils.isEmpty(displayedContactName)) {
			if (StringUtils.isEmpty(number)) {
				displayedContactName = context.getString(R.string.unify_inbox_blocked);
			} else {
				displayedContactName = number;
			}
		}

		return displayedContactName;
	}

	/**
	 * Same fallback as getDisplayNameOrBlocked, but it returns the raw number, which may be empty
	 * or null, instead of a label.
	 */
	public static String getDisplayNameOrNumber(String number, Context context) {
		String displayedName = getNationalOrInternational(number, context);
		if (StringUtils.isEmpty(displayedName)) {
			displayedName = number;
		}
		return displayedName;
	}

	/**
	 * Empty input gives an empty string, and the call-parking-pickup identifier gives a fixed
	 * label. Any other number is looked up as given and, failing that, in E.164 form, so a locally
	 * written number stored in the contact with a plus sign and country code is found on the
	 * second try.
	 */
	public static String getDisplayName(@NonNull Context context, String inputNumber) {
		if (TextUtils.isEmpty(inputNumber)) {
			return "";
		}
		if (inputNumber.equals("call-parking-pickup")) {
			return "Call Parking Pickup";
		}
		Contact foundContact = ContactLookup.getInstance().findContact(inputNumber);
		if (foundContact == null) {
			// search the number again in E.164 format
			String e164Number = getFormattedNumber(context, inputNumber, PhoneUtils.PhoneNumberFormat.E164);
			if (!TextUtils.isEmpty(e164Number)) {
				foundContact = ContactLookup.getInstance().findContact(e164Number);
			}
		}
		if (foundContact != null) {
			return foundContact.getDisplayName();
		} else {
			// With no contact found in either form, the number's formatted text stands in for the
			// name.
			return ContactsUtils.getDisplayNameOrBlocked(inputNumber, context);
		}
	}

	/**
	 * Returns null for an empty name. Otherwise it takes the uppercased first letter of the first
	 * space-separated word and of the last one: "first middle last" gives "FL", and a single word
	 * "first" gives "F".
	 */
	public static String getInitials(@NonNull Contact contact) {
		if (TextUtils.isEmpty(contact.getDisplayName())) {
			return null;
		}
		final String displayName = contact.getDisplayName().trim();
		// A name of only characters PhoneNumberUtils.isDialable accepts (digits, +, * and #) is a
		// number and gets no initials. A whitespace-only name trims to "" and also returns null
		// here, since an empty string counts as dialable.
		if (isDialableNumber(displayName)) {
			return null;
		}

		final String[] nameParts = displayName.split(" ");
		final StringBuilder initials = new StringBuilder();
		if (nameParts.length > 0) {
			initials.append(Character.toUpperCase(nameParts[0].charAt(0)));
			if (nameParts.length > 1) {
				initials.append(Character.toUpperCase(nameParts[nameParts.length - 1].charAt(0)));
			}
			return initials.toString();
		} else {
			return null;
		}
	}

	/**
	 * True only when every character is dialable, so an empty string returns true.
	 */
	private static boolean isDialableNumber(@NonNull String displayName) {
		for (int i = 0; i < displayName.length(); i++) {
			if (!PhoneNumberUtils.isDialable(displayName.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean canMessageContact(Contact contact) {
		// Returns true as soon as any number is found that is not SMS-disabled. Returns false only
		// when every number is disabled, and true when the contact has no numbers.
		final List<ContactData> phoneNumbers = contact.getDataOfType(ContactData.DataType.Number);
		if (!phoneNumbers.isEmpty()) {
			final DisableMessagingManager messagingDisabler = MessagingManager.getInstance().getDisableMessagingManager();
			for (ContactData phoneNumber : phoneNumbers) {
				// Numbers without a system identifier are checked as off-network by their number
				// text. Numbers with one are checked as on-network by that identifier.
				if (TextUtils.isEmpty(phoneNumber.getSystemIdentifier())) {
					if (!messagingDisabler.isSmsDisabledFor(NetworkType2.Offnet, phoneNumber.getData())) {
						return true;
					}
				} else {
					if (!messagingDisabler.isSmsDisabledFor(NetworkType2.Onnet, phoneNumber.getSystemIdentifier())) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	public static boolean isCompanyContact(Contact contact) {
		// A null contact gives false instead of throwing; only company directory contacts give
		// true.
		return contact != null && contact.getContactType().equals(ContactType.COMPANY_DIRECTORY_CONTACT);
	}

	public static String getFormattedNumber(@NonNull Context context, @NonNull String inputNumber, @NonNull PhoneUtils.PhoneNumberFormat phoneNumberFormat) {
		String lookupCountryCode;

		// NATIONAL output first converts the number to E.164 and finds its region. It is formatted
		// only when that region is null or equals the account's numbers locale value; otherwise
		// null is returned, and callers fall back to INTERNATIONAL.
		if (PhoneUtils.PhoneNumberFormat.NATIONAL.equals(phoneNumberFormat)) {
			lookupCountryCode = AccountManager.getInstance().getSession().getCountryCode(IAccountData.eLocaleType.NUMBERS);
			String normalizedInPortNumber = PhoneUtils.normalizeNumber(context, PhoneUtils.formatPhoneNumber(context, inputNumber, lookupCountryCode, PhoneUtils.PhoneNumberFormat.E164));
			// A null region also takes the NATIONAL path, so numbers whose region cannot be found
			// are still formatted nationally.
			if (normalizedInPortNumber == null || normalizedInPortNumber.equals(lookupCountryCode)) {
				return PhoneUtils.formatPhoneNumber(context, inputNumber, AccountManager.getInstance().getSession().getCountryCode(IAccountData.eLocaleType.NUMBERS), phoneNumberFormat);
			} else {
				return null;
			}
		} else {
			// All non-NATIONAL formats use the session's numbers-locale country code as the
			// default region, with no region check.
			return PhoneUtils.formatPhoneNumber(context, inputNumber, AccountManager.getInstance().getSession().getCountryCode(IAccountData.eLocaleType.NUMBERS), phoneNumberFormat);
		}
	}

	public static String getFormattedNumberOrDefault(@NonNull Context context, @NonNull String inputNumber, @NonNull PhoneUtils.PhoneNumberFormat phoneNumberFormat, @NonNull String defaultFormatted) {
		String formatted = getFormattedNumber(context, inputNumber, phoneNumberFormat);
		// Only a null result is replaced; an empty string from formatting is returned unchanged.
		return (formatted != null) ? formatted : defaultFormatted;
	}

	public static String getNumberDigits(@NonNull Context context, @NonNull String inputNumber, @NonNull PhoneUtils.PhoneNumberFormat phoneNumberFormat) {
		// Only the "+" sign is removed. Spaces or dashes added by the chosen format stay. A number
		// with no NATIONAL form in the account's region gives its INTERNATIONAL digits.
		String formatted = getFormattedNumber(context, inputNumber, phoneNumberFormat);
		return (formatted != null ? formatted : getFormattedNumber(context, inputNumber, PhoneUtils.PhoneNumberFormat.INTERNATIONAL)).replace("+", "");
	}

	@Nullable
	private static String getNationalOrInternational(String number, Context context) {
		String displayedContactName = ContactsUtils.getFormattedNumber(context, number, PhoneUtils.PhoneNumberFormat.NATIONAL);
		if (StringUtils.isEmpty(displayedContactName)) {
			displayedContactName = ContactsUtils.getFormattedNumber(context, number, PhoneUtils.PhoneNumberFormat.INTERNATIONAL);
		}

		return displayedContactName;
	}

	/**
	 * Unlike the other helpers, this is an instance method. It returns "" for an empty name, the
	 * uppercased first letter for a name that starts with a letter, and "#" for anything else, so
	 * "anna" gives "A" and "+1 555" gives "#", which puts every number in one section.
	 */
	public String getSectionLetter(String displayName){
		String letter;
		if (StringUtils.isEmpty(displayName)) {
			letter = "";
		} else {
			letter = displayName.substring(0, 1).toUpperCase(Locale.US);
		}

		// Group numbers together in the scroller
		if (letter.length() > 0) {
			if (Character.isLetter(letter.charAt(0))) {
				letter = String.valueOf(letter.charAt(0)).toUpperCase(Locale.US);
			} else {
				letter = "#";
			}
		}

		return letter;
	}
}
