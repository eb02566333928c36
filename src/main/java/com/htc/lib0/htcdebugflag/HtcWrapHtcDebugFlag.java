package com.htc.lib0.htcdebugflag;

import com.htc.lib3.phonecontacts.telephony.HtcReflector;

public class HtcWrapHtcDebugFlag {

    /**
     * Whether the platform's debug logging is on: its "ro.debuggable" property, read once by
     * reflection. false where the platform gives no such flag.
     */
    public static final boolean Htc_DEBUG_flag = readDebugFlag();

    private static boolean readDebugFlag() {
        try {
            Object value = HtcReflector.invokeMethod("android.os.SystemProperties", new Object[] {"ro.debuggable"}, "get", String.class);
            return "1".equals(value);
        } catch (Exception e) {
            return false;
        }
    }
}
