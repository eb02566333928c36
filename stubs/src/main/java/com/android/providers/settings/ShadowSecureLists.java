/*
 * Stand-in for the device's settings provider in one respect that Robolectric lacks: for the
 * enhanced roaming lists, a written "+name" or "-name" is an edit of the comma-separated list
 * stored under the key, not the new value. Named in robolectric.properties; every other key is
 * stored as Robolectric stores it.
 */
package com.android.providers.settings;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(Settings.Secure.class)
public class ShadowSecureLists extends ShadowSettings.ShadowSecure {
    private static final Set<String> LIST_KEYS = new LinkedHashSet<String>(Arrays.asList("data_roaming_blocked",
            "data_roaming_guard_blocked", "voice_roaming_blocked", "voice_roaming_guard_blocked", "sms_roaming_guard_allowed"));

    @Implementation
    protected static boolean putString(ContentResolver cr, String name, String value) {
        if (LIST_KEYS.contains(name) && value != null && (value.startsWith("+") || value.startsWith("-"))) {
            String current = ShadowSettings.ShadowSecure.getString(cr, name);
            Set<String> entries = new LinkedHashSet<String>();
            if (current != null && !current.isEmpty()) {
                entries.addAll(Arrays.asList(current.split(",")));
            }
            if (value.startsWith("+")) {
                entries.add(value.substring(1));
            } else {
                entries.remove(value.substring(1));
            }
            value = String.join(",", entries);
        }
        return ShadowSettings.ShadowSecure.putString(cr, name, value);
    }
}
