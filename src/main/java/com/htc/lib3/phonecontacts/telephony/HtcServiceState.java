/*
 * Reads the phone type and voice-roaming state from a ServiceState by reflective calls to its
 * public no-argument methods.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.telephony.ServiceState;

public class HtcServiceState {
	private static final String AndroidClassName = "android.telephony.ServiceState";
	
	public static int getPhoneType(ServiceState ss) throws NoSuchMethodException, IllegalArgumentException {
		
		// Passing null for both the arguments and the parameter types selects and calls the
		// no-argument method.
		return (Integer)HtcReflector.invokeMethod(ss, null, "getPhoneType", null);
	}
	public static boolean getVoiceRoaming(ServiceState ss) throws NoSuchMethodException, IllegalArgumentException {
		
		return (Boolean)HtcReflector.invokeMethod(ss, null, "getVoiceRoaming", null);
	}
}
