package com.solvidor.api.account;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;

public interface IAccountData {
	String getLocaleString(eLocaleType localeType);

	enum eLocaleType {NUMBERS, NONE_NUMBERS}

	String getAccountId();

	String getCompanyName();

	boolean isEnabled();

	boolean isVerified();

	String getEmail();

	boolean isTwoFactorEnabled();

	String getPhoneNumber();

	String getCountryCode();

	String getTimeZone();

	String getCurrency();

	String getBillingAddress();

	String getApiKey();

	SIPData getSipData();

	boolean isSipEnabled();

	boolean isBillable();

	List<String> getFeatureList();

	eUserRole getUserRole();

	boolean isAdmin();

	String getCreatedDate();

	String getUpdatedDate();

	String getLanguage();

	String getSecret();

	String getRegion();

	String getSubAccountId();

	Collection<String> getUserRoles();

	enum eAccountStatus {
		ACTIVE, SUSPENDED, UNREGISTERED, UNKNOWN;

		/**
		 * Exact, case-sensitive match on the constant names. Any other text, e.g. "active", gives
		 * UNKNOWN.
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
