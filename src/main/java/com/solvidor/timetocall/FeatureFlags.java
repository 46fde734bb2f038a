/*
 * Reads and writes boolean feature switches in one private SharedPreferences file, keyed by each
 * FeatureFlag's preference text. isEnabled falls back to a per-flag default until a value is
 * stored. setEnabled writes with apply, which updates memory at once and disk later, so a read
 * right after a write in the same process sees the new value.
 */
package com.solvidor.timetocall;

import android.content.Context;
import android.content.SharedPreferences;

import meetings.CallLogFeature;

/**
 * Class used to manage feature flags in the application.
 */
public class FeatureFlags {

	public enum FeatureFlag {
		PUSHME("feature_pushme"),
		BUS_DEBUG("feature_bus_debug"),
		OAUTH2_LOGIN("feature_oauth2_login"),
		MEETINGS_CALL_LOG("meetings_call_log"),
		MEETINGS_JOIN_WITH_VIDEO("meetings_join_with_video"),
		MEETINGS_JOIN_CARD("meetings_join_card"),
		TMP("feature_tmp_place_holder"),
    	ALL_STRICT_MODE("all_strict_mode"),
    	;

		/**
		 * Key under which the flag's value is stored; changing it makes values already saved under
		 * the old key unreachable.
		 */
		String featurePrefText;

		private FeatureFlag(String featurePrefText) {
			this.featurePrefText = featurePrefText;
		}
	}

	public static CallLogFeature getCallLogFeature() {
		boolean isEnabled = isEnabled(FeatureFlag.MEETINGS_CALL_LOG);
		return new CallLogFeature(isEnabled);
	}

	/**
	 * OAUTH2_LOGIN and the three MEETINGS flags default to on; every other flag, such as PUSHME or
	 * TMP, defaults to off.
	 */
	private static boolean getDefaultValue(FeatureFlag name) {
		switch (name) {
			case OAUTH2_LOGIN:
			case MEETINGS_JOIN_WITH_VIDEO:
			case MEETINGS_JOIN_CARD:
			case MEETINGS_CALL_LOG: {
				return true;
			}
		}
		return false;
	}

	public static boolean isEnabled(FeatureFlag name) {
		SharedPreferences prefs = SolvidorMobile.getInstance().getApplicationContext().getSharedPreferences("SOLVIDOR_FEATURE_FLAG_SHARED_PREFERENCE", Context.MODE_PRIVATE);

		return prefs.getBoolean(name.featurePrefText, getDefaultValue(name));
	}

	public static void setEnabled(FeatureFlag name, boolean value) {
		SharedPreferences prefs = SolvidorMobile.getInstance().getApplicationContext().getSharedPreferences("SOLVIDOR_FEATURE_FLAG_SHARED_PREFERENCE", Context.MODE_PRIVATE);
		prefs.edit().putBoolean(name.featurePrefText, value).apply();
	}
}
