/*
 * A getter-only view of an account: identity, device, SIP, role and locale data. Implementations
 * must supply the abstract getters. The many default methods give fallbacks, mostly null or false,
 * so an implementation overrides only what its account source holds. eAccountStatus turns a status
 * string into one of four fixed values.
 */
package com.solvidor.api.account;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;

public interface IAccountData {
	String getBusDeviceId();
	boolean isMobileTlsEnabled();
	String getExtension();
	boolean isLoggedIn();
	/** Registered with the backend: signed in. */
	default boolean isRegistered() {
		return isLoggedIn();
	}
	String getFullDeviceId();
	String getUsername();
	String getDisplayName();
	String getUserId();
	String getAccessToken();
	boolean isExtensionDnd();
	boolean isSrtpEnabled();
	List<String> getDidList();
	String getLocationId();
	String getAccountServiceId();
	String getWorldOfficeLocale();
	String getExternalId();
	/** The user's key in the backend's user paths (the extension's external id). */
	String getUserKey();
	Collection<String> getUserIdentifiers();
	String getAlternateId();
	boolean isVirtualReceptionistSupported();
	String getAdditionalInfo();
	boolean hasBlockPermission();
	String getKitId();
	/**
	 * The fallback is null for both locale types.
	 */
	default String getLocaleString(eLocaleType localeType) {
		return null;
	}

	/**
	 * Passed to getLocaleString and getCountryCode to choose which kind of locale is asked for.
	 */
	enum eLocaleType {NUMBERS, NONE_NUMBERS}

	String getAccountId();

	default String getCompanyName() {
		return null;
	}

	default boolean isEnabled() {
		return false;
	}

	default boolean isVerified() {
		return false;
	}

	String getEmail();

	default boolean isTwoFactorEnabled() {
		return false;
	}

	default boolean isPhonesSyncDisabled() {
		return false;
	}

	/**
	 * Unlike most defaults here, multitasking and back navigation default to enabled.
	 */
	default boolean isMultitaskingEnabled() {
		return true;
	}

	default boolean isBackNavigationEnabled() {
		return true;
	}

	default String getPhoneNumber() {
		return null;
	}

	String getCountryCode(eLocaleType localeType);

	/**
	 * The no-argument form returns null by default and does not call getCountryCode(eLocaleType),
	 * so the two overloads agree only if an implementation overrides this one too.
	 */
	default String getCountryCode() {
		return null;
	}

	default String getTimeZone() {
		return null;
	}

	default String getCurrency() {
		return null;
	}

	default String getBillingAddress() {
		return null;
	}

	default String getApiKey() {
		return null;
	}

	SIPData getSipData();

	default boolean isSipEnabled() {
		return false;
	}

	default boolean isBillable() {
		return false;
	}

	default List<String> getFeatureList() {
		return null;
	}

	eUserRole getUserRole();

	default boolean isAdmin() {
		return false;
	}

	default String getCreatedDate() {
		return null;
	}

	default String getUpdatedDate() {
		return null;
	}

	default String getLanguage() {
		return null;
	}

	default String getSecret() {
		return null;
	}

	default String getRegion() {
		return null;
	}

	default String getSubAccountId() {
		return null;
	}

	/** The business id of the account: no sign-in answer or setting of this app holds one (empty). */
	default String getBusinessId() {
		return null;
	}

	default Collection<String> getUserRoles() {
		return null;
	}

	enum eAccountStatus {
		ACTIVE, SUSPENDED, UNREGISTERED, UNKNOWN;

		/**
		 * Matches only the exact, case-sensitive constant name. Anything else, such as active in
		 * lower case or a null status, gives UNKNOWN.
		 */
		public static eAccountStatus getStatus(@NonNull String status) {
			eAccountStatus theStatus;
			if (ACTIVE.toString().equals(status)) {
				theStatus = ACTIVE;
			}
			else if (SUSPENDED.toString().equals(status)) {
				theStatus = SUSPENDED;
			}
			else if (UNREGISTERED.toString().equals(status)) {
				theStatus = UNREGISTERED;
			} else {
				theStatus = UNKNOWN;
			}

			return theStatus;
		}
	}
}
