/*
 * Reads and writes Sprint enhanced-roaming switches in Settings.Secure through the caller's
 * ContentResolver, keeping no state of its own. Two storage styles are used. Per-type switches map
 * the provider string to one key and go through getBoolean/putBoolean as "1"/"0", reading false
 * when unset. List-style keys are read with delimitedStringContains and written by the setters as
 * a single "+" or "-" prefixed token.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * The class is used to retrieve and modify Enhanced Roaming in CDMA SPRINT
 * settings.
 * 
 **/
public class SpcsEnhancedRoaming {

	private static final String TAG = "SpcsEnhancedRoaming";

	// SPC Menu - Enhanced Roaming
	public static final String SPRINT_DOMESTIC_VOICE_ROAMING = "sprint_domestic_voice_roaming";
	/**
	 * Boolean keys, each selected by the allowed/guard-allowed methods from a provider string;
	 * only the guard keys have a gsm variant.
	 */
	public static final String SPRINT_INTERNATIONAL_VOICE_ROAMING = "sprint_international_voice_roaming";
	public static final String SPRINT_DOMESTIC_DATA_ROAMING = "sprint_domestic_data_roaming";
	public static final String SPRINT_INTERNATIONAL_DATA_ROAMING = "sprint_international_data_roaming";
	public static final String SPRINT_DOMESTIC_VOICE_GUARD = "sprint_domestic_voice_guard";
	public static final String SPRINT_INTERNATIONAL_VOICE_GUARD = "sprint_international_voice_guard";
	public static final String SPRINT_DOMESTIC_DATA_GUARD = "sprint_domestic_data_guard";
	public static final String SPRINT_INTERNATIONAL_DATA_GUARD = "sprint_international_data_guard";
	public static final String SPRINT_GSM_DATA_GUARD = "sprint_gsm_data_guard";
	public static final String SPRINT_GSM_VOICE_GUARD = "sprint_gsm_voice_guard";
	/**
	 * List-valued keys, read as comma-separated tokens rather than booleans.
	 */
	public static final String DATA_ROAMING_BLOCKED = "data_roaming_blocked";
	public static final String DATA_ROAMING_GUARD_BLOCKED = "data_roaming_guard_blocked";
	public static final String VOICE_ROAMING_BLOCKED = "voice_roaming_blocked";
	public static final String VOICE_ROAMING_GUARD_BLOCKED = "voice_roaming_guard_blocked";
	public static final String SMS_ROAMING_GUARD_ALLOWED = "sms_roaming_guard_allowed";

	/**
	 * Accepted provider values, compared case-sensitively with equals; a null provider throws
	 * NullPointerException in every method that calls provider.equals.
	 */
	public static final String ROAMING_TYPE_DOMESTIC = "domestic";
	public static final String ROAMING_TYPE_INTERNATIONAL = "international";
	public static final String ROAMING_TYPE_GSM = "gsm";

	/**
	 * Only domestic and international map to a key, so gsm or any other value logs an error and
	 * returns false without touching settings.
	 */
	public static final boolean isDataRoamingAllowed(
			ContentResolver cr, String provider) {
		// The empty initial value never reaches getBoolean, because every branch either assigns a
		// key or returns.
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_DATA_ROAMING;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_DATA_ROAMING;
		} else {
			Log.e(TAG, "isDataRoamingAllowed error, unknown provider: "
					+ provider);
			return false;
		}

		return getBoolean(cr, allowedProviders, false);
	}

	/**
	 * An unknown provider is logged and nothing is written; the success flag from putBoolean is
	 * discarded, so a failed write goes unreported.
	 */
	public static final void setDataRoamingAllowed(
			ContentResolver cr, String provider, boolean enabled) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_DATA_ROAMING;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_DATA_ROAMING;
		} else {
			Log.e(TAG, "setDataRoamingAllowed error, unknown provider: "
					+ provider);
			return;
		}

		putBoolean(cr, allowedProviders, enabled);
	}

	/**
	 * True only when the provider appears as a whole comma-separated token, e.g. "domestic" in
	 * "gsm,domestic"; an unset or empty setting gives false.
	 */
	public static final boolean isDataRoamingBlocked(
			ContentResolver cr, String provider) {
		String allowedProviders = Settings.Secure
				.getString(cr, DATA_ROAMING_BLOCKED);
		return delimitedStringContains(allowedProviders, ',', provider);
	}

	/**
	 * Replaces the whole setting with one token, e.g. enabled with "gsm" stores "+gsm"; nothing
	 * already in the list is kept or merged.
	 */
	public static final void setDataRoamingBlocked(
			ContentResolver cr, String provider, boolean enabled) {
		if (enabled) {
			provider = "+" + provider;
		} else {
			provider = "-" + provider;
		}
		Settings.Secure.putString(cr, DATA_ROAMING_BLOCKED, provider);
	}

	/**
	 * Unlike the plain allowed checks, gsm is accepted here and maps to its own guard key.
	 */
	public static final boolean isDataRoamingGuardAllowed(
			ContentResolver cr, String provider) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_DATA_GUARD;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_DATA_GUARD;
		} else if (provider.equals(ROAMING_TYPE_GSM)) {
			allowedProviders = SPRINT_GSM_DATA_GUARD;
		} else {
			Log.e(TAG, "isDataRoamingGuardAllowed error, unknown provider: "
					+ provider);
			return false;
		}

		return getBoolean(cr, allowedProviders, false);
	}

	/**
	 * Same three-way mapping as the getter, so a value written here is read back by
	 * isDataRoamingGuardAllowed.
	 */
	public static final void setDataRoamingGuardAllowed(
			ContentResolver cr, String provider, boolean enabled) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_DATA_GUARD;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_DATA_GUARD;
		} else if (provider.equals(ROAMING_TYPE_GSM)) {
			allowedProviders = SPRINT_GSM_DATA_GUARD;
		} else {
			Log.e(TAG, "setDataRoamingGuardAllowed error, unknown provider: "
					+ provider);
			return;
		}

		putBoolean(cr, allowedProviders, enabled);
	}

	/**
	 * Token lookup on the data guard list; matching is exact, so "domestic" does not match
	 * "domestic2".
	 */
	public static final boolean isDataRoamingGuardBlocked(
			ContentResolver cr, String provider) {
		String allowedProviders = Settings.Secure
				.getString(cr, DATA_ROAMING_GUARD_BLOCKED);
		return delimitedStringContains(allowedProviders, ',', provider);
	}

	/**
	 * Overwrites the data guard list with a single "+provider" or "-provider" token.
	 */
	public static final void setDataRoamingGuardBlocked(
			ContentResolver cr, String provider, boolean enabled) {
		if (enabled) {
			provider = "+" + provider;
		} else {
			provider = "-" + provider;
		}
		Settings.Secure.putString(cr, DATA_ROAMING_GUARD_BLOCKED, provider);
	}

	/**
	 * Gsm is not accepted for voice roaming and returns false after logging.
	 */
	public static final boolean isVoiceRoamingAllowed(
			ContentResolver cr, String provider) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_VOICE_ROAMING;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_VOICE_ROAMING;
		} else {
			Log.e(TAG, "isVoiceRoamingAllowed error, unknown provider: "
					+ provider);
			return false;
		}

		return getBoolean(cr, allowedProviders, false);
	}

	/**
	 * Writes "1" or "0" to the chosen voice roaming key; unknown providers leave settings
	 * unchanged.
	 */
	public static final void setVoiceRoamingAllowed(
			ContentResolver cr, String provider, boolean enabled) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_VOICE_ROAMING;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_VOICE_ROAMING;
		} else {
			Log.e(TAG, "setVoiceRoamingAllowed error, unknown provider: "
					+ provider);
			return;
		}
		putBoolean(cr, allowedProviders, enabled);
	}

	/**
	 * Reads the voice roaming blocked list and tests for an exact token.
	 */
	public static final boolean isVoiceRoamingBlocked(
			ContentResolver cr, String provider) {
		String allowedProviders = Settings.Secure.getString(cr,
				VOICE_ROAMING_BLOCKED);
		return delimitedStringContains(allowedProviders, ',', provider);
	}

	/**
	 * Stores only the signed token, e.g. disabled with "international" gives "-international".
	 */
	public static final void setVoiceRoamingBlocked(
			ContentResolver cr, String provider, boolean enabled) {
		if (enabled) {
			provider = "+" + provider;
		} else {
			provider = "-" + provider;
		}
		Settings.Secure.putString(cr, VOICE_ROAMING_BLOCKED, provider);
	}

	/**
	 * Maps all three roaming types to voice guard keys; an unset key reads as false.
	 */
	public static final boolean isVoiceRoamingGuardAllowed(
			ContentResolver cr, String provider) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_VOICE_GUARD;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_VOICE_GUARD;
		} else if (provider.equals(ROAMING_TYPE_GSM)) {
			allowedProviders = SPRINT_GSM_VOICE_GUARD;
		} else {
			Log.e(TAG, "isVoiceRoamingGuardAllowed error, unknown provider: "
					+ provider);
			return false;
		}

		return getBoolean(cr, allowedProviders, false);
	}

	/**
	 * The log text for unknown providers carries a "Settings." prefix, unlike the other setters.
	 */
	public static final void setVoiceRoamingGuardAllowed(
			ContentResolver cr, String provider, boolean enabled) {
		String allowedProviders = "";
		if (provider.equals(ROAMING_TYPE_DOMESTIC)) {
			allowedProviders = SPRINT_DOMESTIC_VOICE_GUARD;
		} else if (provider.equals(ROAMING_TYPE_INTERNATIONAL)) {
			allowedProviders = SPRINT_INTERNATIONAL_VOICE_GUARD;
		} else if (provider.equals(ROAMING_TYPE_GSM)) {
			allowedProviders = SPRINT_GSM_VOICE_GUARD;
		} else {
			Log.e(TAG,
					"Settings.setVoiceRoamingGuardAllowed error, unknown provider: "
							+ provider);
			return;
		}

		putBoolean(cr, allowedProviders, enabled);
	}

	/**
	 * Token lookup on the voice guard blocked list, false when the setting is missing.
	 */
	public static final boolean isVoiceRoamingGuardBlocked(
			ContentResolver cr, String provider) {
		String allowedProviders = Settings.Secure
				.getString(cr, VOICE_ROAMING_GUARD_BLOCKED);
		return delimitedStringContains(allowedProviders, ',', provider);
	}

	/**
	 * Replaces the voice guard blocked value with one signed token.
	 */
	public static final void setVoiceRoamingGuardBlocked(
			ContentResolver cr, String provider, boolean enabled) {
		if (enabled) {
			provider = "+" + provider;
		} else {
			provider = "-" + provider;
		}
		Settings.Secure.putString(cr, VOICE_ROAMING_GUARD_BLOCKED, provider);

	}

	/**
	 * SMS guard has no per-type keys; it is a list setting tested by token, not through
	 * getBoolean.
	 */
	public static final boolean isSmsRoamingGuardAllowed(
			ContentResolver cr, String provider) {
		String allowedProviders = Settings.Secure.getString(cr,
				SMS_ROAMING_GUARD_ALLOWED);
		return delimitedStringContains(allowedProviders, ',', provider);
	}

	/**
	 * Writes a single signed token as the whole SMS guard value.
	 */
	public static final void setSmsRoamingGuardAllowed(
			ContentResolver cr, String provider, boolean enabled) {
		if (enabled) {
			provider = "+" + provider;
		} else {
			provider = "-" + provider;
		}
		Settings.Secure.putString(cr, SMS_ROAMING_GUARD_ALLOWED, provider);
	}

	/**
	 * Convenience function for retrieving a single settings value as a boolean.
	 * Note that internally setting values are always stored as strings; this
	 * function converts the string to boolean for you. Any value other than
	 * "0" counts as true. The default value will be returned if the setting
	 * is not defined.
	 *
	 * @param cr
	 *            The ContentResolver to access.
	 * @param name
	 *            The name of the setting to retrieve.
	 * @param def
	 *            Value to return if the setting is not defined.
	 *
	 * @return The setting's current value, or 'def' if it is not defined.
	 */
	public static boolean getBoolean(ContentResolver cr, String name,
			boolean def) {
		String v = Settings.Secure.getString(cr, name);
		// Only the exact string "0" is false, so a stored "false" or "" reads as true; a missing
		// setting returns def.
		return v == null ? def : !"0".equals(v);
	}

	/**
	 * Convenience function for updating a single settings value as a boolean
	 * value. If the setting does not exist it is created.
	 *
	 * @param cr
	 *            The ContentResolver to access.
	 * @param name
	 *            The name of the setting to modify.
	 * @param val
	 *            The new value for the setting.
	 * @return true if the value was set, false on database errors
	 */
	public static boolean putBoolean(ContentResolver cr, String name,
			boolean val) {
		// Stores "1" or "0", the two forms getBoolean tells apart.
		return Settings.Secure.putString(cr, name, val ? "1" : "0");
	}

	/*
	 * Is a value in a list of delimited strings. E.g. doesn't match superset.
	 * The delimiter is given by the caller.
	 */
	public static boolean delimitedStringContains(String delimitedString,
			char delimiter, String value) {
		// Null or empty inputs return false before searching, so an unset setting never matches.
		if (TextUtils.isEmpty(delimitedString) || TextUtils.isEmpty(value)) {
			return false;
		}
		int pos = -1;
		int length = delimitedString.length();
		// Each search restarts one past the last hit, so a rejected partial match does not hide a
		// later real one.
		while ((pos = delimitedString.indexOf(value, pos + 1)) != -1) {
			// A hit inside a longer token is skipped: in "xgsm" the hit for "gsm" at 1 follows
			// 'x', not the delimiter.
			if ((pos > 0) && (delimitedString.charAt(pos - 1) != delimiter)) {
				continue;
			}
			int expectedDelimiterPos = pos + value.length();
			// Example: in "domestic,gsm" the value "gsm" is found at 9, preceded by ','; 9 + 3 =
			// 12 equals the length, so it matches.
			if (expectedDelimiterPos == length) { // at the end of string
				return true;
			}
			// A hit followed by another character is rejected: "gsm" in "gsmx" ends at 3 where 'x'
			// sits, and the next search from 1 finds nothing.
			if (delimitedString.charAt(pos + value.length()) == delimiter) {
				return true;
			}
		}
		return false;
	}
}
