/*
 * Narrows a user's extensions down to one usable extension and stores its settings in shared
 * preferences. filterVirtual produces a list that keeps only the non-virtual extensions.
 * selectExtension takes the raw array and such a filtered list, keeps the entries whose locale
 * country is supported, and then either saves the single survivor or reports that there are none
 * or several. The account locale comes from the "ACCOUNT_LOCALE" preference.
 */
package app.account2;

import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import account.AccountManager;

import app.util.StringUtils;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.vbs.account.network.login.Extensions;

import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

class ExtensionSelector {

    /**
     * Keeps the extensions whose locale country is fully supported, or that have at least one
     * DID that parses as a valid phone number for that country.
     * @param extensions   A non null extension list.
     * @param accountLocale Language tag used when an extension has no locale of its own.
     * @return the matching extensions
     */
    private List<Extensions> filterByLocale(List<Extensions> extensions, String accountLocale) {

        // Extensions in these countries are kept without checking any of their DIDs.
        List<String> fullSupportCountries = Arrays.asList("US", "CA", "GB", "AU");

        List<Extensions> result = new ArrayList<>();

        for (Extensions e : extensions) {
            String locale = e.getLocale();
            // An extension with no locale of its own is judged by the account locale, so locale ""
            // with account "fr-FR" gives country FR.
            if (StringUtils.isEmpty(locale)) {
                locale = accountLocale;
            }

            // Locale.Builder throws IllformedLocaleException for an ill-formed tag, and this
            // method lets it propagate.
            Locale desiredLocale = new Locale.Builder().setLanguageTag(locale).build();

            // A language-only tag such as "fr" has no country, so the default locale's country is
            // used instead.
            if (StringUtils.isEmpty(desiredLocale.getCountry())) {
                desiredLocale = UserAccount.DEFAULT_LOCALE;
            }

            String country = desiredLocale.getCountry();

            // For example, "en-GB" is kept at once, while "de-DE" is kept only if one of its DIDs
            // parses as a valid German number.
            if (fullSupportCountries.contains(country)) {
                result.add(e);
            } else {
                String[] dids = e.getDidList();

                if (dids != null) {
                    // One valid DID is enough, and the break stops the same extension from being
                    // added twice.
                    for (String did : dids) {
                        PhoneNumber phoneNumber = findPhoneNumber(did, country);
                        if (phoneNumber != null) {
                            result.add(e);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
    /**
     * -Reporting when only virtual extensions are available
     * -selecting the single extension if only one is left;
     * otherwise, notifying the user about the availability of multiple extensions
     */

    ExtensionResult selectExtension(
            final SharedPreferences sharedPreferences,
            final Extensions[] extensions,
            final ArrayList<Extensions> filteredExtensions,
            final boolean skipSelection) {

        ExtensionResult status = new ExtensionResult();

        // The raw array is checked before the filtered list, so an account with no extensions at
        // all reports NO_EXTENSIONS rather than VIRTUAL_EXTENSION.
        if (null == extensions || extensions.length == 0) {
            status.setError(AccountErrorsEnum.NO_EXTENSIONS);
            return status;
        }

        // Reaching here means there were extensions, but the filtered list is empty, so the result
        // is reported as VIRTUAL_EXTENSION.
        if (filteredExtensions.size() == 0) {
            status.setError(AccountErrorsEnum.VIRTUAL_EXTENSION);
            return status;
        }

        String accountLocale = sharedPreferences.getString("ACCOUNT_LOCALE", UserAccount.DEFAULT_LOCALE.toLanguageTag());

        List<Extensions> localeExtensions = filterByLocale(filteredExtensions, accountLocale);

        // Extensions that pass the virtual filter but fail the locale filter are reported as
        // NO_EXTENSIONS, not VIRTUAL_EXTENSION.
        if (localeExtensions.size() == 0) {
            status.setError(AccountErrorsEnum.NO_EXTENSIONS);
            return status;
        } else if (1 == localeExtensions.size()) {
            final Extensions extension = localeExtensions.get(0);

            // With skipSelection set, the single extension is still returned but nothing is
            // written to preferences.
            if (!skipSelection) {
                saveExtension(sharedPreferences, extension);
            }

            status.setError(AccountErrorsEnum.NO_ERROR);
            status.setExtension(extension);
        } else {
            // With several candidates, no extension is set on the result, so the caller has to let
            // the user choose.
            status.setError(AccountErrorsEnum.MULTIPLE_EXTENSIONS);
        }

        return status;
    }

    /**
     * Returns null for a null array. Boolean.parseBoolean is true only for "true" in any letter
     * case, so an extension whose flag is null or any other text counts as non-virtual and is
     * kept.
     */
    ArrayList<Extensions> filterVirtual(Extensions[] extensions) {

        if (null == extensions) {
            return null;
        }

        final ArrayList<Extensions> eligibleExtensions = new ArrayList<>();

        for (final Extensions e : extensions) {
            boolean isVirtual = Boolean.parseBoolean(e.getIsVirtual());

            if (!isVirtual) {
                eligibleExtensions.add(e);
            }
        }

        return eligibleExtensions;
    }

    @VisibleForTesting
    PhoneNumber findPhoneNumber(String n, String country) {
        // Uses the AccountManager context to parse n for the given country; filterByLocale treats
        // a null return as an invalid number. It is visible for testing so tests can override the
        // parsing.
        return PhoneUtils.parseValidNumber(AccountManager.getInstance().getContext(), n, country);
    }

    /**
     * Saves the extension settings and its DID list.
     */
    void saveExtension(final SharedPreferences sharedPreferences, final Extensions extension) {
        // The settings and the DID list go through two separate editors, each committed with its
        // own apply.
        saveExtensionPrefs(sharedPreferences, extension);
        //Save didList of the extension
        saveDidList(sharedPreferences, extension);
    }

    private void saveDidList(SharedPreferences sharedPreferences, Extensions extension) {
        String[] didList = extension.getDidList();

        // A null DID list leaves any DID_LIST saved earlier unchanged.
        if (didList == null) {
            return;
        }

        // Remove duplicates
        final HashSet<String> didSet = new HashSet<>();
        // Putting the DIDs into a HashSet drops duplicates and their order, and putStringSet needs
        // a Set anyway.
        Collections.addAll(didSet, didList);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("DID_LIST", didSet);
        editor.apply();
    }

    private void saveExtensionPrefs(SharedPreferences sharedPreferences, Extensions extension) {
        // DND is stored as the text "true" or "false". SettingInfoHandler also writes
        // WORLD_OFFICE_LOCALE, so whichever apply runs last decides that value.
        sharedPreferences.edit()
                .putString("DEFAULT_EXTENSION_KEY", extension.getExtension())
                .putString("EXTENSION_EXTERNAL_ID_KEY", extension.getExternalId())
                .putInt("EXTENSION_LOCATION_ID_KEY", extension.getLocationId())
                .putString("EXTENSION_KIT_ID", extension.getKitId())
                .putString("EXTENSION_DND", Boolean.toString(extension.getDnd()))
                .putString("WORLD_OFFICE_LOCALE", extension.getLocale())
                .apply();
    }
}
