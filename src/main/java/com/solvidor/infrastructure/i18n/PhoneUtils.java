package com.solvidor.infrastructure.i18n;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.logging.LoggerProvider;
import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Locale;

/**
 * A wrapper class for common Google libphonenumber transformation methods
 */
public class PhoneUtils {

	/**
	 * Created on first use and then reused by every method below.
	 */
	private static PhoneNumberUtil phoneNumberUtil;

	/**
	 * Compares two phone numbers, ignoring their plus sign prefixes.
	 */
	public static boolean numbersEqual(String numberA, String numberB) {
		// Two nulls are equal; a null never equals a non-null number.
		if (numberA == null || numberB == null) return (numberA == numberB);
		// Only one leading plus is dropped, so "+123" equals "123".
		if (numberA.startsWith("+")) numberA = numberA.substring(1);
		if (numberB.startsWith("+")) numberB = numberB.substring(1);
		return numberA.equals(numberB);
	}

	private static PhoneNumberUtil getPhoneNumberUtil(Context context) {
		if (phoneNumberUtil == null) phoneNumberUtil = PhoneNumberUtil.createInstance(context);
		return phoneNumberUtil;
	}

	/**
	 * Finds the region of a number parsed without a known region.
	 *
	 * @param number - a number to look up
	 * @return the number's region code, e.g. "US" (according to Google libphonenumber library) or <i>null</i> if a parse fails
	 */
	public static String normalizeNumber(Context context, String number) {
		// "ZZ" is libphonenumber's unknown-region code, so only numbers that carry their own
		// country code parse here.
		Phonenumber.PhoneNumber numberProto = parsePhoneNumber(context, number, "ZZ");
		if (numberProto != null) {
			return getPhoneNumberUtil(context).getRegionCodeForNumber(numberProto);
		}
		return null;
	}

	/**
	 * Formats a valid number in the given format; falls back to the input when it is
	 * only possible for the region, otherwise returns <i>null</i>.
	 */
	private static String formatNumber(Context context, String possibleNumber, String country, PhoneNumberFormat format) {
		String result = null;
		Phonenumber.PhoneNumber number = parseValidNumber(context, possibleNumber, country);
		if (number != null) {
			result = getPhoneNumberUtil(context).format(number, PhoneNumberFormat.toLibraryFormat(format));
		}

		// An invalid number is returned as typed when it is still possible for the region,
		// otherwise null.
		if (result == null && isPossibleForRegion(context, possibleNumber, country))
			result = possibleNumber;

		return result;
	}

	public static boolean isPossibleForRegion(Context context, String possibleNumber, String country) {
		// country must not be null; it is uppercased with Locale.ENGLISH so "il" becomes "IL"
		// under any default locale.
		return getPhoneNumberUtil(context).isPossibleNumber(possibleNumber, country.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Converts and validates a string representation of a phone number. <br>
	 *
	 * @param possibleNumber - a string representation of the number
	 * @param country        - a region like "IL" for Israel
	 * @return Number (converted and validated from the passed 'possibleNumber') or <i> null </i> if a parse fails
	 */
	public static Phonenumber.PhoneNumber parseValidNumber(Context context, String possibleNumber, String country) {
		Phonenumber.PhoneNumber number = parsePhoneNumber(context, possibleNumber, country);
		if (number != null && getPhoneNumberUtil(context).isValidNumber(number)) return number;
		return null;
	}

	/**
	 * Converts a string representation of a phone number.  <br>
	 *
	 * @param possibleNumber - a string representation of the number
	 * @param country        - a region like "IL" for Israel
	 * @return Number (converted from the passed 'possibleNumber') or <i> null </i> if a parse fails
	 */
	public static String formatPhoneNumber(Context context, String possibleNumber, String country, PhoneNumberFormat format) {
		// Null and empty input give null.
		if (TextUtils.isEmpty(possibleNumber)) return null;

		//Numbers shorter than 5 chars are only checked for being possible in the region
		if (possibleNumber.length() < 5) {
			// Such short numbers are returned unformatted or not at all.
			if (isPossibleForRegion(context, possibleNumber, country))
				return possibleNumber;
			else
				return null;
		}

		String result = formatNumber(context, possibleNumber, country, format);

		//Retry with a plus prefix when the number could not be formatted without it
		if (result == null && (possibleNumber.startsWith("+") == false)) {
			// A number typed without its plus, such as "12025550123", is tried again as
			// "+12025550123"; the fallback may then return that prefixed string.
			result = formatNumber(context, "+"+possibleNumber, country, format);
		}

		return result;
	}

	/**
	 * Parses an phoneNumberToParse (which maybe includes an extension), Converts region to a region code
	 * "ISO 3166-1" and Normalize (convert phone digits to ASCII)
	 *
	 * @param phoneNumberToParse
	 * @param region
	 * @return null if parsing fail and Phone Number if parsing successful
	 */
	public static Phonenumber.PhoneNumber parsePhoneNumber(Context context, String phoneNumberToParse, String region) {
		Phonenumber.PhoneNumber number = null;
		// A null number or region returns null without logging; only parse failures are logged.
		if (phoneNumberToParse != null && region != null) {
			try {
				number = getPhoneNumberUtil(context).parse(phoneNumberToParse, region.toUpperCase(Locale.ENGLISH));
			} catch (NumberParseException e) {
				LoggerProvider.getLogger().logDebugFormatted("PhoneUtils.parsePhoneNumber failed. phoneNumberToParse=%s, Region=%s, Message[%s]", phoneNumberToParse, region, e.getMessage());
			}
		}
		return number;
	}

	/**
	 * Splits the given input into number and post dial portion
	 * @param region
	 */
	public static ParsedPhoneNumber splitPostDialNumber(Context context, String input, String region) {
		// The post-dial portion is cut from the first pause or wait character in the input; when there is
		// none, the whole input is the number.
		String postDial = PhoneNumberUtils.extractPostDialPortion(input);
		if (!TextUtils.isEmpty(postDial)) {
			int pause = input.indexOf(PhoneNumberUtils.PAUSE);
			int wait = input.indexOf(PhoneNumberUtils.WAIT);
			int index = (pause < 0 || (wait >= 0 && wait < pause)) ? wait : pause;
			if (index == 0) {
				input = "";
			} else {
				input = input.substring(0, index);
			}
		}

		// When formatting fails, the number part is kept as typed rather than dropped.
		String possibleNumber = formatPhoneNumber(context, input, region, PhoneNumberFormat.E164);
		if (possibleNumber != null) {
			input = possibleNumber;
		}

		return new ParsedPhoneNumber(input, postDial);
	}

	/**
	 * Mirrors the library formats so callers choose a format without using the library type.
	 */
	public enum PhoneNumberFormat {
		E164(PhoneNumberUtil.PhoneNumberFormat.E164),
		INTERNATIONAL(PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL),
		NATIONAL(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
		RFC3966(PhoneNumberUtil.PhoneNumberFormat.RFC3966);

		final PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat;

		PhoneNumberFormat(PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {
			this.phoneNumberFormat = phoneNumberFormat;
		}

		private PhoneNumberUtil.PhoneNumberFormat get() {
			return phoneNumberFormat;
		}
		static PhoneNumberUtil.PhoneNumberFormat toLibraryFormat(PhoneNumberFormat format) {
			return format.get();
		}
	}

	public static class ParsedPhoneNumber {
		private final String number;
		private final String postDial;

		public ParsedPhoneNumber(String number, String postDial) {
			this.number = number;
			this.postDial = postDial;
			StringBuilder sb = new StringBuilder();
			sb.append(this.number).append(this.postDial);
		}

		public String getPostDial() {
			return postDial;
		}

		public String getNumber() {
			return number;
		}
	}
}
