/*
 * Robolectric tests of SpcsEnhancedRoaming's static getters and setters, which keep roaming
 * permissions in Settings.Secure per roaming type. The allowed flags use one key per type. The
 * blocked and SMS guard settings are edited one entry at a time. Roaming types that a setting
 * lacks read false and write nothing.
 */
package com.htc.lib3.phonecontacts.telephony;

import static com.htc.lib3.phonecontacts.telephony.SpcsEnhancedRoaming.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpcsEnhancedRoamingTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void allowedSettingsAreWrittenAndReadBackPerRoamingType() {
        setDataRoamingAllowed(cr, ROAMING_TYPE_DOMESTIC, true);
        setVoiceRoamingAllowed(cr, ROAMING_TYPE_INTERNATIONAL, true);
        setDataRoamingGuardAllowed(cr, ROAMING_TYPE_GSM, true);
        setVoiceRoamingGuardAllowed(cr, ROAMING_TYPE_DOMESTIC, true);
        // The later false overrides the earlier true and is stored as the string "0".
        setVoiceRoamingGuardAllowed(cr, ROAMING_TYPE_DOMESTIC, false);

        assertTrue(isDataRoamingAllowed(cr, ROAMING_TYPE_DOMESTIC));
        assertFalse(isDataRoamingAllowed(cr, ROAMING_TYPE_INTERNATIONAL));
        assertTrue(isVoiceRoamingAllowed(cr, ROAMING_TYPE_INTERNATIONAL));
        assertTrue(isDataRoamingGuardAllowed(cr, ROAMING_TYPE_GSM));
        assertFalse(isVoiceRoamingGuardAllowed(cr, ROAMING_TYPE_DOMESTIC));
        assertEquals("0", Settings.Secure.getString(cr, SPRINT_DOMESTIC_VOICE_GUARD));
    }

    @Test
    public void unknownRoamingTypeReadsFalseAndWritesNothing() {
        // Data roaming has no GSM key, so this write, like the one for the unknown "satellite"
        // type, stores nothing and reads back false.
        setDataRoamingAllowed(cr, ROAMING_TYPE_GSM, true);
        setVoiceRoamingGuardAllowed(cr, "satellite", true);

        assertFalse(isDataRoamingAllowed(cr, ROAMING_TYPE_GSM));
        assertFalse(isVoiceRoamingGuardAllowed(cr, "satellite"));
        for (String key : new String[] {SPRINT_DOMESTIC_DATA_ROAMING, SPRINT_INTERNATIONAL_DATA_ROAMING,
                SPRINT_DOMESTIC_VOICE_GUARD, SPRINT_INTERNATIONAL_VOICE_GUARD, SPRINT_GSM_VOICE_GUARD}) {
            assertNull(key, Settings.Secure.getString(cr, key));
        }
    }

    @Test
    public void blockedListsAreEditedOneEntryAtATime() {
        setDataRoamingBlocked(cr, ROAMING_TYPE_GSM, true);
        setDataRoamingBlocked(cr, ROAMING_TYPE_DOMESTIC, true);
        // Removing GSM leaves the domestic entry in place.
        setDataRoamingBlocked(cr, ROAMING_TYPE_GSM, false);
        setSmsRoamingGuardAllowed(cr, "xgsm", true);

        assertFalse(isDataRoamingBlocked(cr, ROAMING_TYPE_GSM));
        assertTrue(isDataRoamingBlocked(cr, ROAMING_TYPE_DOMESTIC));
        assertTrue(isSmsRoamingGuardAllowed(cr, "xgsm"));
        // A stored "xgsm" does not count as GSM, so entries match whole, not as substrings.
        assertFalse(isSmsRoamingGuardAllowed(cr, ROAMING_TYPE_GSM));
    }
}
