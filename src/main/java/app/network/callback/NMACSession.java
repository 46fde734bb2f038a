/*
 * Loads and saves a user's call-handling configuration (voicemail, forward all calls, follow me or
 * simultaneous ring) through NMACSettingsServices, and holds the loaded state for editing. start()
 * chains three asynchronous calls (configuration, account phone numbers, account extensions); each
 * stores its result and triggers the next, so the session reaches the StartListener only after all
 * three succeed. validateChoice() checks the numbers of the chosen mode and rewrites them in
 * normalized form. save() fetches the user's phone book, adds each chosen number not yet in it one
 * request at a time, then pushes the configuration. Every failure stops its chain, records an
 * analytics event and reports one ErrorDialog.
 */
package app.network.callback;

import androidx.annotation.VisibleForTesting;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.settings.nmac.network.NMACSettingsServices;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;
import com.solvidor.timetocall.settings.nmac.network.UCaaSPhoneNumber;
import com.solvidor.timetocall.settings.nmac.network.UCaaSUserPhoneBookEntry;
import com.solvidor.timetocall.settings.nmac.network.UCaaSUserPhoneBookEntry2;
import com.solvidor.vbs.account.network.UCaaSAccountExtension;
import com.solvidor.infrastructure.i18n.PhoneUtils;

import account.AccountManager;
import app.chat.ContactsUtils;
import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import network.error.ApiErrorMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class NMACSession implements Serializable {

	/**
	 * Replaced by the server's reply after each successful fetch or push, then patched by
	 * ensureSettingsDefaults so every sub-setting is non-null.
	 */
	private UCaaSNMACSettings settings;

	/**
	 * Account phone numbers, sorted ascending as strings during start.
	 */
	private ArrayList<UCaaSPhoneNumber> phoneNumbers;

	/**
	 * Only entries whose device kit type is "Extension" and whose extension is non-null, sorted as
	 * strings; normalizeNumber and isNewNumber read this, so they rely on start having completed.
	 */
	private ArrayList<UCaaSAccountExtension> extensions;

	/**
	 * Returns the first problem found, or null when every number is acceptable; accepted numbers
	 * are written back normalized, so a call changes the settings even when a later entry fails.
	 */
	private ErrorDialog validateFollowMe() {
		UCaaSNMACSettings.NmacSettings.FollowMeSetting set = getSettings().getSettings().getFollowMe();
		if (set.getNumbersToRing() == null || set.getNumbersToRing().size() == 0) {
			return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_follow_me),
				SolvidorMobile.getInstance().getString(R.string.nmac_settings_forward_enter_number));
		}
		for (int i = 0; i < set.getNumbersToRing().size(); i++) {
			UCaaSNMACSettings.NmacSettings.NumberToRing number = set.getNumbersToRing().get(i);
			if (number == null || number.getPhoneNumber() == null || number.getPhoneNumber().length() == 0) {
				return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_follow_me),
					SolvidorMobile.getInstance().getString(R.string.nmac_settings_number_invalid));
			}
			// The handset marker is kept as is and skips normalization, but only the first slot
			// may hold it; in any later slot the error names the account's own phone number.
			if (number.getPhoneNumber().equals("This Extension's Handset")) {
				if (i != 0) {
					return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_follow_me),
						SolvidorMobile.getInstance().getString(R.string.nmac_settings_number_error_extension, AccountManager.getInstance().getSession().getPhoneNumber()));
				}
			} else {
				String value = normalizeNumber(number.getPhoneNumber());
				if (value == null) {
					return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_follow_me),
						SolvidorMobile.getInstance().getString(R.string.nmac_settings_number_enter_invalid, number.getPhoneNumber()));
				}
				number.setPhoneNumber(value);
			}
		}
		return null;
	}

	/**
	 * Unlike the other modes, normalizeNumber keeps the leading '+' here, so the comparison with
	 * the session phone number uses the full E.164 form.
	 */
	private ErrorDialog validateForwardAllCalls() {
		UCaaSNMACSettings.NmacSettings.ForwardAllCallsSetting set = getSettings().getSettings().getForwardAllCalls();
		if (set.getPhoneNumber() == null || set.getPhoneNumber().length() == 0) {
			return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_forward_all_calls),
				SolvidorMobile.getInstance().getString(R.string.nmac_settings_enter_number));
		}
		String value = normalizeNumber(set.getPhoneNumber());
		if (value == null) {
			return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_forward_all_calls),
				SolvidorMobile.getInstance().getString(R.string.nmac_settings_number_enter_invalid, set.getPhoneNumber()));
		}
		// Forwarding to the account's own number is rejected before the normalized value is
		// stored.
		if (AccountManager.getInstance().getSession().getPhoneNumber().equals(value)) {
			return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_forward_all_calls),
				SolvidorMobile.getInstance().getString(R.string.nmac_settings_forward_all_calls_err));
		}
		set.setPhoneNumber(value);
		return null;
	}

	/**
	 * No slot is exempt as in follow me: every entry must normalize and must not equal the
	 * account's own number.
	 */
	private ErrorDialog validateSimultaneousRing() {
		UCaaSNMACSettings.NmacSettings.SimultaneousRingSetting set = getSettings().getSettings().getSimultaneousRing();
		if (set.getNumbersToRing() == null || set.getNumbersToRing().size() == 0) {
			return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_simultaneous_ring),
				SolvidorMobile.getInstance().getString(R.string.nmac_settings_forward_enter_number));
		}
		for (int i = 0; i < set.getNumbersToRing().size(); i++) {
			UCaaSNMACSettings.NmacSettings.NumberToRing number = set.getNumbersToRing().get(i);
			if (number == null || number.getPhoneNumber() == null || number.getPhoneNumber().length() == 0) {
				return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_simultaneous_ring),
					SolvidorMobile.getInstance().getString(R.string.nmac_settings_number_invalid));
			} else {
				String value = normalizeNumber(number.getPhoneNumber());
				if (value == null) {
					return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_simultaneous_ring),
						SolvidorMobile.getInstance().getString(R.string.nmac_settings_number_enter_invalid, number.getPhoneNumber()));
				}
				if (value.equals(AccountManager.getInstance().getSession().getPhoneNumber())) {
					return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.nmac_settings_simultaneous_ring),
						SolvidorMobile.getInstance().getString(R.string.nmac_settings_simultaneous_ring_err, number.getPhoneNumber()));
				}
				number.setPhoneNumber(value);
			}
		}
		return null;
	}

	/**
	 * Entry point of the save chain: phone book fetch, then zero or more entry additions, then the
	 * configuration push; only the push's success reaches listener.onSuccess.
	 */
	private void saveWithPhoneBook(final SaveListener listener) {
		NMACSettingsServices.fetchUserPhoneBook(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getUserId(), new NMACCallback<ArrayList<UCaaSUserPhoneBookEntry>>() {
			@Override
			public void onFailure(Call<ArrayList<UCaaSUserPhoneBookEntry>> call, Throwable t) {
				// A transport failure maps to the network error dialog, while a non-success HTTP
				// reply below maps to the general error dialog.
				sendErrorToAnalytics(t, "Never Miss A Call Save");
				listener.onError(buildNetworkErrorResult());
			}

			@Override
			public void onResponse(Call<ArrayList<UCaaSUserPhoneBookEntry>> call, Response<ArrayList<UCaaSUserPhoneBookEntry>> response) {
				super.onResponse(call, response);
				if (!response.isSuccessful()) {
					sendResponseErrorToAnalytics(response, "Never Miss A Call Save");
					listener.onError(buildGeneralErrorResult());
					return;
				}
				addMissingEntries(response.body(), listener);
			}
		});
	}

	/**
	 * An empty result means every chosen number is already known, so the chain goes straight to
	 * pushing the settings.
	 */
	private void addMissingEntries(ArrayList<UCaaSUserPhoneBookEntry> phoneBook, final SaveListener listener) {
		ArrayList<UCaaSUserPhoneBookEntry> newEntries = collectNewPhoneBookEntries(phoneBook);
		if (newEntries == null || newEntries.size() == 0) {
			pushSettings(listener);
			return;
		}
		addPhoneBookEntry(newEntries, 0, listener);
	}

	// Adds the entries one at a time, then pushes the settings once all are added
	private void addPhoneBookEntry(final ArrayList<UCaaSUserPhoneBookEntry> newEntries, final int ndx, final SaveListener listener) {
		if (ndx == newEntries.size()) {
			pushSettings(listener);
			return;
		}
		UCaaSUserPhoneBookEntry2 entry = new UCaaSUserPhoneBookEntry2(newEntries.get(ndx));
		NMACSettingsServices.addToUserPhoneBook(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getUserId(), entry, new NMACCallback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				super.onResponse(call, response);
				if (response.isSuccessful()) {
					addPhoneBookEntry(newEntries, ndx + 1, listener);
				} else {
					// A non-success reply is routed into onFailure, so it reports the network
					// error dialog rather than the general one.
					onFailure(call, new Exception("unSuccessful"));
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				sendErrorToAnalytics(t, "Never Miss A Call Save");
				// The chain stops here: remaining entries are not sent and the settings are not
				// pushed.
				listener.onError(buildNetworkErrorResult());
			}
		});
	}

	/**
	 * Only the numbers of the currently chosen mode are considered; for sendToVoiceMail or any
	 * other choice the list stays empty and nothing is added. Numbers are taken as stored, so they
	 * are normalized only if validateChoice ran earlier.
	 */
	private ArrayList<UCaaSUserPhoneBookEntry> collectNewPhoneBookEntries(ArrayList<UCaaSUserPhoneBookEntry> oldEntries) {
		ArrayList<String> selected = new ArrayList<String>();
		switch (getSettings().getChoice()) {
			case "simultaneousRing":
				for (UCaaSNMACSettings.NmacSettings.NumberToRing ring : getSettings().getSettings().getSimultaneousRing().getNumbersToRing()) {
					selected.add(ring.getPhoneNumber());
				}
				break;
			case "forwardAllCalls":
				selected.add(getSettings().getSettings().getForwardAllCalls().getPhoneNumber());
				break;
			case "followMe":
				for (UCaaSNMACSettings.NmacSettings.NumberToRing ring : getSettings().getSettings().getFollowMe().getNumbersToRing()) {
					selected.add(ring.getPhoneNumber());
				}
				break;
		}
		ArrayList<UCaaSUserPhoneBookEntry> newEntries = new ArrayList<UCaaSUserPhoneBookEntry>();
		for (String newNumber : selected) {
			if (isNewNumber(newNumber, oldEntries)) {
				// Each missing number becomes an entry labelled "Personal".
				UCaaSUserPhoneBookEntry entry = new UCaaSUserPhoneBookEntry("Personal", newNumber);
				newEntries.add(entry);
			}
		}
		return newEntries;
	}

	@VisibleForTesting
	protected void sendErrorToAnalytics(Throwable t, String eventName) {
		String failureReason = new ApiErrorMessage(t).getMessage();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			if (eventName.equals("Never Miss A Call Start")) {
				params.put("Type", "None");
			} else if (eventName.equals("Never Miss A Call Save")) {
				params.put("Type", getChoiceLabel());
			}
			params.put("Failure Reason", failureReason);
			LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NMACSession" + ":sendErrorToAnalytics() - sending to Analytics " + "event: " + eventName + ( " failure reason: " + failureReason));
			AnalyticsTracker.getInstance().logEventWithParams(eventName, params);
		} catch (Exception e) {
			// we want to catch all exceptions
			LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "NMACSession" + ":sendErrorToAnalytics() got exception: " + ( e.getMessage()),
				e);
		}
	}

	@VisibleForTesting
	protected void sendResponseErrorToAnalytics(Response response, String eventName) {
		String failureReason = new ApiErrorMessage(response).getMessage();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			if (eventName == "Never Miss A Call Start") {
				params.put("Type", "None");
			} else if (eventName == "Never Miss A Call Save") {
				params.put("Type", getChoiceLabel());
			}
			params.put("Failure Reason", failureReason);
			LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NMACSession" + ":sendErrorToAnalytics() - sending to Analytics " + "event: " + eventName + ( " failure reason: " + failureReason));
			AnalyticsTracker.getInstance().logEventWithParams(eventName, params);
		} catch (Exception e) {
			LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "NMACSession" + ":sendErrorToAnalytics() got exception: " + ( e.getMessage()),
				e);
		}
	}

	@VisibleForTesting
	protected void sendSuccessToAnalytics(String eventName) {
		Map<String, Object> params = new HashMap<>();
		params.put("Failure Reason", "None");
		params.put("Type", getChoiceLabel());
		try {
			LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NMACSession" + ( ":sendSuccessToAnalytics() - sending to Analytics " + "event: " + eventName) + " success ");
			AnalyticsTracker.getInstance().logEventWithParams(eventName, params);
		} catch (Exception e) {
			// we want to catch all exceptions
			LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "NMACSession" + ( ":sendSuccessToAnalytics() got exception: " + e.getMessage()), e);
		}
	}

	@VisibleForTesting
	protected String getChoiceLabel() {
		String nmacChoice = getSettings().getChoice();
		switch (nmacChoice) {
			case "followMe":
				return "Follow me";
			case "forwardAllCalls":
				return "Forward all calls";
			case "simultaneousRing":
				return "Simultaneous ring";
			case "sendToVoiceMail":
				return "Send to Voicemail";
		}
		return "None";
	}

	/**
	 * Final step of the save chain; the server's returned settings replace the local copy before
	 * success is reported, so callers see what the server stored.
	 */
	private void pushSettings(final SaveListener listener) {
		NMACSettingsServices.updateNmacConfig(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getUserId(), NMACSettingsServices.getExtension(),
			getSettings(), new NMACCallback<UCaaSNMACSettings>() {
				@Override
				public void onFailure(Call<UCaaSNMACSettings> call, Throwable t) {
					sendErrorToAnalytics(t, "Never Miss A Call Save");
					listener.onError(buildNetworkErrorResult());
				}

				@Override
				public void onResponse(Call<UCaaSNMACSettings> call, Response<UCaaSNMACSettings> response) {
					super.onResponse(call, response);
					if (!response.isSuccessful()) {
						sendResponseErrorToAnalytics(response, "Never Miss A Call Save");
						listener.onError(buildGeneralErrorResult());
						return;
					}
					settings = response.body();
					// The reply may omit sub-settings, so defaults are applied again as after the
					// initial fetch.
					ensureSettingsDefaults();
					sendSuccessToAnalytics("Never Miss A Call Save");
					listener.onSuccess();
				}
			});
	}

	// A number is new unless it is an account extension, the handset itself or already in the phone book
	private boolean isNewNumber(String newNumber, ArrayList<UCaaSUserPhoneBookEntry> oldEntries) {
		// Extensions match by exact string, while phone book entries match through
		// PhoneUtils.numbersEqual, which lets differently formatted forms of one number count as
		// present.
		for (UCaaSAccountExtension extension : getExtensions()) {
			if (newNumber.equals(extension.getExtension())) {
				return false;
			}
		}
		if (newNumber.equals("This Extension's Handset")) {
			return false;
		}
		for (UCaaSUserPhoneBookEntry e : oldEntries) {
			if (PhoneUtils.numbersEqual(newNumber, e.getPhoneNumber())) {
				return false;
			}
		}
		return true;
	}

	public interface StartListener {
		public void onSuccess(NMACSession session);

		public void onError(ErrorDialog error);
	}

	public interface SaveListener {
		public void onSuccess();

		public void onError(ErrorDialog error);
	}

	/**
	 * Each call builds a fresh session, so concurrent starts never share state; the listener
	 * receives it only after all three fetches succeed.
	 */
	public static void start(final StartListener listener) {
		NMACSession current = new NMACSession();
		current.fetchSettings(listener);
	}

	protected void fetchSettings(final StartListener listener) {
		NMACSettingsServices.fetchNmacConfig(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getUserId(), NMACSettingsServices.getExtension(),
			new NMACCallback<UCaaSNMACSettings>() {
				@Override
				public void onFailure(Call<UCaaSNMACSettings> call, Throwable t) {
					sendErrorToAnalytics(t, "Never Miss A Call Start");
					listener.onError(buildNetworkErrorResult());
				}

				@Override
				public void onResponse(Call<UCaaSNMACSettings> call, Response<UCaaSNMACSettings> response) {
					super.onResponse(call, response);
					if (!response.isSuccessful()) {
						sendResponseErrorToAnalytics(response, "Never Miss A Call Start");
						listener.onError(buildGeneralErrorResult());
						return;
					}
					// The configuration is stored and defaulted before phone numbers are
					// requested, so later steps can read it.
					settings = response.body();
					ensureSettingsDefaults();
					fetchPhoneNumbers(listener);
				}
			});
	}

	/**
	 * Returns the E.164 form, with the leading '+' removed unless the choice is forwardAllCalls;
	 * for follow me, "+15551234567" becomes "15551234567". When the input cannot be formatted, it
	 * is accepted unchanged only if it exactly equals a loaded extension, otherwise null signals
	 * invalid input.
	 */
	protected String normalizeNumber(String newNumber) {
		if (newNumber == null) {
			return null;
		}
		String normal = ContactsUtils.getFormattedNumber(SolvidorMobile.getInstance(), newNumber, PhoneUtils.PhoneNumberFormat.E164);
		if (normal != null) {
			if (!getSettings().getChoice().equals("forwardAllCalls")) {
				if (normal.charAt(0) == '+') {
					normal = normal.substring(1);
				}
			}
			return normal;
		}
		for (UCaaSAccountExtension extension : getExtensions()) {
			if (newNumber.equals(extension.getExtension())) {
				return newNumber;
			}
		}
		return null;
	}

	protected void fetchPhoneNumbers(final StartListener listener) {
		NMACSettingsServices.fetchAccountPhoneNumber(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getAccountId(),
			new NMACCallback<ArrayList<UCaaSPhoneNumber>>() {
				@Override
				public void onFailure(Call<ArrayList<UCaaSPhoneNumber>> call, Throwable t) {
					sendErrorToAnalytics(t, "Never Miss A Call Start");
					listener.onError(buildNetworkErrorResult());
				}

				@Override
				public void onResponse(Call<ArrayList<UCaaSPhoneNumber>> call, Response<ArrayList<UCaaSPhoneNumber>> response) {
					super.onResponse(call, response);
					if (!response.isSuccessful()) {
						sendResponseErrorToAnalytics(response, "Never Miss A Call Start");
						listener.onError(buildGeneralErrorResult());
						return;
					}
					phoneNumbers = response.body();
					// Sorting is lexicographic on the string, so "10" comes before "9".
					Collections.sort(phoneNumbers, (o1, o2) -> o1.getPhoneNumber().compareTo(o2.getPhoneNumber()));
					fetchExtensions(listener);
				}
			});
	}

	protected void fetchExtensions(final StartListener listener) {
		NMACSettingsServices.fetchAccountExtensionList(NMACSettingsServices.getAuthToken(), NMACSettingsServices.getAccountId(),
			new NMACCallback<ArrayList<UCaaSAccountExtension>>() {
				@Override
				public void onFailure(Call<ArrayList<UCaaSAccountExtension>> call, Throwable t) {
					sendErrorToAnalytics(t, "Never Miss A Call Start");
					listener.onError(buildNetworkErrorResult());
				}

				@Override
				public void onResponse(Call<ArrayList<UCaaSAccountExtension>> call, Response<ArrayList<UCaaSAccountExtension>> response) {
					super.onResponse(call, response);
					if (!response.isSuccessful()) {
						sendResponseErrorToAnalytics(response, "Never Miss A Call Start");
						listener.onError(buildGeneralErrorResult());
						return;
					}
					ArrayList<UCaaSAccountExtension> list = response.body();
					ArrayList<UCaaSAccountExtension> extensionsOnly = new ArrayList<UCaaSAccountExtension>();
					for (UCaaSAccountExtension extension : list) {
						// Other device kit types and entries without an extension number are
						// dropped, which keeps the sort comparator below from reading a null
						// extension.
						if (extension.getDeviceKitTypeName().equalsIgnoreCase("Extension")) {
							if (extension.getExtension() != null) {
								extensionsOnly.add(extension);
							}
						}
					}
					// String order here too: "100" sorts before "20".
					Collections.sort(extensionsOnly, new Comparator<UCaaSAccountExtension>() {
						@Override
						public int compare(UCaaSAccountExtension o1, UCaaSAccountExtension o2) {
							return o1.getExtension().compareTo(o2.getExtension());
						}
					});
					extensions = extensionsOnly;
					sendSuccessToAnalytics("Never Miss A Call Start");
					// The last step of start; only here does the caller receive the session.
					listener.onSuccess(NMACSession.this);
				}
			});
	}

	/**
	 * Fills every missing part so the validators and collectNewPhoneBookEntries can read
	 * sub-settings without null checks. A missing configuration defaults to the sendToVoiceMail
	 * choice.
	 */
	protected void ensureSettingsDefaults() {
		if (settings == null) {
			settings = new UCaaSNMACSettings("sendToVoiceMail", null);
		}
		if (settings.getSettings() == null) {
			settings.setSettings(new UCaaSNMACSettings.NmacSettings());
			// Set only when the whole settings block was missing; an existing block keeps its own
			// value.
			settings.getSettings().setCallerIdOnForwardedCallId(-1);
		}
		UCaaSNMACSettings.NmacSettings nmac = settings.getSettings();
		if (nmac.getSendToVoicemail() == null) {
			nmac.setSendToVoicemail(new UCaaSNMACSettings.NmacSettings.SendToVoiceMailSetting(30));
		}
		if (nmac.getForwardAllCalls() == null) {
			nmac.setForwardAllCalls(new UCaaSNMACSettings.NmacSettings.ForwardAllCallsSetting(""));
		}
		if (nmac.getFollowMe() == null) {
			// A default follow-me setting starts with no numbers and carries the account's own
			// phone number.
			nmac.setFollowMe(new UCaaSNMACSettings.NmacSettings.FollowMeSetting(new ArrayList<UCaaSNMACSettings.NmacSettings.NumberToRing>(), AccountManager.getInstance().getSession().getPhoneNumber()));
		}
		if (nmac.getSimultaneousRing() == null) {
			nmac.setSimultaneousRing(new UCaaSNMACSettings.NmacSettings.SimultaneousRingSetting(new ArrayList<UCaaSNMACSettings.NmacSettings
				.NumberToRing>(), 30));
		}
	}

	public ArrayList<UCaaSAccountExtension> getExtensions() {
		return extensions;
	}

	public ArrayList<UCaaSPhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public UCaaSNMACSettings getSettings() {
		return settings;
	}

	/**
	 * Used for transport failures and for failed phone book additions.
	 */
	protected ErrorDialog buildNetworkErrorResult() {
		return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.general_network_error),
			SolvidorMobile.getInstance().getString(R.string.notification_single_missed_call_network_error));
	}

	/**
	 * Used when the server answers with a non-success status.
	 */
	protected ErrorDialog buildGeneralErrorResult() {
		return new ErrorDialog(SolvidorMobile.getInstance().getString(R.string.general_Error),
			SolvidorMobile.getInstance().getString(R.string.notification_single_missed_call_error));
	}

	/**
	 * Returns null both when the numbers are valid and when the choice needs no numbers, such as
	 * sendToVoiceMail. Validation rewrites numbers in place, and save does not call it.
	 */
	public ErrorDialog validateChoice() {
		String nmacChoice = getSettings().getChoice();
		switch (nmacChoice) {
			case "followMe":
				return validateFollowMe();
			case "forwardAllCalls":
				return validateForwardAllCalls();
			case "simultaneousRing":
				return validateSimultaneousRing();
		}
		return null;
	}

	/**
	 * Does not validate; phone book additions and the push use the numbers exactly as currently
	 * stored.
	 */
	public void save(SaveListener listener) {
		saveWithPhoneBook(listener);
	}


}
