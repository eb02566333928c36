/*
 * Passes a command string and a reply Message to requestHtcDMCommand on the given phone object by
 * reflection through HtcReflector.
 */
package com.htc.lib3.phonecontacts.telephony.internal;

import android.os.Message;

import com.htc.lib3.phonecontacts.telephony.HtcReflector;

public class HtcPhone {

	private final static String AndroidClassName = "com.android.internal.telephony.Phone";

	public static void requestHtcDMCommand(Object obj, String command, Message rsp) throws NoSuchMethodException, IllegalArgumentException {
		// Argument order matches the String, Message parameter types named after the method.
		Object[] objParam = {command, rsp};
		HtcReflector.invokeMethod(obj, objParam, "requestHtcDMCommand", String.class, Message.class);
	}
}
