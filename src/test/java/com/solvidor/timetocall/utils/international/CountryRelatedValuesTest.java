/*
 * Checks that the login-help view model takes its contact values from the country data, and that
 * the emergency-number check accepts one number and rejects another. The one-argument set fills
 * the view model before any country is chosen. Passing an index into the non-international ISO-2
 * list then replaces the hint and phone number with that country's values.
 */
package com.solvidor.timetocall.utils.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvidor.timetocall.login.ForgotPasswordViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login-help contacts come from the countries file, per country picked. */
@RunWith(RobolectricTestRunner.class)
public class CountryRelatedValuesTest {

    @Test
    public void loginHelpShowsThePickedCountrysSupport() {
        // The asserts after this pin what the one-argument set writes for the login screen source.
        ForgotPasswordViewModel viewModel = new ForgotPasswordViewModel(ForgotPasswordViewModel.SourceScreen.LOGIN_SCREEN);
        CountryRelatedValues.set(viewModel);
        assertEquals("support@company.example", viewModel.email.get());
        assertEquals(View.VISIBLE, viewModel.selectedCountryIndex.get());

        // The index is looked up rather than hard-coded, so it follows the list's order; indexOf
        // gives -1 if GB is missing.
        int uk = CountryRelatedValues.nonInternationalIso2CountryCodes.indexOf("GB");
        CountryRelatedValues.set(viewModel, uk);
        assertEquals("United Kingdom", viewModel.hint.get());
        assertEquals("+442079460123", viewModel.phoneNumber.get());
        assertEquals(View.GONE, viewModel.selectedCountryIndex.get());
    }

    @Test
    public void emergencyNumbersOfTheDevicesCountry() {
        assertTrue(CountryRelatedValues.isEmergencyNumber("911"));
        assertFalse(CountryRelatedValues.isEmergencyNumber("2025550123"));
    }
}
