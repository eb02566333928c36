/*
 * Reads telephony constants from internal platform classes by reflection and exposes them as
 * static finals grouped in nested classes. A failed lookup falls back to null or -1 instead of
 * throwing. Each nested class reads its values once, when it is first used.
 */
package com.htc.lib3.phonecontacts.telephony;

public class Constants {
    /**
     * Any failure yields null rather than an exception: a missing class, a missing public static
     * field, or a value that is not a String.
     */
    public static String getStringFieldValue(String className, String fieldName) {
        try {
            return (String)HtcReflector.invokeField(className, fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 on any failure, so callers cannot tell a missing field from one whose value
     * really is -1.
     */
    public static Integer getIntFieldValue(String className, String fieldName) {
        try {
            return (Integer)HtcReflector.invokeField(className, fieldName);
        } catch (Exception e) {
            return -1;
        }
    }

    public static class HtcIccCardConstants {
        public static final String INTENT_KEY_ICC_PROVISIONED = getStringFieldValue("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_PROVISIONED");
        public static final String INTENT_KEY_ICC_TYPE = getStringFieldValue("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_TYPE");
        public static final String INTENT_KEY_ICC_OPERATOR_NUMERIC = getStringFieldValue("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_OPERATOR_NUMERIC");
        public static final int UICC_TYPE_2G = getIntFieldValue("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_2G");
        public static final int UICC_TYPE_3G = getIntFieldValue("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_3G");
        public static final int UICC_TYPE_4G = getIntFieldValue("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_4G");
    }

    public static class TelephonyIntent {

        public static final String ACTION_EXTRA_SIM_STATE_CHANGED = getStringFieldValue("com.android.internal.telephony.TelephonyIntents", "ACTION_EXTRA_SIM_STATE_CHANGED");
        /**
         * Unlike the field above, these two are plain literals and do not depend on platform
         * classes.
         */
        public static final String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";
        public static final String EXTRA_NETWORK_STATE = "networkState";
    }
}
