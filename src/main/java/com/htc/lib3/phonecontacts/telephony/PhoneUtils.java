/*
 * Reads the minimum number-match length from a public static field of PhoneNumberUtils by
 * reflection and caches it after the first successful read.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.lang.reflect.Field;

public class PhoneUtils {
    private static final String TAG = "PhoneUtil";    
    private static int HTC_MIN_MATCH = -1;
    
    public static int getHtcMinMatch() throws NoSuchFieldException {
        // -1 marks "not read yet", so a failed read is retried; a field whose value is -1 would
        // also be read again on every call.
        if (HTC_MIN_MATCH != -1)
            return HTC_MIN_MATCH;
        
        try {
            Field f= PhoneNumberUtils.class.getField("HTC_MIN_MATCH");
            HTC_MIN_MATCH = (Integer) f.get(null);
        } catch (NoSuchFieldException nsfe) {
            Log.e(TAG, "no HTC_MIN_MATCH field");
            throw nsfe;
        } catch (Exception e) {
            Log.e(TAG, "getHtcMinMatch:exception, " + e.toString());
            throw new NoSuchFieldException();
        }
        return HTC_MIN_MATCH;
    }
}
