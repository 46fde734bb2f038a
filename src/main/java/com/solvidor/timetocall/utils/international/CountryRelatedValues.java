package com.solvidor.timetocall.utils.international;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.ShortNumberInfo;
import com.solvidor.api.account.IAccountData;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.login.ForgotPasswordViewModel;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.vocalocity.Administration.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import account.AccountManager;
import app.account2.UserAccount;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The support contacts, links, sounds and SMS availability that depend on the country. The
 * countries file ships with the app (res/raw/country_related_values.json) and is replaced by the
 * server's newer one (vbc-api/locale/dynamic-file). A signed-in user gets the values of the
 * account's country, mixed with those of its world office (CountriesData.getMixedCountryData);
 * before sign-in the device's country is used.
 */
public final class CountryRelatedValues {
    private static final String PREFS = "CountryRelatedValues";
    private static final String KEY_FILE = "dynamic_file";
    private static final String KEY_INTERNATIONAL = "is_international_user";
    private static final String DEFAULT_COUNTRY_CODE = "US";

    /** The countries with their own support line, in the order the forgot-password picker lists them. */
    public static List<String> nonInternationalIso2CountryCodes = new ArrayList<>();

    private static CountriesData countriesData;

    public enum CountryValue {
        RING_BACK,
        ALERT_INCOMING_WAITING
    }

    private CountryRelatedValues() {
    }

    private static synchronized CountriesData data() {
        if (countriesData == null) {
            Context context = SolvidorMobile.getInstance().getApplicationContext();
            String file = prefs().getString(KEY_FILE, null);
            countriesData = file != null ? parse(file) : null;
            if (countriesData == null) {
                try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.country_related_values), StandardCharsets.UTF_8)) {
                    countriesData = parse(JsonParser.parseReader(reader).toString());
                } catch (Exception e) {
                    throw new IllegalStateException("CountryRelatedValues: the bundled countries file is unreadable", e);
                }
            }
            nonInternationalIso2CountryCodes = new ArrayList<>(countriesData.getNonInternationalCountryCodes());
        }
        return countriesData;
    }

    private static CountriesData parse(String json) {
        try {
            HashMap<String, CountryValues> countries = new Gson().fromJson(json, new TypeToken<HashMap<String, CountryValues>>() {}.getType());
            return countries != null && countries.containsKey(DEFAULT_COUNTRY_CODE) ? new CountriesData(countries) : null;
        } catch (RuntimeException e) {
            LoggerProvider.getLogger().logException("CountryRelatedValues:parse() bad countries file", e);
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return SolvidorMobile.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static UserAccount signedInSession() {
        UserAccount session = AccountManager.getInstance().getSession();
        return session != null && session.isLoggedIn() ? session : null;
    }

    /** The values for the signed-in user, or for the device's country before sign-in. */
    public static CountryValues getCountryValues() {
        UserAccount session = signedInSession();
        if (session == null)
            return data().getCountryValues(Locale.getDefault().getCountry());
        String worldOffice = session.getCountryCode(IAccountData.eLocaleType.NUMBERS);
        String international = prefs().getBoolean(KEY_INTERNATIONAL, false)
                ? session.getCountryCode(IAccountData.eLocaleType.NONE_NUMBERS) : worldOffice;
        return data().getMixedCountryData(international, worldOffice);
    }

    public static CountryValues getCountryValues(String iso2CountryCode) {
        return data().getCountryValues(iso2CountryCode);
    }

    public static String getSupportedLocaleIdentifierByCountryCode(String iso2CountryCode) {
        return data().getSupportedLocaleIdentifierByCountryCode(iso2CountryCode);
    }

    public static boolean getSmsAvailability() {
        return getCountryValues().isSmsSupported();
    }

    /** An emergency number of the user's (world office) country, or of the device's before sign-in. */
    public static boolean isEmergencyNumber(String number) {
        if (number == null)
            return false;
        UserAccount session = signedInSession();
        String region = session != null ? session.getCountryCode(IAccountData.eLocaleType.NUMBERS) : Locale.getDefault().getCountry();
        return ShortNumberInfo.getInstance().isEmergencyNumber(number, region.isEmpty() ? DEFAULT_COUNTRY_CODE : region);
    }

    /** The raw sound the country plays for the given tone, 0 when the app has none by that name. */
    public static int getResId(CountryValue value) {
        CountryValues values = getCountryValues();
        String name = value == CountryValue.RING_BACK ? values.getRingingSound() : values.getIncomingWaitingSound();
        Context context = SolvidorMobile.getInstance().getApplicationContext();
        return name == null ? 0 : context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /** Fills the login-help view model with the support contacts of the user's country. */
    public static void set(ForgotPasswordViewModel viewModel) {
        fill(viewModel, getCountryValues());
    }

    /** Fills it with those of the country picked at row which of nonInternationalIso2CountryCodes. */
    public static void set(ForgotPasswordViewModel viewModel, int which) {
        data();
        fill(viewModel, getCountryValues(nonInternationalIso2CountryCodes.get(which)));
    }

    private static void fill(ForgotPasswordViewModel viewModel, CountryValues values) {
        viewModel.phoneNumber.set(values.getContactSupportPhoneNumberMobile());
        viewModel.email.set(values.getSupportEmail());
        viewModel.hint.set(values.getCountryName());
        // The login-help footer shows its toll-free line by this value (a View visibility).
        viewModel.selectedCountryIndex.set(values.isContactSupportPhoneNumberTollFree() ? View.VISIBLE : View.GONE);
    }

    /** Downloads the server's countries file in the background and uses it from then on. */
    public static void updateCountryRelatedValues() {
        UserAccount session = signedInSession();
        if (session == null)
            return;
        String authorization = AppNetworkServices.BEARER_PREFIX + session.getAccessToken();
        new Thread(() -> {
            try {
                CountryRelatedValuesApi api = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(CountryRelatedValuesApi.class);
                Response<ResponseBody> response = api.getCountryRelatedValues(authorization, "1").execute();
                if (response.isSuccessful() && response.body() != null) {
                    String file = response.body().string();
                    CountriesData downloaded = parse(file);
                    if (downloaded != null) {
                        prefs().edit().putString(KEY_FILE, file).apply();
                        synchronized (CountryRelatedValues.class) {
                            countriesData = null;
                        }
                    }
                }
            } catch (Exception e) {
                LoggerProvider.getLogger().logException("CountryRelatedValues:updateCountryRelatedValues() failed", e);
            }
        }, "CountryRelatedValues").start();
    }

    /** Asks the server whether the account is an international one and keeps the answer. */
    public static void downloadIsInternationalUser() {
        UserAccount session = signedInSession();
        if (session == null)
            return;
        String authorization = AppNetworkServices.BEARER_PREFIX + session.getAccessToken();
        String accountId = session.getAccountId();
        new Thread(() -> {
            try {
                UserInternationalStatusApi api = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(UserInternationalStatusApi.class);
                Response<ResponseBody> response = api.getInternationalAccountInfo(authorization, accountId).execute();
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    boolean international = body.has("international") && body.get("international").getAsBoolean();
                    prefs().edit().putBoolean(KEY_INTERNATIONAL, international).apply();
                    data().clearUserProperties();
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "CountryRelatedValues: international user: " + international);
                }
            } catch (Exception e) {
                LoggerProvider.getLogger().logException("CountryRelatedValues:downloadIsInternationalUser() failed", e);
            }
        }, "CountryRelatedValues").start();
    }

    /** Forgets the signed-out user's country values. */
    public static void clearUserProperties() {
        prefs().edit().remove(KEY_INTERNATIONAL).apply();
        data().clearUserProperties();
    }
}
