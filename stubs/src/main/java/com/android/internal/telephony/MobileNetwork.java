/*
 * Stand-in for the device framework's own MobileNetwork, which this host lacks; on the device it
 * keeps the mobile network settings in the vendor's provider. The library's
 * com.htc.lib3.phonecontacts.telephony.MobileNetwork forwards setValue and getValueAsGivenClass
 * here by reflection. Values are kept per application (each test's new application is a new
 * device) under their type and selection, and every change is announced as the device does.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MobileNetwork {
    private static final String MOBILE_DATA = "dataSetting";
    private static final String MOBILE_DATA_MENU = "dataSettingMenu";
    private static final String DATA_PATH = "dataPath";
    private static final Map<Context, Map<String, Object[]>> STORES = new WeakHashMap<Context, Map<String, Object[]>>();

    public static class Selection extends com.htc.lib3.phonecontacts.telephony.MobileNetwork.Selection {
        public Selection(Object obj) {
            super(obj);
        }
    }

    public static class Setting extends com.htc.lib3.phonecontacts.telephony.MobileNetwork.Setting {
        public Setting(Object obj) {
            super(obj);
        }
    }

    public static class Menu extends com.htc.lib3.phonecontacts.telephony.MobileNetwork.Menu {
        public Menu(Object obj) {
            super(obj);
        }
    }

    public static class DataRoamingSetting extends com.htc.lib3.phonecontacts.telephony.MobileNetwork.DataRoamingSetting {
        public DataRoamingSetting(Object obj) {
            super(obj);
        }
    }

    /** Stores the values and announces the change; the privilege is passed on, never checked. */
    public static Throwable setValue(Context context, Selection slotNphone, String settingType, Object[] value, String privilege) {
        // the data path is one device-wide value: the selection is the value, not its scope
        Selection scope = (DATA_PATH.equals(settingType) ? null : slotNphone);
        synchronized (STORES) {
            store(context).put(key(settingType, scope), (value == null ? new Object[0] : value.clone()));
        }
        Intent intent = new Intent(com.htc.lib3.phonecontacts.telephony.MobileNetwork.NOTIFY_INTENT);
        intent.putExtra(settingType, text(scope));
        if (MOBILE_DATA.equals(settingType)) {
            intent.putExtra(MOBILE_DATA_MENU, text(scope));
        }
        context.sendBroadcast(intent, com.htc.lib3.phonecontacts.telephony.MobileNetwork.INTENT_PERMISSION);
        return null;
    }

    /** The values stored for the exact selection, else those stored without one, as objectType. */
    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String settingType, Class<?> objectType) throws Exception {
        boolean isMenu = MOBILE_DATA_MENU.equals(settingType);
        String type = (isMenu ? MOBILE_DATA : settingType);
        Object[] stored;
        synchronized (STORES) {
            stored = store(context).get(key(type, slotNphone));
            if (stored == null) {
                stored = store(context).get(key(type, null));
            }
        }
        if (stored == null) {
            throw new UnsupportedOperationException("nothing stored for " + settingType + " [" + text(slotNphone) + "]");
        }
        if (isMenu) {
            // the menu item of mobile data shows its state
            Boolean on = (stored.length > 0 && stored[0] != null ? ((Setting) stored[0]).value : null);
            stored = new Object[] {new Menu(new Object[] {"Mobile data", (on == null ? null : (on ? "On" : "Off"))})};
        }
        Object[] ret = (Object[]) Array.newInstance(objectType, stored.length);
        for (int i = 0; i < stored.length; i++) {
            boolean asIs = (stored[i] == null || objectType.isInstance(stored[i]));
            ret[i] = (asIs ? stored[i] : objectType.getConstructor(Object.class).newInstance(stored[i]));
        }
        return ret;
    }

    private static Map<String, Object[]> store(Context context) {
        Context app = context.getApplicationContext();
        if (!STORES.containsKey(app)) {
            STORES.put(app, new HashMap<String, Object[]>());
        }
        return STORES.get(app);
    }

    private static String key(String settingType, Selection selection) {
        return settingType + "|" + (selection == null ? null : selection.slot) + "|" + (selection == null ? null : selection.phoneType);
    }

    /** Selection.fillIntoString's form, as the library's writeToParcel writes it. */
    private static String text(Selection selection) {
        if (selection == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        selection.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        String text = parcel.readString();
        parcel.recycle();
        return text;
    }
}
