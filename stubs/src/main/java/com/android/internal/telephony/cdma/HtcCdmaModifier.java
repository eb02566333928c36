/*
 * Stand-in for the device's CDMA caller-name helper, which this host lacks: the members that the
 * library's HtcCdmaModifier reaches by reflection. Names come from a small number-to-name table
 * (abbreviated dialing codes) that loadChameleonADCData loads; before that, lookups find nothing.
 * A null number throws, as a plain string operation on it would.
 */
package com.android.internal.telephony.cdma;

import java.util.HashMap;
import java.util.Map;

public class HtcCdmaModifier {
    private static String mEmergencyDisplay_Sprint = "Emergency";
    private static final String[][] ADC_DATA = {
        {"211", "Community Services"}, {"311", "City Services"}, {"411", "Directory Assistance"},
        {"511", "Traffic Information"}, {"611", "Customer Care"}, {"711", "Relay Service"},
        {"811", "Call Before You Dig"}, {"*2", "Customer Care"}, {"*3", "Account Information"},
    };
    private static final Map<String, String> sNames = new HashMap<String, String>();

    public static void loadChameleonADCData() {
        for (String[] entry : ADC_DATA) {
            sNames.put(entry[0], entry[1]);
        }
    }

    /** Three-digit N11 codes, 211 to 911. */
    public static boolean isN11Number(String number) {
        return number.matches("[2-9]11");
    }

    /** The name of an N11 service. */
    public static String getServiceName(String number) {
        return isN11Number(number) ? sNames.get(number) : null;
    }

    /** The name of an abbreviated code ("*2"). */
    public static String getACGServiceName(String number) {
        return number.startsWith("*") ? sNames.get(number) : null;
    }

    /** The name of a code dialed with separators or a leading 1 ("1-611"). */
    public static String getCellSouthCallerName(String number) {
        String digits = number.replaceAll("[^0-9*]", "");
        return sNames.get(digits.length() == 4 && digits.startsWith("1") ? digits.substring(1) : digits);
    }

    /** What a call from the number shows instead of it: the emergency display for 911. */
    public static String overwriteCallerName(String number) {
        return number.equals("911") ? mEmergencyDisplay_Sprint : sNames.get(number);
    }
}
