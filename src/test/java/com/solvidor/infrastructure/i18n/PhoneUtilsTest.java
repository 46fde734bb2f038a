/*
 * Checks the phone helpers on fixed inputs, with Robolectric supplying the Context that each call
 * needs. The cases are formatting for a region, retrying a number typed without its leading plus,
 * splitting off digits dialled after a pause, null on empty input, and comparison that ignores the
 * plus.
 */
package com.solvidor.infrastructure.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solvidor.infrastructure.i18n.PhoneUtils.PhoneNumberFormat;

/** Number formatting as the call screens and the call log show numbers (the account's region). */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNationalNumberIsFormattedForItsRegion()
    {
        // The region is passed in lower case here, while the other calls pass "US".
        assertEquals("+1 201-555-0123", PhoneUtils.formatPhoneNumber(context, "2015550123", "us", PhoneNumberFormat.INTERNATIONAL));
    }

    @Test
    public void aNumberTypedWithoutItsPlusIsRetriedWithIt()
    {
        // As the test name says, the digits are parsed again with a plus in front, so 44 becomes
        // the country code in the E.164 result.
        assertEquals("+442071838750", PhoneUtils.formatPhoneNumber(context, "442071838750", "US", PhoneNumberFormat.E164));
    }

    @Test
    public void digitsDialledAfterAPauseAreSplitOffAlsoWhenSpacedOut()
    {
        PhoneUtils.ParsedPhoneNumber parsed = PhoneUtils.splitPostDialNumber(context, "201-555-0123, 1 2", "US");
        assertEquals("+12015550123", parsed.getNumber());
        // The comma, the pause, stays as the first post-dial character, and the spaces between the
        // trailing digits are dropped, which gives ",12".
        assertEquals(",12", parsed.getPostDial());
    }

    @Test
    public void emptyInputGivesNoNumberAndPlusSignsAreIgnoredInComparison()
    {
        assertNull(PhoneUtils.formatPhoneNumber(context, "", "US", PhoneNumberFormat.E164));
        // One number with a plus and one without still compare equal, while a null second number
        // compares unequal.
        assertTrue(PhoneUtils.numbersEqual("+12015550123", "12015550123"));
        assertFalse(PhoneUtils.numbersEqual("12015550123", null));
    }
}
