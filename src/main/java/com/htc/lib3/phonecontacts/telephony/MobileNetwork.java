/*
 * Reads and writes mobile data, data roaming, roaming sound, data path and named customizations
 * for a SIM selection. Each public getter or setter tries the settings content provider first. It
 * does so directly inside HTC_FRAMEWORK_PKG, or otherwise by reflection through the same-named
 * class there. For some fields it then tries platform or Settings calls, and throws an error when
 * none succeeds. Selection, Setting, Menu and DataRoamingSetting are Parcelable values whose short
 * text forms also feed a cache. WidgetHelper and NonWidgetHelper queue requests as NOTIFY_INTENT
 * intents for a background handler, which queries or writes fields, updates the cache, calls
 * ThreadCallback on changes and replies to its owner.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;

public class MobileNetwork {
    /**
     * Version tag that logAddVersion and logExceptionPrefix put into the log lines and exception
     * messages they build; NonWidgetHelper also places it at the front of its log tags.
     */
    public static final String VERSION_2 = "2016012701";
    /* Android API */
    public static final String NOTIFY_INTENT = "com.htc.intent.action.MOBILEDATA_MODE";
    /**
     * NOTIFY_INTENT is both the broadcast action sent by shepUiNotify and the action of every
     * request intent the helpers hand to the background handler. This permission is required of
     * receivers of that broadcast, and of senders to the receiver NonWidgetHelper registers.
     */
    public static final String INTENT_PERMISSION = "com.htc.permission.APP_PLATFORM";
    /* HTC debug facility */
    private static final boolean HTC_DEBUG_DEVELOPMENT = true;
    private static final String LOG_TAG = "LibMobileNetwork";
    /* HTC content provider authority */
    private static final String HTC_PROVIDER = "com.htc.mobiledata";
    // Package of the framework implementation of this class
    private static final String HTC_FRAMEWORK_PKG = "com.android.internal.telephony";
    // Setting types, used as content provider paths and intent extras
    private static final String HTC_SETTING_TYPE_MOBILE_DATA = "dataSetting";
    /**
     * Like the mobile data type above, each setting type is used three ways: as the single path
     * segment of the provider URI, as the intent extra key whose presence asks the background
     * handler to set or query that field, and as the cache field name and SharedPreferences key.
     */
    private static final String HTC_SETTING_TYPE_MOBILE_DATA_MENU = "dataSettingMenu";
    private static final String HTC_SETTING_TYPE_DATA_PATH = "dataPath";
    private static final String HTC_SETTING_TYPE_DATA_ROAMING = "roamingSetting";
    private static final String HTC_SETTING_TYPE_DATA_ROAMING_SOUND = "roamSoundSetting";
    /**
     * Never sent in a setup intent and never read from the provider. The background handler adds
     * it to each check list, and because its cache entry has no class or time, every handled check
     * counts as a change and calls updateDialogDisplay.
     */
    private static final String HTC_SETTING_TYPE_DATA_DIALOG = "dataDialog";
    // Content provider columns
    private static final String HTC_SETTING_USER = "user";
    /**
     * Column names used in ContentValues written by setValue, in the selection built by
     * getValueAsGivenClass and by frameworkReadCursor. For Setting arrays, the value, uiGrayOut
     * and uiHide columns each hold one '0', '1' or '-' per array element.
     */
    private static final String HTC_SETTING_SLOT = "slot";
    private static final String HTC_SETTING_PHONE_TYPE = "phoneType";
    private static final String HTC_SETTING_VALUE = "value";
    private static final String HTC_SETTING_UI_GRAYOUT = "uiGrayOut";
    private static final String HTC_SETTING_UI_HIDE = "uiHide";
    // Privilege for write operation
    private static final String HTC_SETTING_PRIVILEGE = "privilege";
    /**
     * The Menu columns double as Menu's field names, which the reflective path of the Menu
     * constructor reads through these same constants.
     */
    private static final String HTC_SETTING_TITLE = "title";
    private static final String HTC_SETTING_SUMMARY = "summary";
    // Legacy Settings.Secure keys, Android API 20-
    private static final String HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SIM1 = "data_roaming_slot1";
    /**
     * The per-slot keys exist only for slots 0 and 1; setDataRoaming and getDataRoaming reject any
     * other slot before using them. A null slot uses the DATA_ROAMING setting together with the
     * national_roaming_on key.
     */
    private static final String HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SIM2 = "data_roaming_slot2";
    private static final String HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING = "national_roaming_on";
    private static final String HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING_SIM1 = "national_roaming_slot1";
    private static final String HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING_SIM2 = "national_roaming_slot2";
    private static final String HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SOUND = "roaming_sound_on";
    /**
     * setValue makes up to four attempts for a write with a privilege and two without, sleeping
     * 700, 500 then 400 ms between attempts. Only DeadObjectException,
     * TransactionTooLargeException, or a client that cannot be acquired on a later attempt, lead
     * to another try.
     */
    private static final long[] HTC_CP_UPDATE_RETRY_DELAY_MS = {700, 500, 400};
    /**
     * getValueAsGivenClass applies the same retry rule to queries, always allowing up to four
     * attempts.
     */
    private static final long[] HTC_CP_QUERY_RETRY_DELAY_MS = {700, 500, 400};
    // Intent extras
    private static final String HTC_NOTIFY_INTENT_TIME = "updateTime";
    /**
     * Extras read by the background handler. updateTime carries getCurrentTimeMs at intent
     * creation for isReQueryRequired. actionType names the field to write. actionPrefer carries
     * the value to write, and clearCache marks a forced query of every monitored field.
     */
    private static final String HTC_NOTIFY_ACTION_TYPE = "actionType";
    private static final String HTC_NOTIFY_ACTION_PREFER = "actionPrefer";
    private static final String HTC_NOTIFY_CLEAR_CACHE = "clearCache";
    // Debug parameter for intent
    private static final String HTC_NOTIFY_LOG_TAG = "logTag";

    /**
     * Selection of slot and phone type. A null field means no selection on that field.
     */
    public static class Selection implements Parcelable {
        /**
         * A null slot or phoneType adds no filter on that column in provider queries, and provider
         * rows whose column is NULL match any requested value.
         */
        public Long slot;
        public Integer phoneType;

        public Selection() {
        }

        /**
         * Builds from a Selection to copy, from a Parcel holding fillIntoString text, or from an
         * Object[]{Long, Integer} as convertToObject gives. Any other object is read reflectively
         * through declared slot and phoneType fields, as with the framework class's Selection;
         * null leaves both fields null. Example: {3L, null} gives slot 3 and no phone type. {"x"}
         * fails the array path, then fails reflection on the array class, and throws
         * IllegalArgumentException.
         */
        public Selection(Object obj) {
            if (obj != null) {
                if (obj instanceof Selection) {
                    this.slot = ((Selection) obj).slot;
                    this.phoneType = ((Selection) obj).phoneType;
                } else if (obj instanceof Parcel) {
                    constructFromString(((Parcel) obj).readString(), this);
                } else {
                    // Stays true while each array element read is null or of the expected type.
                    // Once false, or for a non-array, the reflective path below runs, keeping any
                    // field already set.
                    boolean needFieldCheck = false;
                    if (obj instanceof Object[]) {
                        needFieldCheck = true;
                        Object[] v = (Object[]) obj;
                        int index = 0;
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof Long;
                                if (needFieldCheck) {
                                    this.slot = (Long) v[index];
                                }
                            }
                            index++;
                        }
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof Integer;
                                if (needFieldCheck) {
                                    this.phoneType = (Integer) v[index];
                                }
                            }
                            index++;
                        }
                    }
                    // Each field is tried on its own, so an object with only one of the two fields
                    // still succeeds; a field holding the wrong type fails its cast and counts as
                    // missing.
                    if (!needFieldCheck) {
                        boolean hasFieldValue = false;
                        try {
                            this.slot = (Long) getFieldFromObject(obj, "slot");
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        try {
                            this.phoneType = (Integer) getFieldFromObject(obj, "phoneType");
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        if (!hasFieldValue) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Selection> CREATOR = new Parcelable.Creator<Selection>() {
            public Selection createFromParcel(Parcel source) {
                return new Selection(source);
            }

            public Selection[] newArray(int size) {
                return new Selection[size];
            }
        };
        /**
         * Joins slot and phoneType in the text form, e.g. slot 1 and phone type 2 become "1,2";
         * the cache separates its parts with ':', so the two never clash.
         */
        private static final String seperator = ","; //used for Parcelable

        /**
         * Writes one string that the Parcel branch of the constructor parses back through
         * constructFromString.
         */
        public void writeToParcel(Parcel parcel, int arg1) {
            if (parcel != null) {
                parcel.writeString(fillIntoString(this));
            }
        }

        /* non-static method */
        private boolean isNull() {
            // True for an empty selection; queries then add no slot or phoneType filter, and
            // equals treats it like null.
            return (this.slot == null && this.phoneType == null);
        }

        /* static method */
        private static String fillIntoString(Selection obj) {
            // Slot first, then a comma and phoneType only when phoneType is set: {1,2} gives
            // "1,2", {1,null} gives "1", {null,2} gives ",2", an empty selection gives "" and a
            // null selection gives null.
            String ret = null;
            if (obj != null) {
                StringBuilder builder = new StringBuilder();
                if (obj.slot != null) {
                    builder.append(obj.slot);
                }
                if (obj.phoneType != null) {
                    builder.append(seperator);
                    builder.append(obj.phoneType);
                }
                ret = builder.toString();
            }
            return ret;
        }

        /**
         * Parses into obj, or into a new Selection when obj is null. Each comma part is parsed on
         * its own, and a bad or absent part leaves that field as it was: ",2" gives phone type 2
         * with no slot, and "" gives an empty selection. Null text returns obj unchanged, which
         * may be null.
         */
        private static Selection constructFromString(String text, Selection obj) {
            Selection ret = obj;
            if (text != null) {
                if (ret == null) {
                    ret = new Selection();
                }
                String[] v = text.split(seperator);
                try {
                    ret.slot = Long.valueOf(v[0]);
                } catch (Throwable ex) {
                }
                try {
                    ret.phoneType = Integer.valueOf(v[1]);
                } catch (Throwable ex) {
                }
            }
            return ret;
        }

        /**
         * Selections match when both are null or empty, or when slot and phoneType are each equal
         * with null matching only null. So {1,null} does not match {1,2}; an empty selection is
         * not a wildcard here.
         */
        private static boolean equals(Selection obj1, Selection obj2) {
            boolean result = false;
            if (obj1 == null || obj1.isNull()) {
                if (obj2 == null || obj2.isNull()) {
                    // an empty selection only matches another empty selection
                    result = true;
                }
            } else if (obj2 != null) {
                // check non-null values one and one
                result = matchLongValue(obj1.slot, obj2.slot);
                if (result) {
                    if (obj1.phoneType == null) {
                        result = (obj2.phoneType == null);
                    } else {
                        if (obj2.phoneType == null) {
                            result = false;
                        } else {
                            result = (obj1.phoneType.equals(obj2.phoneType));
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Neutral Object[]{slot, phoneType} form that the framework Selection(Object) constructor
         * can take, since the two Selection classes cannot be cast to each other.
         */
        private Object convertToObject() {
            Object[] v = new Object[2];
            v[0] = this.slot;
            v[1] = this.phoneType;
            return v;
        }
    } // class Selection

    /**
     * A boolean setting together with its UI state (grayed out, hidden).
     */
    public static class Setting implements Parcelable {
        /**
         * Each field is null when unknown; the text form writes null as '-', true as '1' and false
         * as '0'.
         */
        public Boolean value;
        public Boolean grayOut;
        public Boolean hide;

        public Setting() {
        }

        /**
         * Accepts a Setting to copy, a Parcel holding the three-character text, an Object[] of up
         * to three Booleans in value, grayOut, hide order, or an object with declared fields of
         * those names. It throws IllegalArgumentException when none of the three fields can be
         * read reflectively.
         */
        public Setting(Object obj) {
            if (obj != null) {
                if (obj instanceof Setting) {
                    this.value = ((Setting) obj).value;
                    this.grayOut = ((Setting) obj).grayOut;
                    this.hide = ((Setting) obj).hide;
                } else if (obj instanceof Parcel) {
                    String text = ((Parcel) obj).readString();
                    // An empty parcel string leaves all three fields null rather than being read
                    // as text.
                    if (!TextUtils.isEmpty(text)) {
                        constructFromReader(new CharArrayReader(text.toCharArray()), this);
                    }
                } else {
                    boolean needFieldCheck = false;
                    if (obj instanceof Object[]) {
                        needFieldCheck = true;
                        Object[] v = (Object[]) obj;
                        int index = 0;
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof Boolean;
                                if (needFieldCheck) {
                                    this.value = (Boolean) v[index];
                                }
                            }
                            index++;
                        }
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof Boolean;
                                if (needFieldCheck) {
                                    this.grayOut = (Boolean) v[index];
                                }
                            }
                            index++;
                        }
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof Boolean;
                                if (needFieldCheck) {
                                    this.hide = (Boolean) v[index];
                                }
                            }
                            index++;
                        }
                    }
                    if (!needFieldCheck) {
                        boolean hasFieldValue = false;
                        try {
                            this.value = (Boolean) getFieldFromObject(obj, "value");
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        try {
                            this.grayOut = (Boolean) getFieldFromObject(obj, "grayOut");
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        try {
                            this.hide = (Boolean) getFieldFromObject(obj, "hide");
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        if (!hasFieldValue) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
            public Setting createFromParcel(Parcel source) {
                return new Setting(source);
            }

            public Setting[] newArray(int size) {
                return new Setting[size];
            }
        };

        /**
         * Writes the three-character form, e.g. value true, grayOut unknown and hide false give
         * "1-0".
         */
        public void writeToParcel(Parcel parcel, int arg1) {
            if (parcel != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                parcel.writeString(writer.toString());
            }
        }

        /* static method */
        private static void fillIntoWriter(CharArrayWriter writer, Setting obj) {
            // A null Setting is written as the single marker '_', so DataRoamingSetting can mark
            // an absent member inside its concatenated text. Example: generic {true,false,null},
            // national null, area {false,null,null} give "10-_0--".
            if (obj == null) {
                writer.append('_');
            } else {
                writer.append(convertBooleanToChar(obj.value));
                writer.append(convertBooleanToChar(obj.grayOut));
                writer.append(convertBooleanToChar(obj.hide));
            }
        }

        /**
         * Consumes one character. An empty reader or '_' returns obj unchanged, which is null when
         * called with null; otherwise up to two more characters fill grayOut and hide. Reading
         * "10-_0--" three times gives {true,false,null}, then null, then {false,null,null}. Read
         * errors are swallowed and the partly filled result is returned.
         */
        private static Setting constructFromReader(CharArrayReader reader, Setting obj) {
            Setting ret = obj;
            try {
                if (reader != null) {
                    int c = '_';
                    if (reader.ready()) {
                        c = reader.read();
                    }
                    if (c != '_') {
                        if (ret == null) {
                            ret = new Setting();
                        }
                        ret.value = convertIntToBoolean(c);
                        if (reader.ready()) {
                            ret.grayOut = convertIntToBoolean(reader.read());
                        }
                        if (reader.ready()) {
                            ret.hide = convertIntToBoolean(reader.read());
                        }
                    }
                }
            } catch (Throwable ex) {
            }
            return ret;
        }

        /**
         * Object[]{value, grayOut, hide} form accepted by the array path of a Setting(Object)
         * constructor.
         */
        private Object convertToObject() {
            Object[] v = new Object[3];
            v[0] = this.value;
            v[1] = this.grayOut;
            v[2] = this.hide;
            return v;
        }

        /**
         * Returns a copy with value flipped, or null when value is unknown, grayOut is true or
         * hide is true. Example: {true,null,false} gives {false,null,false}, while
         * {true,true,null} gives null because a grayed-out setting is not toggled.
         */
        private static Setting invertUi(Setting obj) {
            Setting ret = null;
            if (obj != null && obj.value != null) {
                boolean clickable;
                if (obj.grayOut == null) {
                    clickable = true;
                } else {
                    clickable = !obj.grayOut.booleanValue();
                }

                boolean displayed;
                if (obj.hide == null) {
                    displayed = true;
                } else {
                    displayed = !obj.hide.booleanValue();
                }
                if (clickable && displayed) {
                    ret = new Setting(obj);
                    ret.value = !ret.value;
                }
            }
            return ret;
        }

        /**
         * Compares value, grayOut and hide in that order and stops at the first mismatch; in each
         * field null matches only null, and a null Setting equals only another null.
         */
        private static boolean equals(Setting obj1, Setting obj2) {
            boolean result = true;
            if (obj1 == null || obj2 == null) {
                result = (obj1 == null && obj2 == null);
            } else {
                // won't check when encountering stop signal
                if (result) {
                    if (obj1.value == null || obj2.value == null) {
                        result = (obj1.value == null && obj2.value == null); //mutual inclusion
                    } else {
                        result = (obj1.value == obj2.value); //mutual fixed result
                    }
                }

                // won't check when encountering stop signal
                if (result) {
                    if (obj1.grayOut == null || obj2.grayOut == null) {
                        result = (obj1.grayOut == null && obj2.grayOut == null); //mutual inclusion
                    } else {
                        result = (obj1.grayOut == obj2.grayOut); //mutual fixed result
                    }
                }

                // won't check when encountering stop signal
                if (result) {
                    if (obj1.hide == null || obj2.hide == null) {
                        result = (obj1.hide == null && obj2.hide == null); //mutual inclusion
                    } else {
                        result = (obj1.hide == obj2.hide); //mutual fixed result
                    }
                }
            }
            return result;
        }
    } // class Setting

    /**
     * Title and summary of a menu item.
     */
    public static class Menu implements Parcelable {
        /**
         * Either string may be null; frameworkReadCursor leaves a Menu element null when its row
         * has neither a title nor a summary.
         */
        public String title;
        public String summary;

        public Menu() {
        }

        /**
         * A Parcel is read as title then summary, matching writeToParcel. An array is {title,
         * summary} Strings. Any other object is read reflectively through fields named title and
         * summary.
         */
        public Menu(Object obj) {
            if (obj != null) {
                if (obj instanceof Menu) {
                    this.title = ((Menu) obj).title;
                    this.summary = ((Menu) obj).summary;
                } else if (obj instanceof Parcel) {
                    this.title = ((Parcel) obj).readString();
                    this.summary = ((Parcel) obj).readString();
                } else {
                    boolean needFieldCheck = false;
                    if (obj instanceof Object[]) {
                        needFieldCheck = true;
                        Object[] v = (Object[]) obj;
                        int index = 0;
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof String;
                                if (needFieldCheck) {
                                    this.title = (String) v[index];
                                }
                            }
                            index++;
                        }
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                needFieldCheck = v[index] instanceof String;
                                if (needFieldCheck) {
                                    this.summary = (String) v[index];
                                }
                            }
                            index++;
                        }
                    }
                    if (!needFieldCheck) {
                        boolean hasFieldValue = false;
                        try {
                            this.title = (String) getFieldFromObject(obj, HTC_SETTING_TITLE);
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        try {
                            this.summary = (String) getFieldFromObject(obj, HTC_SETTING_SUMMARY);
                            hasFieldValue = true;
                        } catch (Throwable ex) {
                        }
                        if (!hasFieldValue) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
            public Menu createFromParcel(Parcel source) {
                return new Menu(source);
            }

            public Menu[] newArray(int size) {
                return new Menu[size];
            }
        };

        /**
         * The order must match the Parcel branch of the constructor: title first, summary second.
         */
        public void writeToParcel(Parcel parcel, int arg1) {
            if (parcel != null) {
                parcel.writeString(this.title);
                parcel.writeString(this.summary);
            }
        }

        /**
         * Object[]{title, summary} form for the framework Menu(Object) constructor.
         */
        private Object convertToObject() {
            Object[] v = new Object[2];
            v[0] = this.title;
            v[1] = this.summary;
            return v;
        }

        /* non-static method */
        private String logToStringBuilder(StringBuilder builder) {
            // Produces "[title] <summary>", leaving out absent parts. Example: title "Data" with
            // no summary gives "[Data]". Appends to builder if given, and returns the same text.
            StringBuilder appendedBuilder = new StringBuilder();
            if (this.title != null) {
                appendedBuilder.append('[');
                appendedBuilder.append(this.title);
                appendedBuilder.append(']');
            }
            if (this.summary != null) {
                if (this.title != null) {
                    appendedBuilder.append(' ');
                }
                appendedBuilder.append('<');
                appendedBuilder.append(this.summary);
                appendedBuilder.append('>');
            }

            if (builder != null) {
                builder.append(appendedBuilder.toString());
            }
            return appendedBuilder.toString();
        }

        /**
         * Equal when both are null, or when title and summary each match with null matching only
         * null.
         */
        private static boolean equals(Menu obj1, Menu obj2) {
            boolean result = true;
            if (obj1 == null || obj2 == null) {
                result = (obj1 == null && obj2 == null);
            } else {
                // won't check when encountering violation
                if (result) {
                    if (obj1.title == null || obj2.title == null) {
                        result = (obj1.title == null && obj2.title == null); //mutual inclusion
                    } else {
                        result = TextUtils.equals(obj1.title, obj2.title); //mutual fixed result
                    }
                }

                // won't check when encountering violation
                if (result) {
                    if (obj1.summary == null || obj2.summary == null) {
                        result = (obj1.summary == null && obj2.summary == null); //mutual inclusion
                    } else {
                        result = TextUtils.equals(obj1.summary, obj2.summary); //mutual fixed result
                    }
                }
            }
            return result;
        }
    } // class Menu

    /**
     * Data roaming settings: generic, national and area roaming.
     */
    public static class DataRoamingSetting implements Parcelable {
        /**
         * Each member is nullable and maps to element 0, 1 and 2 of the Setting array that
         * setDataRoaming sends and getDataRoaming receives.
         */
        public Setting generic;
        public Setting national;
        public Setting area;

        public DataRoamingSetting() {
        }

        /**
         * A DataRoamingSetting argument is deep-copied member by member. A Parcel carries the
         * concatenated text of the three Settings. An Object[] holds up to three values, each
         * convertible by Setting(Object), such as the nested arrays from convertToObject. Other
         * objects are read reflectively through fields generic, national and area, each converted
         * the same way.
         */
        public DataRoamingSetting(Object obj) {
            if (obj != null) {
                if (obj instanceof DataRoamingSetting) {
                    DataRoamingSetting v = (DataRoamingSetting) obj;
                    if (v.generic != null) {
                        this.generic = new Setting(v.generic);
                    }
                    if (v.national != null) {
                        this.national = new Setting(v.national);
                    }
                    if (v.area != null) {
                        this.area = new Setting(v.area);
                    }
                } else if (obj instanceof Parcel) {
                    String text = ((Parcel) obj).readString();
                    if (!TextUtils.isEmpty(text)) {
                        constructFromReader(new CharArrayReader(text.toCharArray()), this);
                    }
                } else {
                    boolean needFieldCheck = false;
                    if (obj instanceof Object[]) {
                        needFieldCheck = true;
                        Object[] v = (Object[]) obj;
                        int index = 0;
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                // A member that Setting(Object) rejects ends the array path;
                                // members set before it remain, and the reflective path below then
                                // runs.
                                try {
                                    this.generic = new Setting(v[index]);
                                } catch (Throwable ex) {
                                    needFieldCheck = false;
                                }
                            }
                            index++;
                        }
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                try {
                                    this.national = new Setting(v[index]);
                                } catch (Throwable ex) {
                                    needFieldCheck = false;
                                }
                            }
                            index++;
                        }
                        if (needFieldCheck && v.length > index) {
                            if (v[index] == null) {
                            } else {
                                try {
                                    this.area = new Setting(v[index]);
                                } catch (Throwable ex) {
                                    needFieldCheck = false;
                                }
                            }
                            index++;
                        }
                    }
                    if (!needFieldCheck) {
                        boolean hasFieldValue = false;
                        Object v = null;
                        try {
                            v = getFieldFromObject(obj, "generic");
                            // The field counts as present before conversion, so a field that
                            // exists but cannot be converted still avoids the
                            // IllegalArgumentException below.
                            hasFieldValue = true;
                            if (v != null) {
                                this.generic = new Setting(v);
                            }
                        } catch (Throwable ex) {
                        }
                        try {
                            v = getFieldFromObject(obj, "national");
                            hasFieldValue = true;
                            if (v != null) {
                                this.national = new Setting(v);
                            }
                        } catch (Throwable ex) {
                        }
                        try {
                            v = getFieldFromObject(obj, "area");
                            hasFieldValue = true;
                            if (v != null) {
                                this.area = new Setting(v);
                            }
                        } catch (Throwable ex) {
                        }
                        if (!hasFieldValue) {
                            throw new IllegalArgumentException(obj.toString());
                        }
                    }
                }
            }
        }

        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<DataRoamingSetting> CREATOR = new Parcelable.Creator<DataRoamingSetting>() {
            public DataRoamingSetting createFromParcel(Parcel source) {
                return new DataRoamingSetting(source);
            }

            public DataRoamingSetting[] newArray(int size) {
                return new DataRoamingSetting[size];
            }
        };

        /**
         * Writes generic, national and area in turn, e.g. "1--_0--" for generic {true,null,null},
         * no national and area {false,null,null}.
         */
        public void writeToParcel(Parcel parcel, int arg1) {
            if (parcel != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                parcel.writeString(writer.toString());
            }
        }

        /* static method */
        private static void fillIntoWriter(CharArrayWriter writer, DataRoamingSetting obj) {
            // A null DataRoamingSetting writes nothing, which the Parcel constructor reads back as
            // empty text, leaving all members null.
            if (obj != null) {
                Setting.fillIntoWriter(writer, obj.generic);
                Setting.fillIntoWriter(writer, obj.national);
                Setting.fillIntoWriter(writer, obj.area);
            }
        }

        /**
         * Reads three Setting encodings in order from the same reader, and a '_' or an exhausted
         * reader gives a null member. An empty reader returns obj unchanged, and errors are
         * swallowed.
         */
        private static DataRoamingSetting constructFromReader(CharArrayReader reader, DataRoamingSetting obj) {
            DataRoamingSetting ret = obj;
            try {
                if (reader != null && reader.ready()) {
                    if (ret == null) {
                        ret = new DataRoamingSetting();
                    }
                    ret.generic = Setting.constructFromReader(reader, null);
                    ret.national = Setting.constructFromReader(reader, null);
                    ret.area = Setting.constructFromReader(reader, null);
                }
            } catch (Throwable ex) {
            }
            return ret;
        }

        /**
         * Nested form: each member becomes its own Object[3] or stays null, matching the array
         * path of the constructor.
         */
        private Object convertToObject() {
            Object[] v = new Object[3];
            if (this.generic != null) {
                v[0] = this.generic.convertToObject();
            }
            if (this.national != null) {
                v[1] = this.national.convertToObject();
            }
            if (this.area != null) {
                v[2] = this.area.convertToObject();
            }
            return v;
        }

        /**
         * Toggles only the first non-null member, in generic, national, area order, and copies the
         * members after it. It returns null when that member cannot be toggled or when all members
         * are null. Example: generic {true}, national {false} give generic {false} with a copy of
         * national {false}.
         */
        private static DataRoamingSetting invertUi(DataRoamingSetting obj) {
            DataRoamingSetting ret = null;
            if (obj != null) {
                ret = new DataRoamingSetting();

                if (obj.generic != null) {
                    ret.generic = Setting.invertUi(obj.generic);
                    if (ret.generic != null) {
                        if (obj.national != null) {
                            ret.national = new Setting(obj.national);
                        }
                        if (obj.area != null) {
                            ret.area = new Setting(obj.area);
                        }
                    } else {
                        ret = null;
                    }
                } else if (obj.national != null) {
                    ret.national = Setting.invertUi(obj.national);
                    if (ret.national != null) {
                        if (obj.area != null) {
                            ret.area = new Setting(obj.area);
                        }
                    } else {
                        ret = null;
                    }
                } else if (obj.area != null) {
                    ret.area = Setting.invertUi(obj.area);
                    if (ret.area != null) {
                    } else {
                        ret = null;
                    }
                } else {
                    ret = null;
                }
            }
            return ret;
        }

        /**
         * Compares member by member using Setting.equals, where a null member matches only null.
         */
        private static boolean equals(DataRoamingSetting obj1, DataRoamingSetting obj2) {
            boolean result = true;
            if (obj1 == null || obj2 == null) {
                result = (obj1 == null && obj2 == null);
            } else {
                // won't check when encountering stop signal
                if (result) {
                    if (obj1.generic == null || obj2.generic == null) {
                        result = (obj1.generic == null && obj2.generic == null); //mutual inclusion
                    } else {
                        result = Setting.equals(obj1.generic, obj2.generic); //mutual fixed result
                    }
                }

                // won't check when encountering stop signal
                if (result) {
                    if (obj1.national == null || obj2.national == null) {
                        result = (obj1.national == null && obj2.national == null); //mutual inclusion
                    } else {
                        result = Setting.equals(obj1.national, obj2.national); //mutual fixed result
                    }
                }

                // won't check when encountering stop signal
                if (result) {
                    if (obj1.area == null || obj2.area == null) {
                        result = (obj1.area == null && obj2.area == null); //mutual inclusion
                    } else {
                        result = Setting.equals(obj1.area, obj2.area); //mutual fixed result
                    }
                }
            }
            return result;
        }
    } // class DataRoamingSetting

    /**
     * Writes the mobile data switch. It tries the provider through setValue, then by reflection
     * TelephonyManager.setDataEnabled(int, boolean) on API 22+, setDataEnabled(boolean) and
     * enable/disableDataConnectivity on API 21+, and ConnectivityManager.setMobileDataEnabled. If
     * all fail it throws the provider error, else the recorded setter error, else
     * UnsupportedOperationException. A null prefer throws IllegalArgumentException.
     */
    public static void setMobileData(Context context, Selection slotNphone, Setting prefer, String privilege) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorSet = null;
        // Stays true until a backend succeeds; every later step tests it, so the first success
        // ends the chain.
        boolean isRetry = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        if (prefer == null) {
            // isRetry stays true here, so the end of the method throws this error.
            exErrorSet = new IllegalArgumentException(logExceptionPrefix("write mobile data"));
        } else {
            /* Solution-A: HTC content provider */
            if (isRetry) {
                // setValue reports failure by returning a Throwable instead of throwing; null
                // means the provider accepted the write.
                exErrorCp = setValue(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, new Setting[]{prefer}, privilege);
                if (exErrorCp == null) {
                    isRetry = false;
                }
            }

            // The fallbacks need a concrete boolean. A Setting that carries only grayOut or hide
            // can be written only through the provider, and otherwise the provider's error is
            // thrown.
            if (isRetry && prefer.value != null) {
                boolean value = prefer.value.booleanValue();

                /* Solution-B: TelephonyManager.setDataEnabled(int, boolean) */
                if (isRetry && curVn >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Each of solutions B to D starts by clearing exErrorSet, so after several
                    // failures only the latest of them is kept.
                    exErrorSet = null;
                    String methodName = "setDataEnabled";
                    Method mthSet = null;
                    try {
                        Class<?> claUser = Class.forName("android.telephony.TelephonyManager");
                        mthSet = claUser.getDeclaredMethod(methodName, int.class, boolean.class);
                        mthSet.setAccessible(true);
                    } catch (Throwable ex) {
                        exErrorSet = ex;
                    }
                    // Logged with the provider error attached, so the reason for falling back
                    // shows in the log.
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] TelephonyManager." + methodName + "(51): ") + value + (mthSet == null ? " skip" : ""), exErrorCp);

                    TelephonyManager oTelephony = null;
                    if (mthSet == null || exErrorSet != null) {
                    } else {
                        try {
                            oTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        } catch (Throwable ex) {
                            exErrorSet = ex;
                        }

                        if (oTelephony != null) {
                            try {
                                // The int argument is passed as 0; slotNphone does not reach this
                                // call.
                                mthSet.invoke(oTelephony, 0, value); //mobile data
                                isRetry = false;
                            } catch (Throwable ex) {
                                // Unwraps InvocationTargetException so that the callee's own
                                // exception is recorded, not the reflection wrapper.
                                exErrorSet = getThrowableBeforeInvoke(ex);
                            }
                        }
                    }
                }

                /* Solution-C: TelephonyManager.setDataEnabled(boolean) */
                if (isRetry && curVn >= Build.VERSION_CODES.LOLLIPOP) {
                    exErrorSet = null;
                    String methodName = "setDataEnabled";
                    Method mthSet = null;
                    try {
                        Class<?> claUser = Class.forName("android.telephony.TelephonyManager");
                        mthSet = claUser.getDeclaredMethod(methodName, boolean.class);
                        mthSet.setAccessible(true);
                    } catch (Throwable ex) {
                        exErrorSet = ex;
                    }
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] TelephonyManager." + methodName + "(50): ") + value + (mthSet == null ? " skip" : ""), exErrorCp);

                    TelephonyManager oTelephony = null;
                    if (mthSet == null || exErrorSet != null) {
                    } else {
                        try {
                            oTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        } catch (Throwable ex) {
                            exErrorSet = ex;
                        }

                        if (oTelephony != null) {
                            try {
                                mthSet.invoke(oTelephony, value);
                                isRetry = false;
                            } catch (Throwable ex) {
                                exErrorSet = getThrowableBeforeInvoke(ex);
                            }
                        }
                    }
                }

                /* Solution-D: TelephonyManager.enableDataConnectivity() and TelephonyManager.disableDataConnectivity() */
                if (isRetry && curVn >= Build.VERSION_CODES.LOLLIPOP) {
                    exErrorSet = null;
                    String methodName = value ? "enableDataConnectivity" : "disableDataConnectivity";
                    Method mthSet = null;
                    try {
                        Class<?> claUser = Class.forName("android.telephony.TelephonyManager");
                        mthSet = claUser.getDeclaredMethod(methodName);
                        mthSet.setAccessible(true);
                    } catch (Throwable ex) {
                        exErrorSet = ex;
                    }
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] TelephonyManager." + methodName) + (mthSet == null ? " skip" : ""), exErrorSet);

                    TelephonyManager oTelephony = null;
                    if (mthSet == null || exErrorSet != null) {
                    } else {
                        try {
                            oTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        } catch (Throwable ex) {
                            exErrorSet = ex;
                        }

                        if (oTelephony != null) {
                            try {
                                mthSet.invoke(oTelephony);
                                isRetry = false;
                            } catch (Throwable ex) {
                                exErrorSet = getThrowableBeforeInvoke(ex);
                            }
                        }
                    }
                }

                /* Solution-E: ConnectivityManager.setMobileDataEnabled() */
                if (isRetry && curVn >= Build.VERSION_CODES.FROYO) {
                    // Unlike the earlier fallbacks, this one keeps its failure in exCurError and
                    // uses it below only when nothing earlier was recorded.
                    Throwable exCurError = null;
                    String methodName = "setMobileDataEnabled";
                    Method mthSet = null;
                    try {
                        Class<?> claUser = Class.forName("android.net.ConnectivityManager");
                        mthSet = claUser.getDeclaredMethod(methodName, boolean.class);
                        mthSet.setAccessible(true);
                    } catch (Throwable ex) {
                        exCurError = ex;
                    }
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] ConnectivityManager." + methodName + ": ") + value + (mthSet == null ? " skip" : ""), exErrorSet);

                    ConnectivityManager oConnectivity = null;
                    if (mthSet == null || exCurError != null) {
                    } else {
                        try {
                            oConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        } catch (Throwable ex) {
                            exCurError = ex;
                        }

                        if (oConnectivity != null) {
                            try {
                                mthSet.invoke(oConnectivity, value);
                                isRetry = false;
                            } catch (Throwable ex) {
                                exCurError = getThrowableBeforeInvoke(ex);
                            }
                        }
                    }
                    // An error already recorded by solution D or before wins over this one.
                    if (exErrorSet == null) {
                        exErrorSet = exCurError;
                    }
                }

                // Runs after the fallbacks whether or not they succeeded; shepUiNotify broadcasts
                // NOTIFY_INTENT only when the provider cannot be resolved, so listeners re-query.
                shepUiNotify(context);
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isRetry) {
            // The provider's error takes priority over any fallback error.
            if (exErrorCp != null) {
                exErrorSet = exErrorCp;
            }
            if (exErrorSet == null) {
                exErrorSet = new UnsupportedOperationException(logExceptionPrefix("write mobile data"));
            }
            throw exErrorSet;
        }
    } //setMobileData

    /**
     * Reads the mobile data switch. It takes the first array element from the provider, then tries
     * hidden TelephonyManager.getDataEnabled(int) on API 22+, getDataEnabled() on API 21+, and
     * ConnectivityManager.getMobileDataEnabled. Fallback results carry only value, with grayOut
     * and hide null, and errors follow the same priority as setMobileData.
     */
    public static Setting getMobileData(Context context, Selection slotNphone) throws Throwable {
        Setting oReturn = null;
        Throwable exErrorCp = null;
        Throwable exErrorGet = null;
        boolean isScan = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        {
            /* Solution-A: HTC content provider */
            if (isScan) {
                Setting[] resValue = null;
                try {
                    resValue = (Setting[]) getValueAsGivenClass(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, Setting.class);
                } catch (Throwable ex) {
                    exErrorCp = ex;
                }

                // A set exErrorCp means the query threw. An empty result is turned into an error
                // below, so the fallbacks run and the failure can be reported.
                if (exErrorCp == null) {
                    if (resValue != null && resValue.length > 0) {
                        // resValue[0] can be null when the provider row had none of the setting
                        // columns. isScan is already cleared, so the oReturn check at the end
                        // throws instead of trying the fallbacks.
                        oReturn = resValue[0];
                        isScan = false;
                    } else {
                        exErrorCp = new UnsupportedOperationException(logExceptionPrefix("get mobile data"));
                    }
                }
            }

            /* Solution-B: TelephonyManager.getDataEnabled(int) */
            if (isScan && curVn >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                exErrorGet = null;
                String methodName = "getDataEnabled";
                Method mthGet = null;
                try {
                    Class<?> claUser = Class.forName("android.telephony.TelephonyManager");
                    mthGet = claUser.getDeclaredMethod(methodName, int.class);
                    mthGet.setAccessible(true);
                } catch (Throwable ex) {
                    exErrorGet = ex;
                }

                if (mthGet == null || exErrorGet != null) {
                } else {
                    // Logged only when the method was found; the log carries the provider error
                    // that led to the fallback.
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] TelephonyManager." + methodName + "(51)"), exErrorCp);

                    TelephonyManager oTelephony = null;
                    try {
                        oTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    } catch (Throwable ex) {
                        exErrorGet = ex;
                    }

                    if (oTelephony != null) {
                        try {
                            // As in setMobileData, argument 0 is passed and slotNphone is not
                            // used.
                            Boolean value = (Boolean) mthGet.invoke(oTelephony, 0); //mobile data
                            oReturn = new Setting();
                            oReturn.value = value;
                            isScan = false;
                        } catch (Throwable ex) {
                            exErrorGet = getThrowableBeforeInvoke(ex);
                        }
                    }
                }
            }

            /* Solution-C: TelephonyManager.getDataEnabled() */
            if (isScan && curVn >= Build.VERSION_CODES.LOLLIPOP) {
                exErrorGet = null;
                String methodName = "getDataEnabled";
                Method mthGet = null;
                try {
                    Class<?> claUser = Class.forName("android.telephony.TelephonyManager");
                    mthGet = claUser.getDeclaredMethod(methodName);
                    mthGet.setAccessible(true);
                } catch (Throwable ex) {
                    exErrorGet = ex;
                }

                if (mthGet == null || exErrorGet != null) {
                } else {
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] TelephonyManager." + methodName + "(50)"), exErrorCp);

                    TelephonyManager oTelephony = null;
                    try {
                        oTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    } catch (Throwable ex) {
                        exErrorGet = ex;
                    }

                    if (oTelephony != null) {
                        try {
                            Boolean value = (Boolean) mthGet.invoke(oTelephony);
                            oReturn = new Setting();
                            oReturn.value = value;
                            isScan = false;
                        } catch (Throwable ex) {
                            exErrorGet = getThrowableBeforeInvoke(ex);
                        }
                    }
                }
            }

            /* Solution-D: ConnectivityManager.getMobileDataEnabled() */
            if (isScan && curVn >= Build.VERSION_CODES.FROYO) {
                exErrorGet = null;
                String methodName = "getMobileDataEnabled";
                Method mthGet = null;
                try {
                    Class<?> claUser = Class.forName("android.net.ConnectivityManager");
                    mthGet = claUser.getDeclaredMethod(methodName);
                    mthGet.setAccessible(true);
                } catch (Throwable ex) {
                    exErrorGet = ex;
                }
                Log.d(LOG_TAG, logAddVersion(null, "[", "] ConnectivityManager." + methodName), exErrorGet);

                if (mthGet == null || exErrorGet != null) {
                } else {
                    ConnectivityManager oConnectivity = null;
                    try {
                        oConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    } catch (Throwable ex) {
                        exErrorGet = ex;
                    }

                    if (oConnectivity != null) {
                        try {
                            Boolean value = (Boolean) mthGet.invoke(oConnectivity);
                            oReturn = new Setting();
                            oReturn.value = value;
                            isScan = false;
                        } catch (Throwable ex) {
                            exErrorGet = getThrowableBeforeInvoke(ex);
                        }
                    }
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isScan || oReturn == null) {
            // Reached when no backend answered, or when the provider answered with a null element.
            if (exErrorCp != null) {
                exErrorGet = exErrorCp;
            }
            if (exErrorGet == null) {
                exErrorGet = new UnsupportedOperationException(logExceptionPrefix("query mobile data"));
            }
            throw exErrorGet;
        }

        Log.d(LOG_TAG, logAddVersion(null, "[", "] ") + logValue("getMobileData", slotNphone, oReturn));
        return oReturn;
    } //getMobileData

    /**
     * Reads the menu title and summary from the provider only; an empty or null result throws,
     * with the provider's error preferred.
     */
    public static Menu getMobileDataMenu(Context context, Selection slotNphone) throws Throwable {
        Menu oReturn = null;
        Throwable exErrorCp = null;
        Throwable exErrorUp = null;
        boolean isScan = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        {
            /* Solution-A: HTC content provider */
            if (isScan) {
                Menu[] resValue = null;
                try {
                    resValue = (Menu[]) getValueAsGivenClass(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA_MENU, Menu.class);
                } catch (Throwable ex) {
                    exErrorCp = ex;
                }

                if (exErrorCp == null) {
                    if (resValue != null && resValue.length > 0) {
                        oReturn = resValue[0];
                        isScan = false;
                    } else {
                        exErrorCp = new UnsupportedOperationException(logExceptionPrefix("get mobile data menu"));
                    }
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isScan || oReturn == null) {
            if (exErrorCp != null) {
                exErrorUp = exErrorCp;
            }
            if (exErrorUp == null) {
                exErrorUp = new UnsupportedOperationException(logExceptionPrefix("query mobile data menu"));
            }
            throw exErrorUp;
        }

        Log.d(LOG_TAG, logAddVersion(null, "[", "] ") + logValue("getMobileDataMenu", slotNphone, oReturn));
        return oReturn;
    } //getMobileDataMenu

    /**
     * Writes data roaming. The provider receives generic, national and area as a three-element
     * Setting array. Otherwise API 21+ writes only generic.value to the DATA_ROAMING setting, and
     * older APIs write generic and national to DATA_ROAMING or the legacy per-slot Secure keys.
     * area reaches only the provider.
     */
    public static void setDataRoaming(Context context, Selection slotNphone, DataRoamingSetting prefer, String privilege) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorSet = null;
        boolean isRetry = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        if (prefer == null) {
            exErrorSet = new IllegalArgumentException(logExceptionPrefix("write data roaming"));
        } else {
            /* Solution-A: HTC content provider */
            if (isRetry) {
                exErrorCp = setValue(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, new Setting[]{prefer.generic, prefer.national, prefer.area}, privilege);
                if (exErrorCp == null) {
                    isRetry = false;
                }
            }

            // Solution B writes only generic and needs its value. Without it, on API 21+ no other
            // fallback runs, and the provider error is thrown.
            if (isRetry) {
                /* Solution-B: Settings.Global.putInt() */
                if (isRetry && curVn >= Build.VERSION_CODES.LOLLIPOP && prefer.generic != null && prefer.generic.value != null) {
                    try {
                        setDataRoamingInSettings(context, (prefer.generic.value != null ? (prefer.generic.value.booleanValue() ? 1 : 0) : 0), exErrorCp);
                        isRetry = false;
                        shepUiNotify(context);
                    } catch (Throwable ex) {
                        exErrorSet = getThrowableBeforeInvoke(ex);
                    }
                }

                /* Solution-C: Settings.Secure.putInt(); */
                if (isRetry && curVn < Build.VERSION_CODES.LOLLIPOP) {
                    exErrorSet = null;
                    Long simSelection = (slotNphone != null ? slotNphone.slot : null);
                    // Only slots 0 and 1 have legacy keys; a null slot uses DATA_ROAMING and
                    // national_roaming_on instead.
                    if (simSelection != null && (simSelection < 0 || simSelection >= 2)) {
                        exErrorSet = new UnsupportedOperationException(logExceptionPrefix("update data roaming slot" + simSelection));
                    }
                    if (exErrorSet == null) {
                        // From here the call counts as done: failures of the writes below are
                        // recorded in exErrorSet but not thrown.
                        isRetry = false;
                        String major = null;
                        String minor = null;
                        // With a null slot, generic goes to DATA_ROAMING through
                        // setDataRoamingInSettings, which picks Settings.Global or Settings.Secure
                        // by API level.
                        if (simSelection == null) {
                            minor = HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING;
                            if (prefer.generic != null && prefer.generic.value != null) {
                                try {
                                    setDataRoamingInSettings(context, (prefer.generic.value != null ? (prefer.generic.value.booleanValue() ? 1 : 0) : 0), exErrorCp);
                                } catch (Throwable ex) {
                                    exErrorSet = getThrowableBeforeInvoke(ex);
                                }
                            }
                        } else {
                            major = HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SIM1;
                            minor = HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING_SIM1;
                            // Slot 0 keeps the SIM1 keys; slot 1 switches both keys to their SIM2
                            // forms.
                            if (simSelection == 0) {
                            } else {
                                major = HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SIM2;
                                minor = HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING_SIM2;
                            }
                            if (prefer.generic != null && prefer.generic.value != null) {
                                try {
                                    Log.d(LOG_TAG, logAddVersion(null, "[", "] Settings.Secure.putInt(") + major + "): " + prefer.generic.value);
                                    Settings.Secure.putInt(context.getContentResolver(), major, (prefer.generic.value != null ? (prefer.generic.value.booleanValue() ? 1 : 0) : 0));
                                } catch (Throwable ex) {
                                    exErrorSet = ex;
                                }
                            }
                        }
                        // national is written to the key chosen above, e.g. national_roaming_slot2
                        // for slot 1.
                        if (prefer.national != null && prefer.national.value != null) {
                            try {
                                Log.d(LOG_TAG, logAddVersion(null, "[", "] Settings.Secure.putInt(") + minor + "): " + prefer.national.value);
                                Settings.Secure.putInt(context.getContentResolver(), minor, (prefer.national.value != null ? (prefer.national.value.booleanValue() ? 1 : 0) : 0));
                            } catch (Throwable ex) {
                                exErrorSet = ex;
                            }
                        }
                    }

                    shepUiNotify(context);
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isRetry) {
            if (exErrorCp != null) {
                exErrorSet = exErrorCp;
            }
            if (exErrorSet == null) {
                exErrorSet = new UnsupportedOperationException(logExceptionPrefix("update data roaming"));
            }
            throw exErrorSet;
        }
    } //setDataRoaming

    /**
     * Reads data roaming. The provider's Setting array fills generic, national and area by index.
     * Otherwise API 21+ reads only generic from DATA_ROAMING, and older APIs read generic from
     * DATA_ROAMING or a per-slot key, plus national from the matching legacy key. Fallback
     * Settings carry only value, true for any non-zero number.
     */
    public static DataRoamingSetting getDataRoaming(Context context, Selection slotNphone) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorGet = null;
        DataRoamingSetting oReturn = null;
        boolean isScan = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        {
            /* Solution-A: HTC content provider */
            try {
                Setting[] resValue = (Setting[]) getValueAsGivenClass(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, Setting.class);
                // A provider that throws or returns an empty array leaves isScan set, so the
                // fallbacks below run.
                if (resValue != null && resValue.length > 0) {
                    oReturn = new DataRoamingSetting();
                    oReturn.generic = resValue[0];
                    isScan = false;
                    if (resValue.length > 1) {
                        oReturn.national = resValue[1];
                    }
                    if (resValue.length > 2) {
                        oReturn.area = resValue[2];
                    }
                }
            } catch (Throwable ex) {
                exErrorCp = ex;
            }

            /* Solution-B: Settings.Global.getInt() */
            if (isScan && curVn >= Build.VERSION_CODES.LOLLIPOP) {
                exErrorGet = null;
                // oReturn exists before the read, but a failed read leaves isScan set, so the end
                // still throws.
                oReturn = new DataRoamingSetting();
                try {
                    int value = getDataRoamingInSettings(context, exErrorCp);
                    oReturn.generic = new Setting();
                    oReturn.generic.value = (value != 0);
                    isScan = false;
                } catch (Throwable ex) {
                    exErrorGet = getThrowableBeforeInvoke(ex);
                }
            }

            /* Solution-C: Settings.Secure.getInt(); */
            if (isScan && curVn < Build.VERSION_CODES.LOLLIPOP) {
                exErrorGet = null;
                Long simSelection = (slotNphone != null ? slotNphone.slot : null);
                if (simSelection != null && (simSelection < 0 || simSelection >= 2)) {
                    exErrorGet = new UnsupportedOperationException(logExceptionPrefix("query data roaming slot" + simSelection));
                }
                if (exErrorGet == null) {
                    // Success is marked before the reads, so the method returns normally even when
                    // both reads fail, with those members left null.
                    isScan = false;
                    oReturn = new DataRoamingSetting();
                    String major = null;
                    String minor = null;
                    if (simSelection == null) {
                        minor = HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING;
                        try {
                            int value = getDataRoamingInSettings(context, exErrorCp);
                            oReturn.generic = new Setting();
                            oReturn.generic.value = (value != 0);
                        } catch (Throwable ex) {
                            exErrorGet = getThrowableBeforeInvoke(ex);
                        }
                    } else {
                        major = HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SIM1;
                        minor = HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING_SIM1;
                        if (simSelection == 0) {
                        } else {
                            major = HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SIM2;
                            minor = HTC_LEGACY_SECURE_KEY_NATIONAL_ROAMING_SIM2;
                        }
                        try {
                            Log.d(LOG_TAG, logAddVersion(null, "[", "] Settings.Secure.getInt(") + major + ')');
                            int value = Settings.Secure.getInt(context.getContentResolver(), major);
                            oReturn.generic = new Setting();
                            oReturn.generic.value = (value != 0);
                        } catch (Throwable ex) {
                            exErrorGet = ex;
                        }
                    }
                    try {
                        Log.d(LOG_TAG, logAddVersion(null, "[", "] Settings.Secure.getInt(") + minor + ')');
                        int value = Settings.Secure.getInt(context.getContentResolver(), minor);
                        oReturn.national = new Setting();
                        oReturn.national.value = (value != 0);
                    } catch (Throwable ex) {
                        // A failure of the national read is kept only when no earlier failure was
                        // recorded.
                        if (exErrorGet == null) {
                            exErrorGet = ex;
                        }
                    }
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isScan || oReturn == null) {
            if (exErrorCp != null) {
                exErrorGet = exErrorCp;
            }
            if (exErrorGet == null) {
                exErrorGet = new UnsupportedOperationException(logExceptionPrefix("query data roaming"));
            }
            throw exErrorGet;
        }

        Log.d(LOG_TAG, logAddVersion(null, "[", "] ") + logValue("getDataRoaming", slotNphone, oReturn));
        return oReturn;
    } //getDataRoaming

    /**
     * Writes the roaming sound switch through the provider. Below API 21 it falls back to the
     * legacy roaming_sound_on Secure key; on API 21+ the provider is the only backend, and its
     * error is thrown.
     */
    public static void setDataRoamingSound(Context context, Selection slotNphone, Setting prefer, String privilege) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorSet = null;
        boolean isRetry = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        if (prefer == null) {
            exErrorSet = new IllegalArgumentException(logExceptionPrefix("write data roaming sound"));
        } else {
            /* Solution-A: HTC content provider */
            if (isRetry) {
                exErrorCp = setValue(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, new Setting[]{prefer}, privilege);
                if (exErrorCp == null) {
                    isRetry = false;
                }
            }

            if (isRetry && curVn < Build.VERSION_CODES.LOLLIPOP) {
                if (isRetry && prefer.value != null) {
                    exErrorSet = null;
                    boolean value = prefer.value.booleanValue();
                    try {
                        Log.d(LOG_TAG, logAddVersion(null, "[", "] Settings.Secure.putInt(") + HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SOUND + "): " + value, exErrorCp);
                        // putInt's boolean result decides success; a false return leaves isRetry
                        // set, so the method throws the provider error or
                        // UnsupportedOperationException.
                        isRetry = !Settings.Secure.putInt(context.getContentResolver(), HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SOUND, (value ? 1 : 0));
                    } catch (Throwable ex) {
                        exErrorSet = ex;
                    }

                    shepUiNotify(context);
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isRetry) {
            if (exErrorCp != null) {
                exErrorSet = exErrorCp;
            }
            if (exErrorSet == null) {
                exErrorSet = new UnsupportedOperationException(logExceptionPrefix("update data roaming sound"));
            }
            throw exErrorSet;
        }
    } //setDataRoamingSound

    /**
     * Reads the roaming sound switch from the provider, or below API 21 from the legacy
     * roaming_sound_on key, with any non-zero value read as true.
     */
    public static Setting getDataRoamingSound(Context context, Selection slotNphone) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorGet = null;
        Setting oReturn = null;
        boolean isScan = true;

        /* Prepare */
        int curVn = getAndroidApiLevel();

        /* Limitation */
        {
            /* Solution-A: HTC content provider */
            try {
                Setting[] resValue = (Setting[]) getValueAsGivenClass(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, Setting.class);
                if (resValue != null && resValue.length > 0) {
                    oReturn = resValue[0];
                    isScan = false;
                }
            } catch (Throwable ex) {
                exErrorCp = ex;
            }

            /* Solution-B: Settings.Secure.getInt(); */
            if (isScan && curVn < Build.VERSION_CODES.LOLLIPOP) {
                exErrorGet = null;
                try {
                    Log.d(LOG_TAG, logAddVersion(null, "[", "] Settings.Secure.getInt(") + HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SOUND + ')', exErrorCp);
                    int value = Settings.Secure.getInt(context.getContentResolver(), HTC_LEGACY_SECURE_KEY_DATA_ROAMING_SOUND);
                    oReturn = new Setting();
                    oReturn.value = (value != 0);
                    isScan = false;
                } catch (Throwable ex) {
                    exErrorGet = ex;
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isScan || oReturn == null) {
            if (exErrorCp != null) {
                exErrorGet = exErrorCp;
            }
            if (exErrorGet == null) {
                exErrorGet = new UnsupportedOperationException(logExceptionPrefix("get data roaming sound"));
            }
            throw exErrorGet;
        }

        Log.d(LOG_TAG, logAddVersion(null, "[", "] ") + logValue("getDataRoamingSound", slotNphone, oReturn));
        return oReturn;
    } //getDataRoamingSound

    /**
     * Writes the preferred data path through the provider only. slotNphone both selects the row
     * and is the value, sent as a one-element Selection array without a privilege, so a direct
     * provider write gets at most two attempts.
     */
    public static void setDataPath(Context context, Selection slotNphone) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorSet = null;
        boolean isRetry = true;

        /* Limitation */
        if (slotNphone == null) {
            exErrorSet = new IllegalArgumentException(logExceptionPrefix("write data path"));
        } else {
            /* Solution-A: HTC content provider */
            if (isRetry) {
                exErrorCp = setValue(context, slotNphone, HTC_SETTING_TYPE_DATA_PATH, new Selection[]{slotNphone}, null);
                if (exErrorCp == null) {
                    isRetry = false;
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isRetry) {
            if (exErrorCp != null) {
                exErrorSet = exErrorCp;
            }
            if (exErrorSet == null) {
                exErrorSet = new UnsupportedOperationException(logExceptionPrefix("update data path"));
            }
            throw exErrorSet;
        }
    } //setDataPath

    /**
     * Reads the data path from the provider with no selection filter and returns the first
     * element; a null element or an unreachable provider throws.
     */
    public static Selection getDataPath(Context context) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorGet = null;
        Selection oReturn = null;
        boolean isScan = true;

        /* Limitation */
        {
            /* Solution-A: HTC content provider */
            try {
                Object[] resValue = getValueAsGivenClass(context, null, HTC_SETTING_TYPE_DATA_PATH, Selection.class);
                if (resValue != null && resValue.length > 0) {
                    oReturn = (Selection) resValue[0];
                    isScan = false;
                }
            } catch (Throwable ex) {
                exErrorCp = ex;
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isScan || oReturn == null) {
            if (exErrorCp != null) {
                exErrorGet = exErrorCp;
            }
            if (exErrorGet == null) {
                exErrorGet = new UnsupportedOperationException(logExceptionPrefix("get data path"));
            }
            throw exErrorGet;
        }

        Log.d(LOG_TAG, logAddVersion(null, "[", "] ") + logValue("getDataPath", null, oReturn));
        return oReturn;
    } //getDataPath

    /**
     * Writes a named customization as a String array. The name becomes the provider path, so any
     * non-empty string is accepted, and an empty name throws IllegalArgumentException. builder
     * only shapes the messages, e.g. "customization[name]*2" for two values.
     */
    public static void setCustomization(Context context, Selection slotNphone, String customize, String[] value, String privilege) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorSet = null;
        boolean isRetry = true;
        StringBuilder builder = new StringBuilder();
        builder.append("customization");

        /* Limitation */
        if (TextUtils.isEmpty(customize)) {
            exErrorSet = new IllegalArgumentException(logExceptionPrefix("update " + builder.toString()));
        } else {
            builder.append('[');
            builder.append(customize);
            builder.append(']');
            if (value != null) {
                builder.append('*');
                builder.append(value.length);
            }
            /* Solution-A: HTC content provider */
            if (isRetry) {
                exErrorCp = setValue(context, slotNphone, customize, value, privilege);
                if (exErrorCp == null) {
                    isRetry = false;
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isRetry) {
            if (exErrorCp != null) {
                exErrorSet = exErrorCp;
            }
            if (exErrorSet == null) {
                exErrorSet = new UnsupportedOperationException(logExceptionPrefix("update " + builder.toString()));
            }
            throw exErrorSet;
        }
    } //setCustomization

    /**
     * Reads a named customization as a String array. Unlike the other getters, a null result is
     * returned rather than thrown once the query itself succeeded.
     */
    public static String[] getCustomization(Context context, Selection slotNphone, String customize) throws Throwable {
        Throwable exErrorCp = null;
        Throwable exErrorGet = null;
        String[] oReturn = null;
        boolean isScan = true;
        StringBuilder builder = new StringBuilder();
        builder.append("customization");

        /* Limitation */
        if (TextUtils.isEmpty(customize)) {
            exErrorGet = new IllegalArgumentException(logExceptionPrefix("get " + builder.toString()));
        } else {
            builder.append('[');
            builder.append(customize);
            builder.append(']');
            {
                /* Solution-A: HTC content provider */
                try {
                    Object[] resValue = getValueAsGivenClass(context, slotNphone, customize, String.class);
                    oReturn = (String[]) resValue;
                    isScan = false;
                } catch (Throwable ex) {
                    exErrorCp = ex;
                }
            }
        }

        /* Solution-Usecase: Abnormal case */
        if (isScan) {
            if (exErrorCp != null) {
                exErrorGet = exErrorCp;
            }
            if (exErrorGet == null) {
                exErrorGet = new UnsupportedOperationException(logExceptionPrefix("get " + builder.toString()));
            }
            throw exErrorGet;
        }

        StringBuilder logBuilder = new StringBuilder();
        logAddVersion(logBuilder, "[", "] ");
        logBuilder.append(logValue("get " + builder.toString(), slotNphone, oReturn));
        if (oReturn != null) {
            logBuilder.append('*');
            logBuilder.append(oReturn.length);
        }
        Log.d(LOG_TAG, logBuilder.toString());
        return oReturn;
    } //getCustomization

    /**
     * Base callback whose methods all do nothing; it runs on the background thread. The need
     * methods and monitorTheseCustomizationUpdate choose which fields each NOTIFY_INTENT checks,
     * and so also which setup requests are carried out. The update methods receive copies of
     * values that changed against the cache, or of every checked value on a forced query.
     */
    public static class ThreadCallback {
        /**
         * Returning true adds mobile data to the check list; mobile data setup requests are
         * carried out only then.
         */
        public boolean needMobileDataUpdate() {
            return false;
        }

        public void updateMobileData(Context context, Selection slotNphone, Setting status) {
        }

        public boolean needMobileDataMenuUpdate() {
            return false;
        }

        public void updateMobileDataMenu(Context context, Selection slotNphone, Menu status) {
        }

        public boolean needDataRoamingUpdate() {
            return false;
        }

        public void updateDataRoaming(Context context, Selection slotNphone, DataRoamingSetting status) {
        }

        public boolean needDataRoamingSoundUpdate() {
            return false;
        }

        public void updateDataRoamingSound(Context context, Selection slotNphone, Setting status) {
        }

        /**
         * Called whenever the dialog field is handled; the bundle passed is always null in this
         * class.
         */
        public void updateDialogDisplay(Context context, Selection slotNphone, Bundle bundle) {
        }

        public boolean needDataPathUpdate() {
            return false;
        }

        /**
         * The slotNphone argument carries the new data path itself.
         */
        public void updateDataPath(Context context, Selection slotNphone) {
        }

        /**
         * Names of customization fields to query as String arrays; null or empty names are
         * skipped.
         */
        public String[] monitorTheseCustomizationUpdate() {
            return null;
        }

        public void updateCustomization(Context context, Selection slotNphone, String customize, String[] value) {
        }
    }

    /**
     * Service front end. The static forceToggle methods start it with setup intents, and onCreate
     * posts EVENT_INIT to mainHandler to build the background thread and handler. Each
     * onStartCommand forwards its intent there, and each EVENT_END_INTENT reply saves changed
     * cache entries to SharedPreferences, stopping the service once no intents are pending.
     */
    public static class WidgetHelper extends Service {
        /**
         * Subclasses must return a ThreadCallback subclass with a public no-argument constructor.
         * This default logs an error and returns null, which leaves the callback null, so
         * createBackgroundHandler builds no handler.
         */
        public Class getCallbackClass() {
            StringBuilder logBuilder = new StringBuilder();
            appendLogTag(logBuilder, null);
            logBuilder.append(getClass().getSimpleName());
            logBuilder.append(" need to implement getCallbackClass() in order to make it work");
            Log.e(LOG_TAG, logBuilder.toString());
            return null;
        }

        /**
         * Starts the service named by objectClass with a setup intent for mobile data and returns
         * a preview. The preview is prefer itself, or with a null prefer the status cached in
         * SharedPreferences inverted by invertUi. That is null when nothing is cached or the
         * toggle is blocked. The background handler performs the real write.
         */
        public static final Setting forceToggleMobileData(Context context, Selection slotNphone, Setting prefer, Class<?> objectClass) {
            String logSession = "A.";
            activeService(context, objectClass, createSetupIntentForBackgroundHandler(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, prefer, null, logSession));
            // without a preference, preview the inverted cached status
            Setting oReturn = prefer;
            if (oReturn == null) {
                oReturn = (Setting) findCachedStatus(context, HTC_SETTING_TYPE_MOBILE_DATA, slotNphone, Setting.class, logSession);
                oReturn = Setting.invertUi(oReturn);
                logTogglePreview(HTC_SETTING_TYPE_MOBILE_DATA, oReturn);
            }
            return oReturn;
        } //forceToggleMobileData

        /**
         * Same flow for the roaming trio; the preview toggles only the first present member.
         */
        public static final DataRoamingSetting forceToggleDataRoaming(Context context, Selection slotNphone, DataRoamingSetting prefer, Class<?> objectClass) {
            String logSession = "B.";
            activeService(context, objectClass, createSetupIntentForBackgroundHandler(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, prefer, null, logSession));
            DataRoamingSetting oReturn = prefer;
            if (oReturn == null) {
                oReturn = (DataRoamingSetting) findCachedStatus(context, HTC_SETTING_TYPE_DATA_ROAMING, slotNphone, DataRoamingSetting.class, logSession);
                oReturn = DataRoamingSetting.invertUi(oReturn);
                logTogglePreview(HTC_SETTING_TYPE_DATA_ROAMING, oReturn);
            }
            return oReturn;
        } //forceToggleDataRoaming

        /**
         * Same flow for the roaming sound switch.
         */
        public static final Setting forceToggleDataRoamingSound(Context context, Selection slotNphone, Setting prefer, Class<?> objectClass) {
            String logSession = "C.";
            activeService(context, objectClass, createSetupIntentForBackgroundHandler(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, prefer, null, logSession));
            Setting oReturn = prefer;
            if (oReturn == null) {
                oReturn = (Setting) findCachedStatus(context, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, slotNphone, Setting.class, logSession);
                oReturn = Setting.invertUi(oReturn);
                logTogglePreview(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, oReturn);
            }
            return oReturn;
        } //forceToggleDataRoamingSound

        /**
         * The selection rides in the intent as the value to write, not as a row selector, and is
         * returned unchanged as the preview.
         */
        public static final Selection forceToggleDataPath(Context context, Selection slotNphone, Class<?> objectClass) {
            String logSession = "D.";
            activeService(context, objectClass, createSetupIntentForBackgroundHandler(context, HTC_SETTING_TYPE_DATA_PATH, slotNphone, null, logSession));
            return slotNphone;
        } //forceToggleDataPath

        /**
         * Starts the service with a clearCache intent, so every monitored field is re-queried and
         * delivered; returns the startService error or null.
         */
        public static final Throwable forceCallbackUpdate(Context context, Selection slotNphone, Class<?> objectClass) {
            return activeService(context, objectClass, createForceQueryIntentForBackgroundHandler(context, null, slotNphone, "E."));
        } //forceCallbackUpdate

        public IBinder onBind(Intent arg0){
            return null;
        }

        /**
         * init gets the application context, which the background handler keeps in
         * ThreadConfiguration for its queries and callbacks.
         */
        public void onCreate() {
            super.onCreate();
            init(getApplicationContext());
        }

        /**
         * While accepting, counts the intent as pending and posts it to mainHandler with startId
         * in arg1 and a sequence number in arg2, which later appears in hex in log tags.
         * START_NOT_STICKY means the system does not restart a killed service without new intents.
         */
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (!this.stopReceiveIntents) {
                this.receivedIntents++;
                this.seqNoIntents++;
                this.mainHandler.sendMessage(this.mainHandler.obtainMessage(EVENT_NEW_INTENT, startId, this.seqNoIntents, intent));
            } else {
                // service is stopping: stop this start request and send the intent again
                StringBuilder builder = new StringBuilder();
                String logPrefix = (intent != null ? intent.getStringExtra(HTC_NOTIFY_LOG_TAG) : null);
                appendLogTag(builder, logPrefix);
                builder.append("resend ");
                builder.append(startId);
                if (intent != null) {
                    builder.append(':');
                    builder.append(intent.getAction());
                }
                Throwable exErrorStop = null;
                boolean oReturn = false;
                try {
                    // stopSelfResult stops the service only if startId is its latest start; the
                    // intent is then started again through activeService, keeping the component it
                    // already has.
                    oReturn = stopSelfResult(startId);
                } catch (Throwable ex) {
                    exErrorStop = ex;
                }
                if (exErrorStop != null) {
                    builder.append(" stop-fail");
                }
                Throwable exErrorStart = activeService(this.context, null, intent);
                if (exErrorStart != null) {
                    builder.append(" resend-fail");
                }
                Throwable exError = exErrorStop;
                if (exError == null) {
                    exError = exErrorStart;
                }
                Log.d(LOG_TAG, builder.toString(), exError);
            }
            return Service.START_NOT_STICKY;
        } //onStartCommand

        /**
         * destroyThread uses quitSafely on API 18+, so messages already due on the background
         * thread still run.
         */
        public void onDestroy() {
            destroyThread(this.thread);
            this.thread = null;
            super.onDestroy();
        }

        /**
         * Derived from WidgetHelper.class rather than getClass(), so every subclass shares one
         * preferences file, which the static toggles also read for previews.
         */
        private static final String SHARED_PREFERENCE_FILE = WidgetHelper.class.getSimpleName();
        /**
         * Message codes on mainHandler. EVENT_NEW_INTENT's code is passed on as the what of the
         * background message, which the background handler does not inspect; EVENT_END_INTENT is
         * the reply code.
         */
        private static final int EVENT_INIT = 1;
        private static final int EVENT_NEW_INTENT = 2;
        private static final int EVENT_END_INTENT = 3;
        private Context context;
        private Handler mainHandler;
        private Handler threadHandler;
        private HandlerThread thread;
        private ThreadConfiguration threadConfig;
        private int receivedIntents; //number of intents sent to the background handler and not yet finished
        private int seqNoIntents; //for log information
        /**
         * Set when the pending count reaches zero and stopSelf is called; later starts are bounced
         * by onStartCommand.
         */
        private boolean stopReceiveIntents;

        /**
         * Builds "[hash.tag] " from the low 12 bits of the identity hash in hex; e.g. hash 0x12345
         * with tag "7." gives "[345.7.] ". It appends the segment to builder when given and
         * returns the segment alone.
         */
        private String appendLogTag(StringBuilder builder, String postfixLogTag) {
            StringBuilder segmentBuilder = new StringBuilder();
            segmentBuilder.append('[');
            segmentBuilder.append(Integer.toHexString(System.identityHashCode(this) & 0xFFF));
            segmentBuilder.append('.');
            if (postfixLogTag != null) {
                segmentBuilder.append(postfixLogTag);
            }
            segmentBuilder.append(']');
            segmentBuilder.append(' ');
            if (builder != null) {
                builder.append(segmentBuilder.toString());
            }
            return segmentBuilder.toString();
        }

        /**
         * mainHandler uses the default Handler constructor, so it runs on the looper of the thread
         * calling init, which is the service's main thread when called from onCreate.
         */
        private void init(Context context) {
            this.context = context;
            this.mainHandler = new Handler() {
                public void handleMessage(Message msg) {
                    Throwable exError = null;
                    StringBuilder builder = null;
                    Object[] v = null;
                    switch (msg.what) {
                        // msg.obj is the {thread name, context} array posted at the end of init.
                        case EVENT_INIT:
                            v = (Object[]) msg.obj;
                            thread = new HandlerThread((String) v[0], android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            thread.start();

                            ThreadCallback callback = null;
                            try {
                                // A failing getCallbackClass, or a class without a usable
                                // no-argument constructor, is logged and leaves callback null.
                                callback = (ThreadCallback) getCallbackClass().newInstance();
                            } catch (Throwable ex) {
                                StringBuilder errBuilder = new StringBuilder();
                                appendLogTag(errBuilder, null);
                                logAddVersion(errBuilder, null, " Given class incompatible");
                                Log.e(LOG_TAG, errBuilder.toString(), ex);
                            }

                            threadConfig = new ThreadConfiguration();
                            threadConfig.context = (Context) v[1];
                            threadConfig.callback = callback;
                            threadConfig.cacheInPreference = SHARED_PREFERENCE_FILE;
                            // createBackgroundHandler queues its own first message, which loads
                            // the cache before any intent message can run.
                            threadHandler = createBackgroundHandler(threadConfig, (Context) v[1], thread.getLooper(), SHARED_PREFERENCE_FILE, callback, false, null, appendLogTag(null, null));
                            break;
                        // Wraps the intent into the {intent, reply handler, reply code, log tag}
                        // array that the background handler expects; arg1 and arg2 travel with it
                        // and come back in the reply.
                        case EVENT_NEW_INTENT:
                            v = new Object[4];
                            v[0] = msg.obj;
                            v[1] = mainHandler;
                            v[2] = EVENT_END_INTENT;
                            String logTagSegment = null;
                            if (msg.obj != null && msg.obj instanceof Intent) {
                                logTagSegment = ((Intent) msg.obj).getStringExtra(HTC_NOTIFY_LOG_TAG);
                            }
                            StringBuilder logTagBuilder = new StringBuilder();
                            logTagBuilder.append(Integer.toHexString(msg.arg2));
                            if (logTagSegment != null) {
                                logTagBuilder.append('.');
                                logTagBuilder.append(logTagSegment);
                            }
                            v[3] = appendLogTag(null, logTagBuilder.toString());
                            builder = null;
                            threadHandler.sendMessage(threadHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, v));
                            break;
                        // msg.obj is the background handler's list of changed entries, or null.
                        case EVENT_END_INTENT:
                            String logTagPostfix = null;
                            builder = new StringBuilder();
                            builder.append(Integer.toHexString(msg.arg2));
                            builder.append('.');
                            logTagPostfix = builder.toString();
                            builder = null;
                            handleCacheWriteback(logTagPostfix, msg.obj);
                            builder = new StringBuilder();
                            appendLogTag(builder, logTagPostfix);
                            builder.append("stopping service ");
                            builder.append(receivedIntents);
                            // stop the service once every received intent has been handled
                            if (receivedIntents > 0) {
                                receivedIntents--;
                                if (receivedIntents <= 0) {
                                    // From now on onStartCommand bounces new intents instead of
                                    // counting them.
                                    stopReceiveIntents = true;

                                    if (builder != null) {
                                        builder.append(" done");
                                    }
                                    try {
                                        stopSelf();
                                    } catch (Throwable ex) {
                                        builder = new StringBuilder();
                                        appendLogTag(builder, logTagPostfix);
                                        builder.append("stop service");
                                        exError = ex;
                                    }
                                }
                            }
                            break;
                    }
                    if (builder != null) {
                        Log.d(LOG_TAG, builder.toString(), exError);
                    }
                }
            };
            // The subclass's simple name becomes the background thread's name.
            Object[] v = new Object[2];
            v[0] = getClass().getSimpleName();
            v[1] = context;
            mainHandler.sendMessage(mainHandler.obtainMessage(EVENT_INIT, v));
        } //init

        /**
         * For each changed entry of a standard field, rewrites that field's whole serialized list
         * from the shared cache under the critical section; customization and dialog entries are
         * not saved. All writes go through one editor, applied once and asynchronously.
         */
        private void handleCacheWriteback(String logTagPostfix, Object obj) {
            if (obj == null) {
            } else {
                SharedPreferences.Editor sbpref = null;
                @SuppressWarnings("unchecked")
                LinkedList<CachedSetting> allValues = (LinkedList<CachedSetting>) obj;
                Iterator<CachedSetting> itrStatus = allValues.iterator();
                while (itrStatus.hasNext()) {
                    CachedSetting statusValue = itrStatus.next();
                    boolean updateCacheField = false;
                    if (statusValue == null) {
                    } else {
                        if (TextUtils.equals(statusValue.field, HTC_SETTING_TYPE_MOBILE_DATA)) {
                            updateCacheField = true;
                        } else if (TextUtils.equals(statusValue.field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
                            updateCacheField = true;
                        } else if (TextUtils.equals(statusValue.field, HTC_SETTING_TYPE_DATA_ROAMING)) {
                            updateCacheField = true;
                        } else if (TextUtils.equals(statusValue.field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
                            updateCacheField = true;
                        } else if (TextUtils.equals(statusValue.field, HTC_SETTING_TYPE_DATA_PATH)) {
                            updateCacheField = true;
                        }
                    }
                    if (updateCacheField && sbpref == null) {
                        SharedPreferences pref = CachedSetting.getCachedPreferences(this.context, SHARED_PREFERENCE_FILE, LOG_TAG, " Fail to update current status");
                        if (pref != null) {
                            sbpref = pref.edit();
                        }
                    }
                    if (updateCacheField && sbpref != null) {
                        synchronized (this.threadConfig.criticalSection) {
                            sbpref.putString(statusValue.field, CachedSetting.saveCachedStatus(this.threadConfig.cache, statusValue.field));
                        }
                    }
                }
                if (sbpref != null) {
                    sbpref.apply();
                }
            }
        } //handleCacheWriteback

        /**
         * Reads the preview from SharedPreferences rather than from the background cache, so the
         * static toggles work without a running handler. It returns null when nothing is cached
         * for field and slotNphone, or when the cached value is not of clsOfSetting.
         */
        private static Object findCachedStatus(Context context, String field, Selection slotNphone, Class<?> clsOfSetting, String postfixLogTag) {
            String errMessage = null;
            StringBuilder errBuilder = new StringBuilder();
            if (postfixLogTag != null) {
                errBuilder.append(postfixLogTag);
            }
            errBuilder.append("Fail to load previous status");
            errMessage = errBuilder.toString();
            SharedPreferences shpref = CachedSetting.getCachedPreferences(context, SHARED_PREFERENCE_FILE, LOG_TAG, errMessage);
            LinkedList<CachedSetting> cacheLine = CachedSetting.loadCachedStatus(shpref, field, clsOfSetting, postfixLogTag);
            CachedSetting config = new CachedSetting();
            config.field = field;
            config.slotNphone = slotNphone;
            config.clsOfSetting = clsOfSetting;
            Object previewInformation = CachedSetting.readCachedStatus(cacheLine, config);
            return previewInformation;
        }

        /**
         * Logs a Setting or DataRoamingSetting in its character form and a Menu as "[title]
         * <summary>"; a null preview logs nothing.
         */
        private static void logTogglePreview(String field, Parcelable preview) {
            if (preview != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("preview ");
                builder.append(field);
                CharArrayWriter writer = new CharArrayWriter();
                if (preview instanceof Setting) {
                    builder.append(": ");
                    Setting.fillIntoWriter(writer, (Setting) preview);
                    builder.append(writer.toString());
                } else if (preview instanceof DataRoamingSetting) {
                    builder.append(": ");
                    DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) preview);
                    builder.append(writer.toString());
                } else if (preview instanceof Menu) {
                    builder.append(": ");
                    ((Menu) preview).logToStringBuilder(builder);
                }
                Log.d(LOG_TAG, builder.toString());
            }
        }

        /**
         * Makes objectClass the target only when it is a WidgetHelper subclass; otherwise the
         * intent goes out as built, limited to this package. A null ComponentName from
         * startService becomes ClassNotFoundException, and errors are returned rather than thrown.
         */
        private static Throwable activeService(Context context, Class<?> objectClass, Intent intent) {
            Throwable exError = null;
            ComponentName ret = null;
            if (objectClass == null || !WidgetHelper.class.isAssignableFrom(objectClass)) {
            } else {
                // Sets an explicit component so that the given subclass receives the intent.
                intent.setClassName(context, objectClass.getName());
            }
            try {
                ret = context.startService(intent);
            } catch (Throwable ex) {
                exError = ex;
            }
            if (ret != null || exError != null) {
            } else {
                exError = new ClassNotFoundException("No service existed");
            }
            return exError;
        } //activeService
    } //class WidgetHelper

    /**
     * Handler front end for in-process use, running on the looper of the thread that constructs
     * it. It owns a background HandlerThread created on demand and forwards requests and
     * NOTIFY_INTENT broadcasts to it. The cache is kept in memory only. It counts pending
     * requests, so after onPause or destroy the thread shuts down once the last reply arrives.
     */
    public static class NonWidgetHelper extends Handler {
        private static final int EVENT_INIT = 1;
        private static final int EVENT_NEW_INTENT = 2;
        private static final int EVENT_END_INTENT = 3;
        private static final int EVENT_RX_BROADCAST_INTENT = 4;
        private static final int EVENT_FORCE_UPDATE = 5;
        private static final int EVENT_ON_RESUME = 6;
        private static final int EVENT_ON_PAUSE = 7;
        private static final int EVENT_ON_DESTROY = 8;
        private Context context;
        private String privilege;
        private Selection slotNphone;
        private ThreadCallback threadCallback;
        private Handler threadHandler;
        private HandlerThread thread;
        private ThreadConfiguration threadConfig;
        private int receivedIntents;
        private boolean stopReceiveIntents;
        private BroadcastReceiver intentReceiver;
        private boolean beenDestroyed;

        /**
         * The helper's own selection filters broadcasts and applies to every request except
         * setDataPath. EVENT_INIT is posted, so setup runs on this handler's thread. A null
         * callback leaves no background handler, and notifyThread then swallows the failed sends.
         */
        public NonWidgetHelper(Context context, String privilege, Selection slotNphone, ThreadCallback callback) {
            this.context = context;
            this.privilege = privilege;
            this.slotNphone = slotNphone;
            this.threadCallback = callback;
            sendEmptyMessage(EVENT_INIT);
        }

        /**
         * Queues a mobile data write; a null prefer asks the background handler to toggle its
         * cached value. Calls after destroy are ignored.
         */
        public void setMobileData(final Setting prefer) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, prefer, this.privilege, appendLogTag(null, "a."))));
            }
        }

        public void setDataRoaming(final DataRoamingSetting prefer) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, prefer, this.privilege, appendLogTag(null, "b."))));
            }
        }

        public void setDataRoamingSound(final Setting prefer) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, prefer, this.privilege, appendLogTag(null, "c."))));
            }
        }

        /**
         * The argument is the new data path; this.slotNphone is not used.
         */
        public void setDataPath(final Selection slotNphone) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, HTC_SETTING_TYPE_DATA_PATH, slotNphone, null, appendLogTag(null, "d."))));
            }
        }

        /**
         * A null name is ignored; a null value array is still sent as a write without values.
         */
        public void setCustomization(final String customize, final String[] value) {
            if (!this.beenDestroyed && customize != null) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, customize, value, this.privilege, appendLogTag(null, "e."))));
            }
        }

        /**
         * Reads the in-memory cache under the shared lock and returns the cached array itself, not
         * a copy. It returns null before the first query completes, after destroy, or when the
         * name is not monitored. With debugging on and the helper paused, it logs that the value
         * may be stale.
         */
        public String[] getCachedCustomization(String customize) {
            String[] oReturn = null;
            if (!this.beenDestroyed && customize != null && this.threadConfig != null) {
                CachedSetting config = new CachedSetting();
                config.field = customize;
                config.slotNphone = this.slotNphone;
                config.clsOfSetting = String[].class;
                synchronized (this.threadConfig.criticalSection) {
                    oReturn = (String[]) CachedSetting.readCachedStatus(this.threadConfig.cache, config);
                }
                if (!runtimeDebugOn() || !this.stopReceiveIntents) {
                } else {
                    StringBuilder builder = new StringBuilder();
                    logAddVersion(builder, "[", "] cached ");
                    if (oReturn != null) {
                        builder.append(oReturn.length);
                        builder.append('*');
                    }
                    builder.append("results for ");
                    builder.append(customize);
                    builder.append(" not up-to-date");
                    Log.d(LOG_TAG, builder.toString());
                }
            }
            return oReturn;
        } //getCachedCustomization

        /**
         * Handled together with EVENT_ON_RESUME: a forced query is sent only when a new thread had
         * to be created; with a running thread it only re-enables broadcast handling.
         */
        public void forceCallbackUpdate() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_FORCE_UPDATE);
            }
        }

        public void onResume() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_ON_RESUME);
            }
        }

        public void onPause() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_ON_PAUSE);
            }
        }

        /**
         * Only the first call posts EVENT_ON_DESTROY. Afterwards every public request is ignored,
         * while work already queued still finishes.
         */
        public void destroy() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_ON_DESTROY);
                this.beenDestroyed = true;
            }
        }

        public void handleMessage(Message msg) {
            Throwable exError = null;
            StringBuilder builder = null;
            Object[] v = null;
            switch (msg.what) {
                // matchSelection makes the background handler ignore broadcasts for other
                // selections when the helper has one. The first request is a forced query, so the
                // callback receives every monitored field once.
                case EVENT_INIT:
                    this.threadConfig = new ThreadConfiguration();
                    this.threadConfig.matchSelection = (this.slotNphone != null);
                    this.threadConfig.slotNphone = this.slotNphone;
                    this.threadConfig.context = this.context;
                    this.threadConfig.callback = this.threadCallback;
                    createThread(this.threadConfig);
                    this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, createForceQueryIntentForBackgroundHandler(this.context, this.threadCallback, this.slotNphone, null), appendLogTag(null, "f."));
                    break;
                // Recreates the thread if a pause shut it down.
                case EVENT_NEW_INTENT:
                    createThread(this.threadConfig);
                    String messageLogTag = null;
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        messageLogTag = ((Intent) msg.obj).getStringExtra(HTC_NOTIFY_LOG_TAG);
                    }
                    this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, msg.obj, messageLogTag);
                    break;
                // Reply from the background handler. Its list of changed values is not needed
                // here, because the callbacks already ran on that thread.
                case EVENT_END_INTENT:
                    this.receivedIntents--;
                    if (this.stopReceiveIntents && this.receivedIntents <= 0) {
                        finishThread();
                    }
                    break;
                // Broadcasts reach here from the receiver on the background thread and are dropped
                // while paused.
                case EVENT_RX_BROADCAST_INTENT:
                    if (!this.stopReceiveIntents) {
                        String logTag = appendLogTag(null, "g.");
                        Intent intent = null;
                        if (msg.obj != null && msg.obj instanceof Intent) {
                            intent = (Intent) msg.obj;
                        }
                        this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, intent, logTag);
                    }
                    break;
                case EVENT_FORCE_UPDATE:
                case EVENT_ON_RESUME:
                    // Clears the pause flag; when createThread had to start a thread, it queues a
                    // forced query to refill that thread's empty cache.
                    this.stopReceiveIntents = false;
                    if (createThread(this.threadConfig)) {
                        String logTag = appendLogTag(null, (msg.what == EVENT_FORCE_UPDATE ? "h." : "i."));
                        this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, createForceQueryIntentForBackgroundHandler(this.context, this.threadCallback, this.slotNphone, null), logTag);
                    }
                    break;
                // Shuts down at once when idle; otherwise the END reply that brings the count to
                // zero calls finishThread.
                case EVENT_ON_PAUSE:
                case EVENT_ON_DESTROY:
                    this.stopReceiveIntents = true;
                    if (this.receivedIntents <= 0) {
                        finishThread();
                    }
                    break;
            }
            if (builder != null) {
                Log.d(LOG_TAG, builder.toString(), exError);
            }
        } //handleMessage

        /**
         * Like WidgetHelper's tag but with VERSION_2 first, e.g. "[<version>.345.a.] ".
         */
        private String appendLogTag(StringBuilder builder, String postfixLogTag) {
            StringBuilder segmentBuilder = new StringBuilder();
            segmentBuilder.append('[');
            segmentBuilder.append(VERSION_2);
            segmentBuilder.append('.');
            segmentBuilder.append(Integer.toHexString(System.identityHashCode(this) & 0xFFF));
            segmentBuilder.append('.');
            if (postfixLogTag != null) {
                segmentBuilder.append(postfixLogTag);
            }
            segmentBuilder.append(']');
            segmentBuilder.append(' ');
            if (builder != null) {
                builder.append(segmentBuilder.toString());
            }
            return segmentBuilder.toString();
        }

        /**
         * Returns true only when it started a new thread. The receiver is registered with
         * threadHandler as scheduler, so onReceive runs on the background thread and re-posts to
         * this handler. A registration failure is ignored, and only broadcast updates are lost.
         */
        private boolean createThread(ThreadConfiguration threadConfig) {
            boolean isFresh = false;
            if (this.thread == null) {
                this.thread = new HandlerThread(this.getClass().getSimpleName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
                this.thread.start();
                this.threadHandler = createBackgroundHandler(threadConfig, this.context, this.thread.getLooper(), null, this.threadCallback, true, this.slotNphone, null);
                this.intentReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        sendMessage(obtainMessage(EVENT_RX_BROADCAST_INTENT, intent));
                    }
                };
                try {
                    this.context.registerReceiver(this.intentReceiver, new IntentFilter(NOTIFY_INTENT), INTENT_PERMISSION, this.threadHandler);
                } catch (Throwable ex) {
                }
                isFresh = true;
            }
            return isFresh;
        }

        /**
         * Returns the pending count plus one when the send succeeded, unchanged otherwise; callers
         * store the result. The array has the same layout as WidgetHelper's, with this handler as
         * the reply target.
         */
        private int notifyThread(int msgWhat, int msgArg1, int msgArg2, Object msgObj, String postfixLogTag) {
            int msgReceive = this.receivedIntents;
            Object[] v = new Object[4];
            v[0] = msgObj;
            v[1] = this;
            v[2] = EVENT_END_INTENT;
            v[3] = postfixLogTag;
            try {
                this.threadHandler.sendMessage(this.threadHandler.obtainMessage(msgWhat, msgArg1, msgArg2, v));
                msgReceive++;
            } catch (Throwable ex) {
            }
            return msgReceive;
        }

        /**
         * Unregisters the receiver and quits the thread. threadConfig is kept, and the next
         * createThread builds a new background handler whose first message starts with an empty
         * cache.
         */
        private void finishThread() {
            if (this.thread != null) {
                try {
                    this.context.unregisterReceiver(this.intentReceiver);
                } catch (Throwable ex) {
                }
                this.intentReceiver = null;
                this.threadHandler = null;
                destroyThread(this.thread);
                this.thread = null;
            }
        } //finishThread
    } //class NonWidgetHelper

    private static int getAndroidApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    private static boolean runtimeDebugOn() {
        return HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    }

    private static Uri.Builder getHtcMobileNetwork(Context context) throws Throwable {
        Uri.Builder oReturn = null;
        Throwable exErrorExist = null;
        Throwable exErrorSign = null;
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            exErrorExist = new UnsupportedOperationException(logExceptionPrefix("access pm"));
        } else {
            ProviderInfo prodr = pm.resolveContentProvider(HTC_PROVIDER, 0);
            if (prodr == null) {
                exErrorExist = new UnsupportedOperationException(logExceptionPrefix("access HTC cp"));
            } else if (!prodr.enabled || !prodr.exported) {
                exErrorExist = new UnsupportedOperationException(logExceptionPrefix("HTC cp" + (!prodr.enabled ? " disabled" : "") + (!prodr.exported ? " hide" : "")));
            } else {
                // the provider must be signed like the system telephony package
                String pkgHtcTelephonyProvider = (getAndroidApiLevel() < Build.VERSION_CODES.LOLLIPOP ? "com.android.phone" : "com.htc.sense.hsp");
                int sign = pm.checkSignatures(prodr.packageName, pkgHtcTelephonyProvider);
                // Any result other than SIGNATURE_MATCH, such as one for a missing package, fails
                // the check.
                String signPkg = (sign == PackageManager.SIGNATURE_MATCH) ? pkgHtcTelephonyProvider : null;
                if (signPkg == null) {
                    exErrorSign = new UnsupportedOperationException(logExceptionPrefix("HTC pkg sign " + sign));
                }
                oReturn = new Uri.Builder();
                oReturn.scheme(ContentResolver.SCHEME_CONTENT);
                oReturn.authority(HTC_PROVIDER);
            }
        }

        if (exErrorExist != null) {
            throw exErrorExist;
        }
        if (exErrorSign != null) {
            throw exErrorSign;
        }
        return oReturn;
    } //getHtcMobileNetwork

    /**
     * Acquires an unstable client, so a death of the provider process shows up as
     * DeadObjectException on calls, which the callers retry. The caller must release the client.
     */
    private static ContentProviderClient getContentProviderClient(Context context, Uri uri, String exDescription) throws Throwable {
        ContentProviderClient oReturn = null;
        Throwable exError = null;
        ContentResolver cr = null;
        try {
            cr = context.getContentResolver();
            if (cr != null) {
                oReturn = cr.acquireUnstableContentProviderClient(uri);
                if (oReturn == null) {
                    exError = new UnsupportedOperationException(logExceptionPrefix(exDescription + " alloc ucpc"));
                }
            } else {
                if (exError == null) {
                    exError = new UnsupportedOperationException(logExceptionPrefix(exDescription + " access cr"));
                }
            }
        } catch (Throwable ex) {
            exError = ex;
        }
        if (exError != null) {
            throw exError;
        }
        return oReturn;
    } //getContentProviderClient

    /**
     * Current user id from the hidden UserHandle.myUserId, or null when reflection fails; null
     * leaves the user column out of writes and queries.
     */
    private static Long getUserID() {
        Long ret = null;
        try {
            Class<?> claUser = Class.forName("android.os.UserHandle");
            Method mthUid = claUser.getDeclaredMethod("myUserId");
            mthUid.setAccessible(true);
            int uid = ((Integer) mthUid.invoke(null)).intValue();
            ret = Long.valueOf(uid);
        } catch (Throwable ex) {
        }
        return ret;
    } //getUserID

    /**
     * True only when this class is compiled into HTC_FRAMEWORK_PKG; setValue and
     * getValueAsGivenClass then talk to the provider themselves instead of forwarding by
     * reflection.
     */
    private static boolean isFrameworkSourceCode() {
        boolean ret = false;
        try {
            Package packFramework = MobileNetwork.class.getPackage();
            if (packFramework != null) {
                ret = TextUtils.equals(packFramework.getName(), HTC_FRAMEWORK_PKG);
            }
        } catch (Throwable ex) {
        }
        return ret;
    } //isFrameworkSourceCode

    private static String getFrameworkClassName() {
        StringBuilder builder = new StringBuilder();
        builder.append(HTC_FRAMEWORK_PKG);
        builder.append(".MobileNetwork");
        return builder.toString();
    } //getFrameworkClassName

    /**
     * Returns the cause of an InvocationTargetException, falling back to getTargetException and
     * then to the wrapper itself; any other Throwable, or null, is returned unchanged.
     */
    private static Throwable getThrowableBeforeInvoke(Throwable ex) {
        Throwable exErrorLast = ex;
        if (exErrorLast != null && exErrorLast instanceof InvocationTargetException) {
            exErrorLast = ((InvocationTargetException) exErrorLast).getCause();

            if (exErrorLast == null) {
                InvocationTargetException exTarget = (InvocationTargetException) ex;
                exErrorLast = exTarget.getTargetException();
            }
            if (exErrorLast == null) {
                exErrorLast = ex;
            }
        }
        return exErrorLast;
    } //getThrowableBeforeInvoke

    /**
     * Broadcasts NOTIFY_INTENT only when the provider cannot be resolved; otherwise it returns
     * null at once. It tries the hidden sendBroadcastAsUser for all users on API 17+, then plain
     * sendBroadcast, both requiring INTENT_PERMISSION. It returns the last error, which callers
     * ignore.
     */
    private static Throwable shepUiNotify(Context context) {
        Throwable exErrorNotsp = null;

        /* Prepare */
        Uri.Builder htcInterface = null;
        try {
            htcInterface = getHtcMobileNetwork(context);
        } catch (Throwable ex) {
        }

        if (htcInterface == null) {
            /* Notify intent when the HTC content provider is not available */
            Intent intent = new Intent(NOTIFY_INTENT);
            // The (String) null cast picks the String overload. Only the key's presence matters:
            // it makes the background handler re-check each standard field with an empty
            // selection.
            intent.putExtra(HTC_SETTING_TYPE_MOBILE_DATA, (String) null);
            intent.putExtra(HTC_SETTING_TYPE_MOBILE_DATA_MENU, (String) null);
            intent.putExtra(HTC_SETTING_TYPE_DATA_ROAMING, (String) null);
            intent.putExtra(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, (String) null);
            intent.putExtra(HTC_SETTING_TYPE_DATA_PATH, (String) null);

            boolean isRetry = true;
            int curVn = getAndroidApiLevel();

            /* Solution-A: Context.sendBroadcastAsUser(UserHandle.ALL) for Android API 17++ */
            if (isRetry && curVn >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                exErrorNotsp = null;
                try {
                    Class<?> claUser = Class.forName("android.os.UserHandle");
                    Field fldAll = claUser.getDeclaredField("ALL");
                    fldAll.setAccessible(true);
                    Object vAll = fldAll.get(null);

                    Class<?> claCtx = Class.forName("android.content.Context");
                    Method mthSend = claCtx.getDeclaredMethod("sendBroadcastAsUser", Intent.class, claUser, String.class);
                    mthSend.setAccessible(true);
                    mthSend.invoke(context, intent, vAll, INTENT_PERMISSION);
                    isRetry = false;
                } catch (Throwable ex) {
                    exErrorNotsp = getThrowableBeforeInvoke(ex);
                }
            }

            /* Solution-B: Context.sendBroadcast() */
            if (isRetry) {
                try {
                    context.sendBroadcast(intent, INTENT_PERMISSION);
                    exErrorNotsp = null;
                    isRetry = false;
                } catch (Throwable ex) {
                    exErrorNotsp = ex;
                }
            }
        }
        return exErrorNotsp;
    } //shepUiNotify

    /* Interface from applications to HTC framework */
    /**
     * @param context
     * @param slotNphone Specific user selection like slot, phone type or combination
     * @param settingType Requested field
     * @param value Value written to the requested field
     * @param privilege Privilege of the write operation
     * @return null if setting successful, otherwise throwable may illustrate what happened
     */
    public static Throwable setValue(final Context context, final Selection slotNphone, String settingType, Object[] value, String privilege) {
        Throwable exErrorCp = null;
        // Bad arguments are returned as an IllegalArgumentException, like any other failure, not
        // thrown.
        if (context == null || TextUtils.isEmpty(settingType)) {
            exErrorCp = new IllegalArgumentException(logExceptionPrefix("set invalid value to HTC"));
        } else {
            boolean isRetry = true;
            boolean isFocusFw = isFrameworkSourceCode();
            StringBuilder builder = null;
            // Outside the framework package the call is forwarded to the framework class's
            // setValue, and its returned Throwable, or the reflection failure, becomes the result;
            // the provider is not used from here.
            if (!isFocusFw) {
                builder = new StringBuilder();
                logAddVersion(builder, "[", "] Update ");
                builder.append(settingType);
                if (value != null) {
                    builder.append(" by ");
                    if (value.length > 0) {
                        builder.append(value[0]);
                        builder.append(" ... ");
                    }
                    builder.append('*');
                    builder.append(value.length);
                }

                // redirect to the framework implementation of this class
                if (isRetry) {
                    isRetry = false;
                    try {
                        String fwMobileNetwork = getFrameworkClassName();
                        Class<?> claImpl = Class.forName(fwMobileNetwork);
                        Class<?> claSel = Class.forName(fwMobileNetwork + "$Selection");

                        Object fVar = null;
                        if (slotNphone != null) {
                            // The Selection crosses the class boundary through its Object[] form
                            // and the framework Selection(Object) constructor.
                            Constructor<?> cnstrSel = claSel.getConstructor(new Class[]{Object.class});
                            fVar = cnstrSel.newInstance(new Object[]{objectToFramework(slotNphone)});
                        }

                        Object[] vVal = null;
                        if (value != null) {
                            // String and Long arrays are platform types and pass unchanged;
                            // Selection and Setting arrays are rebuilt element by element as
                            // framework objects.
                            if (!(value instanceof Selection[]) && !(value instanceof Setting[])) {
                                vVal = value;
                            } else {
                                StringBuilder sbFwMobileNetworkSetting = new StringBuilder();
                                sbFwMobileNetworkSetting.append(fwMobileNetwork);
                                boolean isClassSetting = true;
                                if (value instanceof Selection[]) {
                                    sbFwMobileNetworkSetting.append("$Selection");
                                    isClassSetting = false;
                                }
                                if (isClassSetting) {
                                    sbFwMobileNetworkSetting.append("$Setting");
                                }
                                Class<?> claVal = Class.forName(sbFwMobileNetworkSetting.toString());
                                // Array.newInstance gives the array the framework element class,
                                // so the reflective call receives an array of that class.
                                vVal = (Object[]) Array.newInstance(claVal, value.length);
                                for (int i = 0; i < value.length; i++) {
                                    Constructor<?> cnstrVal = claVal.getConstructor(new Class[]{Object.class});
                                    vVal[i] = cnstrVal.newInstance(new Object[]{objectToFramework(value[i])});
                                }
                            }
                        }

                        Method mthSet = claImpl.getDeclaredMethod("setValue", new Class[]{Context.class, claSel, String.class, Object[].class, String.class});
                        mthSet.setAccessible(true);
                        exErrorCp = (Throwable) mthSet.invoke(null, context, fVar, settingType, vVal, privilege);
                    } catch (Throwable ex) {
                        exErrorCp = getThrowableBeforeInvoke(ex);
                    }
                }
            }

            if (isFocusFw) {
                Uri htcUri = null;
                try {
                    Uri.Builder htcInterface = getHtcMobileNetwork(context);
                    if (htcInterface != null) {
                        htcUri = htcInterface.build();
                    }
                } catch (Throwable ex) {
                    if (exErrorCp == null) {
                        exErrorCp = ex;
                    }
                }

                Throwable exErrorHtc = null;
                ContentProviderClient client = null;
                // A write without privilege gets up to two attempts, one with privilege up to
                // four.
                int totalRetry = (privilege == null ? 1 : HTC_CP_UPDATE_RETRY_DELAY_MS.length);
                Uri.Builder htcInterface = null;
                ContentValues values = null;
                ContentValues[] valuesArry = null;
                for (int indexRetry = 0; indexRetry <= totalRetry; indexRetry++) {
                    // Each attempt starts from the provider lookup error, so an unresolvable
                    // provider is reported on every round.
                    exErrorHtc = exErrorCp;
                    htcInterface = null;
                    client = null;
                    if (htcUri != null) {
                        try {
                            client = getContentProviderClient(context, htcUri, "set");
                        } catch (Throwable ex) {
                            if (exErrorHtc == null) {
                                exErrorHtc = ex;
                            }
                        }

                        htcInterface = new Uri.Builder();
                        htcInterface.scheme(htcUri.getScheme());
                        htcInterface.authority(htcUri.getAuthority());
                        htcInterface.appendPath(settingType);
                    }

                    if (builder == null) {
                        builder = new StringBuilder();
                        logAddVersion(builder, "[", "] FwUpdate");
                    }
                    // The first attempt logs the URI; later attempts add " .2", " .3" and so on.
                    if (indexRetry <= 0) {
                        builder.append(": ");
                        if (htcInterface != null) {
                            builder.append(htcInterface.build());
                        } else {
                            builder.append((String) null);
                        }
                    } else {
                        int currentCycleRound = indexRetry + 1;
                        builder.append(" .");
                        builder.append(currentCycleRound);
                    }

                    if (client != null) {
                        /* Prepare */
                        values = new ContentValues();
                        valuesArry = null;
                        boolean notBuildUri = false;
                        Long userId = getUserID();

                        try {
                            // Selection columns and the user id identify the row; for a Selection
                            // array value, element 0 then overrides slot and phoneType.
                            if (slotNphone != null) {
                                if (slotNphone.slot != null) {
                                    values.put(HTC_SETTING_SLOT, slotNphone.slot);
                                }
                                if (slotNphone.phoneType != null) {
                                    values.put(HTC_SETTING_PHONE_TYPE, slotNphone.phoneType);
                                }
                            }
                            if (userId != null) {
                                values.put(HTC_SETTING_USER, userId);
                            }

                            if (value != null) {
                                // Data path: only the first Selection is written, through update,
                                // since valuesArry stays null.
                                if (value instanceof Selection[]) {
                                    if (value.length > 0) {
                                        Selection element = ((Selection[]) value)[0];
                                        if (element != null) {
                                            if (builder != null && indexRetry <= 0) {
                                                builder.append(" into [");
                                                if (element.slot != null) {
                                                    builder.append(element.slot);
                                                } else {
                                                    builder.append('-');
                                                }
                                                builder.append(':');
                                                if (element.phoneType != null) {
                                                    builder.append(element.phoneType);
                                                } else {
                                                    builder.append('-');
                                                }
                                                builder.append(']');
                                            }
                                            if (element.slot != null) {
                                                values.put(HTC_SETTING_SLOT, element.slot);
                                            }
                                            if (element.phoneType != null) {
                                                values.put(HTC_SETTING_PHONE_TYPE, element.phoneType);
                                            }
                                        }
                                    }
                                } else if (value instanceof Setting[]) {
                                    // Each column gets one character per array element, with null
                                    // elements as '-', so positions stay aligned. Example: generic
                                    // {true,null,false}, national null, area {false,null,null}
                                    // give value "1-0", uiGrayOut "---" and uiHide "0--".
                                    if (value.length > 0) {
                                        StringBuilder valueBuilder = new StringBuilder();
                                        StringBuilder grayoutBuilder = new StringBuilder();
                                        StringBuilder hideBuilder = new StringBuilder();
                                        for (Setting element: (Setting[]) value) {
                                            if (element != null) {
                                                valueBuilder.append(convertBooleanToChar(element.value));
                                                grayoutBuilder.append(convertBooleanToChar(element.grayOut));
                                                hideBuilder.append(convertBooleanToChar(element.hide));
                                            } else { //keep element match to array
                                                valueBuilder.append(convertBooleanToChar(null));
                                                grayoutBuilder.append(convertBooleanToChar(null));
                                                hideBuilder.append(convertBooleanToChar(null));
                                            }
                                        }
                                        if (builder != null && indexRetry <= 0) {
                                            builder.append(" into [");
                                            builder.append(valueBuilder.toString());
                                            builder.append(grayoutBuilder.toString());
                                            builder.append(hideBuilder.toString());
                                            builder.append(']');
                                        }
                                        values.put(HTC_SETTING_VALUE, valueBuilder.toString());
                                        values.put(HTC_SETTING_UI_GRAYOUT, grayoutBuilder.toString());
                                        values.put(HTC_SETTING_UI_HIDE, hideBuilder.toString());
                                    } else {
                                        if (builder != null && indexRetry <= 0) {
                                            builder.append(" into [---]");
                                        }
                                        // An empty Setting array writes NULL into all three
                                        // columns.
                                        values.putNull(HTC_SETTING_VALUE);
                                        values.putNull(HTC_SETTING_UI_GRAYOUT);
                                        values.putNull(HTC_SETTING_UI_HIDE);
                                    }
                                } else if (value instanceof String[]) {
                                    // String arrays go through bulkInsert. Row 0 is values with
                                    // the first element plus the selection and user columns; each
                                    // further element gets a row holding only its value. E.g.
                                    // {"a","b"} with slot 1 gives [{slot 1, value a}, {value b}].
                                    if (value.length > 0) {
                                        values.put(HTC_SETTING_VALUE, ((String[]) value)[0]);
                                        if (builder != null && indexRetry <= 0) {
                                            builder.append(" into S[");
                                            builder.append(((String[]) value)[0]);
                                            builder.append(']');
                                            if (value.length > 1) {
                                                builder.append('*');
                                                builder.append(value.length);
                                            }
                                        }
                                    } else {
                                        if (builder != null && indexRetry <= 0) {
                                            builder.append(" into S*0");
                                        }
                                    }

                                    // With nothing put at all, as for an empty array with no
                                    // selection or user, an empty row array is sent.
                                    if (values.size() <= 0) {
                                        valuesArry = new ContentValues[0];
                                    } else {
                                        valuesArry = new ContentValues[Math.max(1, value.length)];
                                        // values is row 0 itself, so the privilege added below
                                        // also reaches bulkInsert.
                                        valuesArry[0] = values;
                                        for (int idxArray = 1; idxArray < value.length; idxArray++) {
                                            valuesArry[idxArray] = new ContentValues();
                                            valuesArry[idxArray].put(HTC_SETTING_VALUE, ((String[]) value)[idxArray]);
                                        }
                                    }
                                    notBuildUri = true;
                                } else if (value instanceof Long[]) {
                                    // Long arrays follow the same row layout as String arrays.
                                    if (value.length > 0) {
                                        values.put(HTC_SETTING_VALUE, ((Long[]) value)[0]);
                                        if (builder != null && indexRetry <= 0) {
                                            builder.append(" into L[");
                                            builder.append(((Long[]) value)[0]);
                                            builder.append(']');
                                            if (value.length > 1) {
                                                builder.append('*');
                                                builder.append(value.length);
                                            }
                                        }
                                    } else {
                                        if (builder != null && indexRetry <= 0) {
                                            builder.append(" into L*0");
                                        }
                                    }

                                    if (values.size() <= 0) {
                                        valuesArry = new ContentValues[0];
                                    } else {
                                        valuesArry = new ContentValues[Math.max(1, value.length)];
                                        valuesArry[0] = values;
                                        for (int idxArray = 1; idxArray < value.length; idxArray++) {
                                            valuesArry[idxArray] = new ContentValues();
                                            valuesArry[idxArray].put(HTC_SETTING_VALUE, ((Long[]) value)[idxArray]);
                                        }
                                    }
                                    notBuildUri = true;
                                }
                            } else {
                                if (builder != null && indexRetry <= 0) {
                                    builder.append(" into null");
                                }
                                // A null value goes through bulkInsert with a null row array.
                                notBuildUri = true;
                            }

                            if (privilege != null) {
                                if (builder != null && indexRetry <= 0) {
                                    builder.append(" by[");
                                    builder.append(privilege);
                                    builder.append(']');
                                }
                                values.put(HTC_SETTING_PRIVILEGE, privilege);
                            }

                            int updated = -1;
                            // bulkInsert serves String, Long and null values; update with values
                            // serves Setting and Selection arrays and any other array type.
                            if (valuesArry != null || notBuildUri) {
                                updated = client.bulkInsert(htcInterface.build(), valuesArry);
                            } else {
                                updated = client.update(htcInterface.build(), values, null, null);
                            }
                            // No affected rows counts as failure; as it is not a retryable
                            // exception and a client existed, the loop then ends.
                            if (updated <= 0) {
                                StringBuilder exBuilder = new StringBuilder();
                                exBuilder.append("update value [");
                                exBuilder.append(settingType);
                                exBuilder.append(']');
                                if (valuesArry != null) {
                                    exBuilder.append('*');
                                    exBuilder.append(valuesArry.length);
                                }
                                exBuilder.append(" to HTC");
                                exErrorHtc = new UnsupportedOperationException(logExceptionPrefix(exBuilder.toString()));
                            }
                        } catch (Throwable ex) {
                            exErrorHtc = ex;
                        }
                        try {
                            // Released after every attempt, whether it succeeded or failed.
                            client.release(); // force free content provider resource
                        } catch (Throwable ex) {
                        }
                    } else {
                        if (exErrorHtc == null) {
                            StringBuilder exBuilder = new StringBuilder();
                            exBuilder.append("set value [");
                            exBuilder.append(settingType);
                            exBuilder.append("] to HTC");
                            exErrorHtc = new UnsupportedOperationException(logExceptionPrefix(exBuilder.toString()));
                        }
                    }

                    // retry on a dead provider or a too large transaction
                    boolean retryThisTime = false;
                    // DeadObjectException and TransactionTooLargeException always lead to a retry.
                    // A missing client does so only on later attempts, so an unreachable provider
                    // fails on the first attempt.
                    if (exErrorHtc != null) {
                        if (exErrorHtc instanceof DeadObjectException || exErrorHtc instanceof TransactionTooLargeException) {
                            retryThisTime = true;
                        } else {
                            if (client == null && indexRetry > 0) {
                                retryThisTime = true;
                            }
                        }
                    }
                    if (retryThisTime) {
                        if (builder != null && indexRetry < totalRetry) {
                            // Failures before the last attempt are logged before sleeping; the
                            // final outcome is logged once after the loop.
                            Log.d(LOG_TAG, builder.toString(), exErrorHtc);
                        }
                        try {
                            Thread.sleep(HTC_CP_UPDATE_RETRY_DELAY_MS[indexRetry]);
                        } catch (Throwable ex) {
                        }
                    } else {
                        // Ends the loop after a success or a failure that is not retried.
                        indexRetry = totalRetry + 1; // exit cycle
                    }
                }

                exErrorCp = exErrorHtc;
            }

            if (builder != null) {
                Log.d(LOG_TAG, builder.toString(), exErrorCp);
            }
        }
        return exErrorCp;
    } //setValue

    /**
     * @param context
     * @param slotNphone
     * @param settingType
     * @return values of the requested field
     * @throws Throwable Abstract throwable to caller as throwable of getValueAsGivenClass
     */
    public static Setting[] getValue(Context context, Selection slotNphone, String settingType) throws Throwable {
        return (Setting[]) getValueAsGivenClass(context, slotNphone, settingType, Setting.class);
    } //getValue

    /**
     * @param context
     * @param slotNphone
     * @param settingType
     * @return values of the requested field
     * @throws Throwable Abstract throwable to caller as throwable of getValueAsGivenClass
     */
    public static Menu[] getValueAsMenu(Context context, Selection slotNphone, String settingType) throws Throwable {
        return (Menu[]) getValueAsGivenClass(context, slotNphone, settingType, Menu.class);
    } //getValueAsMenu

    /**
     * @param context
     * @param slotNphone
     * @param settingType
     * @return values of the requested field
     * @throws Throwable Abstract throwable to caller as throwable of getValueAsGivenClass
     */
    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String settingType) throws Throwable {
        // Despite the generic name, this overload returns Selection objects.
        return getValueAsGivenClass(context, slotNphone, settingType, Selection.class);
    } //getValueAsGivenClass

    /**
     * @param context
     * @param slotNphone Specific user selection like slot, phone type or combination
     * @param settingType Requested field
     * @param objectType Class of the returned elements
     * @return values of the requested field
     * @throws Throwable
     */
    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String settingType, Class<?> objectType) throws Throwable {
        Object[] ret = null;
        Throwable exErrorCp = null;
        StringBuilder builder = null;
        boolean isFocusFw = isFrameworkSourceCode();
        // Outside the framework package the query is forwarded to the framework class. The four
        // local value classes are mapped to their framework counterparts, and returned objects are
        // converted back through each local class's Object constructor, which reads their fields
        // reflectively.
        if (!isFocusFw) {
            builder = new StringBuilder();
            logAddVersion(builder, "[", "] Query ");
            builder.append(settingType);

            // redirect to the framework implementation of this class
            try {
                String fwMobileNetwork = getFrameworkClassName();
                Class<?> claImpl = Class.forName(fwMobileNetwork);
                Class<?> claSel = Class.forName(fwMobileNetwork + "$Selection");

                Object fVar = null;
                if (slotNphone != null) {
                    Constructor<?> cnstrSel = claSel.getConstructor(new Class[] { Object.class });
                    fVar = cnstrSel.newInstance(objectToFramework(slotNphone));
                }

                Method mthGet = claImpl.getDeclaredMethod("getValueAsGivenClass", Context.class, claSel, String.class, Class.class);
                mthGet.setAccessible(true);
                Class<?> tarType = null;
                boolean isPlainType = true;
                if (objectType != null) {
                    if (Selection.class.isAssignableFrom(objectType)) {
                        tarType = claSel;
                        isPlainType = false;
                    } else if (DataRoamingSetting.class.isAssignableFrom(objectType)) {
                        tarType = Class.forName(fwMobileNetwork + "$DataRoamingSetting");
                        isPlainType = false;
                    } else if (Setting.class.isAssignableFrom(objectType)) {
                        tarType = Class.forName(fwMobileNetwork + "$Setting");
                        isPlainType = false;
                    } else if (Menu.class.isAssignableFrom(objectType)) {
                        tarType = Class.forName(fwMobileNetwork + "$Menu");
                        isPlainType = false;
                    } else {
                        tarType = objectType;
                    }
                }
                // Returns an array of framework objects, or of the plain type when objectType is
                // not one of the local classes.
                Object[] tarVal = (Object[]) mthGet.invoke(null, context, fVar, settingType, tarType);

                // convert the framework objects to local classes
                if (tarVal != null) {
                    Constructor<?> cnstrOb = null;
                    // isPlainType stays true when objectType is null or is not one of the four
                    // local classes, as with String or Long; the framework array is then returned
                    // as it is.
                    if (!isPlainType) {
                        cnstrOb = objectType.getConstructor(new Class[] { Object.class });
                    }
                    if (cnstrOb != null) {
                        ret = (Object[]) Array.newInstance(objectType, tarVal.length);
                        for (int i = 0; i < tarVal.length; i++) {
                            ret[i] = cnstrOb.newInstance(tarVal[i]);
                        }
                    } else {
                        ret = tarVal;
                    }
                }
            } catch (Throwable ex) {
                exErrorCp = getThrowableBeforeInvoke(ex);
            }
        }

        // Argument checks happen only on this direct path; the forwarding path hands arguments on
        // unchecked.
        if (isFocusFw) {
            if (context == null || TextUtils.isEmpty(settingType)) {
                exErrorCp = new IllegalArgumentException(logExceptionPrefix("get value from HTC"));
            } else {
                Uri htcUri = null;
                try {
                    Uri.Builder htcInterface = getHtcMobileNetwork(context);
                    if (htcInterface != null) {
                        htcUri = htcInterface.build();
                    }
                } catch (Throwable ex) {
                    if (exErrorCp == null) {
                        exErrorCp = ex;
                    }
                }

                Throwable exErrorHtc = null;
                ContentProviderClient client = null;
                // Queries allow up to four attempts whatever the privilege.
                int totalRetry = HTC_CP_QUERY_RETRY_DELAY_MS.length;
                Uri.Builder htcInterface = null;
                for (int indexRetry = 0; indexRetry <= totalRetry; indexRetry++) {
                    exErrorHtc = exErrorCp;
                    htcInterface = null;
                    client = null;
                    if (htcUri != null) {
                        try {
                            client = getContentProviderClient(context, htcUri, "get");
                        } catch (Throwable ex) {
                            if (exErrorHtc == null) {
                                exErrorHtc = ex;
                            }
                        }

                        htcInterface = new Uri.Builder();
                        htcInterface.scheme(htcUri.getScheme());
                        htcInterface.authority(htcUri.getAuthority());
                        htcInterface.appendPath(settingType);
                    }

                    if (builder == null) {
                        builder = new StringBuilder();
                        logAddVersion(builder, "[", "] FwQuery");
                    }
                    if (indexRetry <= 0) {
                        builder.append(": ");
                        if (htcInterface != null) {
                            builder.append(htcInterface.build());
                        } else {
                            builder.append((String) null);
                        }
                    } else {
                        int currentCycleRound = indexRetry + 1;
                        builder.append(" .");
                        builder.append(currentCycleRound);
                    }

                    if (client != null) {
                        /* Prepare */
                        Cursor c = null;
                        Long userId = getUserID();

                        try {
                            StringBuilder selectBuilder = new StringBuilder();
                            int argIndex = 0;
                            // Each given key matches rows equal to it or NULL. Example: slot 1, no
                            // phone type and user 0 give "(slot = ? OR slot IS NULL) AND (user = ?
                            // OR user IS NULL)" with args {"1","0"}.
                            if (slotNphone != null && !slotNphone.isNull()) {
                                if (slotNphone.slot != null) {
                                    if (argIndex > 0) {
                                        selectBuilder.append(" AND ");
                                    }
                                    selectBuilder.append('(');
                                    selectBuilder.append(HTC_SETTING_SLOT);
                                    selectBuilder.append(" = ? OR ");
                                    selectBuilder.append(HTC_SETTING_SLOT);
                                    selectBuilder.append(" IS NULL)");
                                    argIndex++;
                                }
                                if (slotNphone.phoneType != null) {
                                    if (argIndex > 0) {
                                        selectBuilder.append(" AND ");
                                    }
                                    selectBuilder.append('(');
                                    selectBuilder.append(HTC_SETTING_PHONE_TYPE);
                                    selectBuilder.append(" = ? OR ");
                                    selectBuilder.append(HTC_SETTING_PHONE_TYPE);
                                    selectBuilder.append(" IS NULL)");
                                    argIndex++;
                                }
                            }
                            if (userId != null) {
                                if (argIndex > 0) {
                                    selectBuilder.append(" AND ");
                                }
                                selectBuilder.append('(');
                                selectBuilder.append(HTC_SETTING_USER);
                                selectBuilder.append(" = ? OR ");
                                selectBuilder.append(HTC_SETTING_USER);
                                selectBuilder.append(" IS NULL)");
                                argIndex++;
                            }
                            String select = null;
                            if (selectBuilder.length() > 0) {
                                select = selectBuilder.toString();
                            }
                            String[] selectArgs = null;
                            // Arguments are filled from the end: user last, then phoneType, with
                            // slot first, so they line up with the clauses built above.
                            if (argIndex > 0) {
                                selectArgs = new String[argIndex];
                                if (userId != null) {
                                    argIndex--;
                                    selectArgs[argIndex] = userId.toString();
                                }
                                if (slotNphone != null && !slotNphone.isNull()) {
                                    if (slotNphone.phoneType != null) {
                                        argIndex--;
                                        selectArgs[argIndex] = slotNphone.phoneType.toString();
                                    }
                                    if (slotNphone.slot != null) {
                                        argIndex--;
                                        selectArgs[argIndex] = slotNphone.slot.toString();
                                    }
                                }
                            }
                            c = client.query(htcInterface.build(), null, select, selectArgs, null);
                        } catch (Throwable ex) {
                            if (exErrorHtc == null) {
                                exErrorHtc = ex;
                            }
                        }
                        if (c != null) {
                            try {
                                int capacity = c.getCount();
                                // An empty cursor is treated as an error so that callers can fall
                                // back; capacity sets the result array's size.
                                if (capacity > 0 && c.moveToFirst()) {
                                    ret = frameworkReadCursor(c, capacity, slotNphone, settingType, objectType);
                                } else {
                                    if (exErrorHtc == null) {
                                        StringBuilder exBuilder = new StringBuilder();
                                        exBuilder.append("read value [");
                                        exBuilder.append(settingType);
                                        exBuilder.append(']');
                                        if (capacity > 0) {
                                            exBuilder.append('*');
                                            exBuilder.append(capacity);
                                        }
                                        exBuilder.append(" from HTC");
                                        exErrorHtc = new UnsupportedOperationException(logExceptionPrefix(exBuilder.toString()));
                                    }
                                }
                            } catch (Throwable ex) {
                                if (exErrorHtc == null) {
                                    exErrorHtc = ex;
                                }
                            }
                            try {
                                c.close();
                            } catch (Throwable ex) {
                            }
                        } else {
                            if (exErrorHtc == null) {
                                StringBuilder exBuilder = new StringBuilder();
                                exBuilder.append("access value [");
                                exBuilder.append(settingType);
                                exBuilder.append("] from HTC");
                                exErrorHtc = new UnsupportedOperationException(logExceptionPrefix(exBuilder.toString()));
                            }
                        }
                        try {
                            client.release(); // force free content provider resource
                        } catch (Throwable ex) {
                        }
                    } else {
                        if (exErrorHtc == null) {
                            StringBuilder exBuilder = new StringBuilder();
                            exBuilder.append("get value [");
                            exBuilder.append(settingType);
                            exBuilder.append("] from HTC");
                            exErrorHtc = new UnsupportedOperationException(logExceptionPrefix(exBuilder.toString()));
                        }
                    }

                    // retry on a dead provider or a too large transaction
                    boolean retryThisTime = false;
                    if (exErrorHtc != null) {
                        if (exErrorHtc instanceof DeadObjectException || exErrorHtc instanceof TransactionTooLargeException) {
                            retryThisTime = true;
                        } else {
                            if (client == null && indexRetry > 0) {
                                retryThisTime = true;
                            }
                        }
                    }
                    if (retryThisTime) {
                        if (builder != null && indexRetry < totalRetry) {
                            Log.d(LOG_TAG, builder.toString(), exErrorHtc);
                        }
                        try {
                            Thread.sleep(HTC_CP_QUERY_RETRY_DELAY_MS[indexRetry]);
                        } catch (Throwable ex) {
                        }
                    } else {
                        indexRetry = totalRetry + 1; // exit cycle
                    }
                }

                exErrorCp = exErrorHtc;
            }
        }

        if (exErrorCp != null) {
            throw exErrorCp;
        }
        return ret;
    } //getValueAsGivenClass

    /**
     * Turns cursor rows into an array of objectType with one element per row, for Selection,
     * Setting, Menu, String and Long; any other type returns null. Setting elements are filled
     * from whatever setting columns exist and stay null otherwise. Selection needs a slot or
     * phoneType column, Menu a title or summary column, and String and Long a value column;
     * without them every element stays null.
     */
    private static Object[] frameworkReadCursor(Cursor c, int capacity, Selection slotNphone, String settingType, Class<?> objectType) throws Throwable {
        Object[] ret = null;
        boolean isSelection = false;
        boolean isSetting = false;
        boolean isMenu = false;
        boolean isString = false;
        boolean isLong = false;
        if (objectType != null) {
            if (Selection.class.isAssignableFrom(objectType)) {
                isSelection = true;
            } else if (Setting.class.isAssignableFrom(objectType)) {
                isSetting = true;
            } else if (Menu.class.isAssignableFrom(objectType)) {
                isMenu = true;
            } else if (String.class.isAssignableFrom(objectType)) {
                isString = true;
            } else if (Long.class.isAssignableFrom(objectType)) {
                isLong = true;
            }
        }

        int idxPhoneType = -1;
        int idxSlot = -1;
        int idxValue = -1;
        int idxUiGrayOut = -1;
        int idxUiHide = -1;
        int idxTitle = -1;
        int idxSummary = -1;
        boolean hasValidPos = false;
        Selection[] aryVar = null;
        Setting[] aryVal = null;
        Menu[] aryMsg = null;
        String[] aryStr = null;
        Long[] aryLong = null;
        if (isSelection) {
            idxPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            idxSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            hasValidPos = (idxSlot >= 0 || idxPhoneType >= 0);
            aryVar = new Selection[capacity];
            ret = aryVar;
        } else if (isSetting) {
            idxPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            idxSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            idxValue = c.getColumnIndex(HTC_SETTING_VALUE);
            idxUiGrayOut = c.getColumnIndex(HTC_SETTING_UI_GRAYOUT);
            idxUiHide = c.getColumnIndex(HTC_SETTING_UI_HIDE);
            hasValidPos = true;
            aryVar = new Selection[capacity];
            aryVal = new Setting[capacity];
            ret = aryVal;
        } else if (isMenu) {
            idxPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            idxSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            idxTitle = c.getColumnIndex(HTC_SETTING_TITLE);
            idxSummary = c.getColumnIndex(HTC_SETTING_SUMMARY);
            hasValidPos = (idxTitle >= 0 || idxSummary >= 0);
            aryVar = new Selection[capacity];
            aryMsg = new Menu[capacity];
            ret = aryMsg;
        } else if (isString) {
            idxPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            idxSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            idxValue = c.getColumnIndex(HTC_SETTING_VALUE);
            hasValidPos = (idxValue >= 0);
            aryVar = new Selection[capacity];
            aryStr = new String[capacity];
            ret = aryStr;
        } else if (isLong) {
            idxPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            idxSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            idxValue = c.getColumnIndex(HTC_SETTING_VALUE);
            hasValidPos = (idxValue >= 0);
            aryVar = new Selection[capacity];
            aryLong = new Long[capacity];
            ret = aryLong;
        }

        if (hasValidPos) {
            for (int idxCursor = 0; idxCursor < capacity; idxCursor++) {
                if (aryVar != null) {
                    if (idxSlot >= 0 && !c.isNull(idxSlot)) {
                        if (aryVar[idxCursor] == null) {
                            aryVar[idxCursor] = new Selection();
                        }
                        aryVar[idxCursor].slot = c.getLong(idxSlot);
                    }
                    if (idxPhoneType >= 0 && !c.isNull(idxPhoneType)) {
                        if (aryVar[idxCursor] == null) {
                            aryVar[idxCursor] = new Selection();
                        }
                        aryVar[idxCursor].phoneType = c.getInt(idxPhoneType);
                    }
                }

                if (aryVal != null) {
                    if (idxValue >= 0 && !c.isNull(idxValue)) {
                        if (aryVal[idxCursor] == null) {
                            aryVal[idxCursor] = new Setting();
                        }
                        aryVal[idxCursor].value = c.getLong(idxValue) != 0;
                    }
                    if (idxUiGrayOut >= 0 && !c.isNull(idxUiGrayOut)) {
                        if (aryVal[idxCursor] == null) {
                            aryVal[idxCursor] = new Setting();
                        }
                        aryVal[idxCursor].grayOut = c.getLong(idxUiGrayOut) != 0;
                    }
                    if (idxUiHide >= 0 && !c.isNull(idxUiHide)) {
                        if (aryVal[idxCursor] == null) {
                            aryVal[idxCursor] = new Setting();
                        }
                        aryVal[idxCursor].hide = c.getLong(idxUiHide) != 0;
                    }
                }

                if (aryMsg != null) {
                    if (idxTitle >= 0 && !c.isNull(idxTitle)) {
                        if (aryMsg[idxCursor] == null) {
                            aryMsg[idxCursor] = new Menu();
                        }
                        aryMsg[idxCursor].title = c.getString(idxTitle);
                    }
                    if (idxSummary >= 0 && !c.isNull(idxSummary)) {
                        if (aryMsg[idxCursor] == null) {
                            aryMsg[idxCursor] = new Menu();
                        }
                        aryMsg[idxCursor].summary = c.getString(idxSummary);
                    }
                }

                if (aryStr != null && idxValue >= 0 && !c.isNull(idxValue)) {
                    aryStr[idxCursor] = c.getString(idxValue);
                }
                if (aryLong != null && idxValue >= 0 && !c.isNull(idxValue)) {
                    aryLong[idxCursor] = c.getLong(idxValue);
                }
                // Leaving the loop when moveToNext fails keeps the reads off an invalid row;
                // elements not reached stay null.
                if (!c.moveToNext()) {
                    idxCursor = capacity; // exit cycle
                }
            }
        }
        return ret;
    } //frameworkReadCursor

    /**
     * Replaces local value objects with their Object[] forms for framework constructors; any other
     * object passes unchanged.
     */
    private static Object objectToFramework(Object obj) throws Throwable {
        Object ret = obj;
        if (obj != null) {
            if (obj instanceof Selection) {
                ret = ((Selection) obj).convertToObject();
            } else if (obj instanceof Setting) {
                ret = ((Setting) obj).convertToObject();
            } else if (obj instanceof Menu) {
                ret = ((Menu) obj).convertToObject();
            } else if (obj instanceof DataRoamingSetting) {
                ret = ((DataRoamingSetting) obj).convertToObject();
            }
        }
        return ret;
    } //objectToFramework

    /**
     * Reads a field declared on obj's own class, not an inherited one, even if private. It throws
     * when the field is absent, and NullPointerException for a null obj.
     */
    private static Object getFieldFromObject(Object obj, String fieldName) throws Throwable {
        Class<?> clsTarget = obj.getClass();
        Field field = clsTarget.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    } //getFieldFromObject

    /**
     * Writes DATA_ROAMING to Settings.Global by reflection on API 17+, otherwise to
     * Settings.Secure; exErrorCurrent is only attached to the log line.
     */
    private static void setDataRoamingInSettings(Context context, int value, Throwable exErrorCurrent) throws Throwable {
        int curVn = getAndroidApiLevel();
        String classDrDb = (curVn >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "Global" : "Secure");

        StringBuilder sb = new StringBuilder();
        sb.append("] Settings.");
        sb.append(classDrDb);
        sb.append(".putInt(Settings.");
        sb.append(classDrDb);
        sb.append(".DATA_ROAMING): ");
        sb.append(value);
        Log.d(LOG_TAG, logAddVersion(null, "[", sb.toString()), exErrorCurrent);

        if (curVn >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Class<?> claGlobal = Class.forName("android.provider.Settings$Global");
            Method mthPut = claGlobal.getMethod("putInt", ContentResolver.class, String.class, int.class);
            Field fldRoaming = claGlobal.getField("DATA_ROAMING");
            mthPut.invoke(null, context.getContentResolver(), (String) fldRoaming.get(null), value);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, value);
        }
    } //setDataRoamingInSettings

    /**
     * Reads DATA_ROAMING the same way. getInt without a default throws SettingNotFoundException
     * when the value is unset; on the reflective path it arrives wrapped in
     * InvocationTargetException, which the callers unwrap.
     */
    private static int getDataRoamingInSettings(Context context, Throwable exErrorCurrent) throws Throwable {
        int ret = 0;
        int curVn = getAndroidApiLevel();
        String classDrDb = (curVn >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "Global" : "Secure");

        StringBuilder sb = new StringBuilder();
        sb.append("] Settings.");
        sb.append(classDrDb);
        sb.append(".getInt(Settings.");
        sb.append(classDrDb);
        sb.append(".DATA_ROAMING)");
        Log.d(LOG_TAG, logAddVersion(null, "[", sb.toString()), exErrorCurrent);

        if (curVn >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Class<?> claGlobal = Class.forName("android.provider.Settings$Global");
            Method mthGet = claGlobal.getMethod("getInt", ContentResolver.class, String.class);
            Field fldRoaming = claGlobal.getField("DATA_ROAMING");
            ret = (Integer) mthGet.invoke(null, context.getContentResolver(), (String) fldRoaming.get(null));
        } else {
            ret = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING);
        }
        return ret;
    } //getDataRoamingInSettings

    private static char convertBooleanToChar(Boolean value) {
        // '-' for null, '1' for true, '0' for false
        char ret = '-';
        if (value != null) {
            ret = (value.booleanValue() ? '1' : '0');
        }
        return ret;
    } //convertBooleanToChar

    private static Boolean convertIntToBoolean(int cValue) {
        //'-': current value undefined
        //'0': False
        //otherwise: True
        Boolean ret = null;
        if (cValue != '-') {
            ret = (cValue != '0');
        }
        return ret;
    } //convertIntToBoolean

    /**
     * Null matches only null; otherwise equals compares the values.
     */
    private static boolean matchLongValue(Long instance, Long target) {
        boolean match = false;
        if (instance == null) {
            match = (target == null);
        } else if (target != null) {
            match = instance.equals(target);
        }
        return match;
    } //matchLongValue

    /**
     * Milliseconds since boot from elapsedRealtime, or null outside the open range from 0 to
     * 0xD9D77000. A null time means intents carry no updateTime and cache entries no cachedTime,
     * and both make isReQueryRequired re-query.
     */
    private static Long getCurrentTimeMs() {
        Long oReturn = null;
        long systime = SystemClock.elapsedRealtime();
        if (systime > 0 && systime < 0xD9D77000L) {
            oReturn = Long.valueOf(systime);
        }
        return oReturn;
    } //getCurrentTimeMs

    /**
     * Quits with quitSafely on API 18+ so that messages already due finish; otherwise it uses
     * quit, which drops pending messages. Returns the last failure or null.
     */
    private static Throwable destroyThread(HandlerThread thread) {
        Throwable exError = null;
        if (thread != null) {
            boolean unsafeQuit = true;
            if (getAndroidApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    Class<?> claThread = Class.forName("android.os.HandlerThread");
                    Method mthQuit = claThread.getMethod("quitSafely");
                    mthQuit.invoke(thread);
                    unsafeQuit = false;
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }
            }

            if (unsafeQuit) {
                exError = null;
                try {
                    thread.quit();
                } catch (Throwable ex) {
                    exError = ex;
                }
            }
        }
        return exError;
    } //destroyThread

    /**
     * One cached value per field and selection. cachedTime is taken before the query that produced
     * the value, clsOfSetting tags the value's type, and setting holds the value, or raw text
     * while loading.
     */
    private static class CachedSetting {
        private static final boolean DEBUG_CACHED_SETTING = false;
        /**
         * Separates entries and their three parts alike. E.g. "1:10-:3e8:2:0--:" holds two entries
         * read as a flat list of triples; split drops the trailing empty part.
         */
        private static final String seperator = ":";

        private Long cachedTime; // update time
        private String field;
        private Selection slotNphone;
        private Class<?> clsOfSetting;
        private Object setting;

        /**
         * MODE_PRIVATE keeps the file private to this app. A null context or empty name returns
         * null, and loadCachedStatus then yields an empty list.
         */
        private static SharedPreferences getCachedPreferences(Context context, String namePreference, String logTag, String errLog) {
            SharedPreferences shpref = null;
            if (context != null && !TextUtils.isEmpty(namePreference)) {
                try {
                    shpref = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
                } catch (Throwable exLoadSp) {
                    if (errLog != null) {
                        String tag = logTag;
                        if (tag == null) {
                            tag = LOG_TAG;
                        }
                        Log.d(tag, errLog, exLoadSp);
                    }
                }
            }
            return shpref;
        } //getCachedPreferences

        /**
         * Parses a field's text into entries. Every third part starts a new entry, and an entry is
         * added when its time part is read or the text ends. Example for Setting: "1,2:10-:3e8"
         * gives slot 1, phone type 2, value {true,false,null} and time 1000. A conversion error
         * stops the loop, keeping entries already added, and the outcome is logged.
         */
        private static LinkedList<CachedSetting> loadCachedStatus(SharedPreferences pref, String field, Class<?> clsOfSetting, String logTag) {
            LinkedList<CachedSetting> ret = new LinkedList<CachedSetting>();
            if (pref != null && !TextUtils.isEmpty(field) && clsOfSetting != null) {
                String text = null;
                Throwable exErrorRead = null;
                try {
                    text = pref.getString(field, null);
                    if (!TextUtils.isEmpty(text)) {
                        // entries are stored as triples of selection, setting and hex time
                        String[] v = text.split(seperator);
                        if (v != null) {
                            int idxString = 0;
                            CachedSetting config = null;
                            while (idxString < v.length) {
                                switch (idxString % 3) {
                                    case 0: // Selection
                                        config = new CachedSetting();
                                        config.field = field;
                                        // An empty selection part leaves slotNphone null, which
                                        // equals treats like an empty selection.
                                        if (!TextUtils.isEmpty(v[idxString])) {
                                            config.slotNphone = Selection.constructFromString(v[idxString], null);
                                        }
                                        break;
                                    case 1: // setting
                                        if (config != null) {
                                            config.clsOfSetting = clsOfSetting;
                                            config.setting = v[idxString];
                                        }
                                        break;
                                    case 2: // Long
                                        if (config != null && !TextUtils.isEmpty(v[idxString])) {
                                            try {
                                                config.cachedTime = Long.valueOf(v[idxString], 16);
                                            } catch (Throwable ex) {
                                            }
                                        }
                                        break;
                                }
                                idxString++;
                                if (config == null) {
                                } else {
                                    if (idxString % 3 == 0 || idxString >= v.length) {
                                        String settingValues = (String) config.setting;
                                        if (settingValues != null) {
                                            CharArrayReader reader = new CharArrayReader(settingValues.toCharArray());
                                            // A Menu keeps only its title and a data path only its
                                            // phone type, mirroring saveCachedStatus; classes not
                                            // listed here keep the raw string.
                                            if (clsOfSetting == Setting.class) {
                                                config.setting = Setting.constructFromReader(reader, null);
                                            } else if (clsOfSetting == DataRoamingSetting.class) {
                                                config.setting = DataRoamingSetting.constructFromReader(reader, null);
                                            } else if (clsOfSetting == Menu.class) {
                                                Menu obj = new Menu();
                                                obj.title = settingValues;
                                                config.setting = obj;
                                            } else if (clsOfSetting == Long.class) {
                                                StringBuilder builder = new StringBuilder();
                                                while (reader.ready()) {
                                                    builder.append((char) reader.read());
                                                }
                                                config.setting = Long.valueOf(builder.toString());
                                            } else if (clsOfSetting == String.class) {
                                                StringBuilder builder = new StringBuilder();
                                                while (reader.ready()) {
                                                    builder.append((char) reader.read());
                                                }
                                                config.setting = builder.toString();
                                            } else if (clsOfSetting == Selection.class) {
                                                StringBuilder builder = new StringBuilder();
                                                while (reader.ready()) {
                                                    builder.append((char) reader.read());
                                                }
                                                Selection obj = new Selection();
                                                obj.phoneType = Integer.valueOf(builder.toString());
                                                config.setting = obj;
                                            }
                                        }
                                        ret.add(config);
                                    }
                                }
                            } // while
                        }
                    }
                } catch (Throwable ex) {
                    exErrorRead = ex;
                }

                StringBuilder builder = new StringBuilder();
                if (logTag != null) {
                    builder.append(logTag);
                }
                builder.append("load ");
                builder.append(field);
                if (text != null) {
                    builder.append(" [");
                    builder.append(text);
                    builder.append(']');
                }
                Log.d(LOG_TAG, builder.toString(), exErrorRead);
            }
            return ret;
        } //loadCachedStatus

        /**
         * Inverse of loadCachedStatus: every cached entry of the field as "selection:setting:hexTime"
         * triples, the setting as its writer form, a Menu's title or a data path's phone type.
         */
        private static String saveCachedStatus(LinkedList<CachedSetting> allStatus, String field) {
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for (CachedSetting item : allStatus) {
                if (item == null || !TextUtils.equals(item.field, field)) {
                    continue;
                }
                if (!isFirst) {
                    builder.append(seperator);
                }
                isFirst = false;
                String selection = Selection.fillIntoString(item.slotNphone);
                builder.append(selection == null ? "" : selection);
                builder.append(seperator);
                CharArrayWriter writer = new CharArrayWriter();
                if (item.clsOfSetting == Setting.class) {
                    Setting.fillIntoWriter(writer, (Setting) item.setting);
                } else if (item.clsOfSetting == DataRoamingSetting.class) {
                    DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) item.setting);
                } else if (item.clsOfSetting == Menu.class && item.setting != null && ((Menu) item.setting).title != null) {
                    writer.append(((Menu) item.setting).title);
                } else if (item.clsOfSetting == Selection.class && item.setting != null && ((Selection) item.setting).phoneType != null) {
                    writer.append(String.valueOf(((Selection) item.setting).phoneType));
                }
                builder.append(writer.toString());
                builder.append(seperator);
                builder.append(item.cachedTime == null ? "" : Long.toHexString(item.cachedTime));
            }
            return builder.toString();
        } //saveCachedStatus

        /**
         * Returns false only when the cached entry's query began after the intent was created; a
         * missing time, a missing entry or an entry without time all force a query. Example: an
         * intent at 5000 ms and an entry at 6000 ms give an offset of -1000, so no re-query.
         */
        private static boolean isReQueryRequired(LinkedList<CachedSetting> allStatus, String fieldOfSetting, Selection slotNphone, Long beforeQueryTime) {
            StringBuilder builder = null;
            if (DEBUG_CACHED_SETTING) {
                builder = new StringBuilder();
            }

            boolean isInvalid = true;
            if (beforeQueryTime == null) {
                if (DEBUG_CACHED_SETTING) {
                    builder.append("force refresh");
                }
            } else {
                CachedSetting cachedStatus = findCachedStatus(allStatus, fieldOfSetting, slotNphone);
                if (cachedStatus == null) {
                    if (DEBUG_CACHED_SETTING) {
                        builder.append("first query");
                    }
                } else {
                    if (cachedStatus.cachedTime == null) {
                        if (DEBUG_CACHED_SETTING) {
                            builder.append("update query");
                        }
                    } else {
                        // re-query only when the request is not older than the cached status
                        long timeOffsetFromCachedStatus = beforeQueryTime.longValue() - cachedStatus.cachedTime.longValue();
                        isInvalid = (timeOffsetFromCachedStatus >= 0);
                        if (DEBUG_CACHED_SETTING) {
                            builder.append(isInvalid ? "request update" : "already updated");
                            builder.append('(');
                            builder.append(timeOffsetFromCachedStatus);
                            builder.append(')');
                        }
                    }
                }
            }
            if (DEBUG_CACHED_SETTING) {
                builder.append(" slot");
                String slotNphoneSegment = Selection.fillIntoString(slotNphone);
                if (slotNphoneSegment != null) {
                    builder.append(slotNphoneSegment);
                } else {
                    builder.append('-');
                }
                Log.d(LOG_TAG, builder.toString());
            }
            return isInvalid;
        } //isReQueryRequired

        /**
         * Without forceUpdate it finds the entry with the same field and selection. If the value
         * differs it replaces that entry and returns true; if the value is equal it keeps the
         * entry and returns false; with no match it appends the update and returns true. With
         * forceUpdate every entry of the field is removed and the update appended, so the result
         * is true. A null update or field returns false.
         */
        private static boolean updateCachedStatus(LinkedList<CachedSetting> allStatus, CachedSetting update, boolean forceUpdate) {
            boolean isValueDifferent = false;
            if (update == null || update.field == null) {
            } else {
                boolean isTail = true;
                for (int idxCache = 0; idxCache < allStatus.size(); idxCache++) {
                    CachedSetting reviewItem = allStatus.get(idxCache);

                    if (reviewItem == null || !TextUtils.equals(reviewItem.field, update.field)) {
                    } else {
                        if (forceUpdate) {
                            // drop every cached entry of this field
                            allStatus.remove(idxCache);
                            idxCache--;
                        } else {
                            if (Selection.equals(reviewItem.slotNphone, update.slotNphone)) {
                                Class<?> clsOfSetting = reviewItem.clsOfSetting;
                                if (clsOfSetting == null) {
                                    isValueDifferent = true;
                                } else if (DataRoamingSetting.class.isAssignableFrom(clsOfSetting)) {
                                    isValueDifferent = !DataRoamingSetting.equals((DataRoamingSetting) reviewItem.setting, (DataRoamingSetting) update.setting);
                                } else if (Setting.class.isAssignableFrom(clsOfSetting)) {
                                    isValueDifferent = !Setting.equals((Setting) reviewItem.setting, (Setting) update.setting);
                                } else if (Menu.class.isAssignableFrom(clsOfSetting)) {
                                    isValueDifferent = !Menu.equals((Menu) reviewItem.setting, (Menu) update.setting);
                                } else if (Selection.class.isAssignableFrom(clsOfSetting)) {
                                    isValueDifferent = !Selection.equals((Selection) reviewItem.setting, (Selection) update.setting);
                                } else if (String[].class.isAssignableFrom(clsOfSetting)) {
                                    String[] cachedValue = (String[]) reviewItem.setting;
                                    String[] value = (String[]) update.setting;
                                    if (cachedValue == null || value == null) {
                                        isValueDifferent = (cachedValue != null || value != null);
                                    } else {
                                        if (cachedValue.length != value.length) {
                                            isValueDifferent = true;
                                        } else {
                                            for (int i = 0; !isValueDifferent && i < cachedValue.length; i++) {
                                                isValueDifferent = !TextUtils.equals(cachedValue[i], value[i]);
                                            }
                                        }
                                    }
                                }
                                if (isValueDifferent) {
                                    allStatus.remove(idxCache);
                                } else {
                                    isTail = false;
                                }
                                // Only the first entry with an equal selection is examined.
                                idxCache = allStatus.size(); // exit cycle
                            }
                        }
                    }
                }
                // Reached when nothing matched or the old entry was removed, so the new value goes
                // to the end of the list.
                if (isTail) {
                    allStatus.add(update);
                    isValueDifferent = true;
                }
            }
            return isValueDifferent;
        } //updateCachedStatus

        /**
         * Returns the first entry with the same field and an equal selection, where null and empty
         * selections count as equal; null when the list is null or nothing matches.
         */
        private static CachedSetting findCachedStatus(LinkedList<CachedSetting> allStatus, String fieldOfSetting, Selection slotNphone) {
            if (allStatus != null) {
                Iterator<CachedSetting> itrStatus = allStatus.iterator();
                while (itrStatus.hasNext()) {
                    CachedSetting statusValue = itrStatus.next();
                    if (statusValue == null) {
                    } else {
                        boolean match = true;
                        if (match) {
                            match = TextUtils.equals(statusValue.field, fieldOfSetting);
                        }
                        if (match) {
                            match = Selection.equals(statusValue.slotNphone, slotNphone);
                        }
                        if (match) {
                            return statusValue;
                        }
                    }
                }
            }
            return null;
        } //findCachedStatus

        /**
         * Returns the cached object itself, not a copy. It returns null when filterConfig has no
         * class, when nothing matches, or when the value is not of that class.
         */
        private static Object readCachedStatus(LinkedList<CachedSetting> allStatus, CachedSetting filterConfig) {
            Object previewInformation = null;
            if (filterConfig.clsOfSetting == null) {
            } else {
                CachedSetting cache = findCachedStatus(allStatus, filterConfig.field, filterConfig.slotNphone);
                if (cache != null) {
                    previewInformation = cache.setting;
                    if (previewInformation == null || !filterConfig.clsOfSetting.isAssignableFrom(previewInformation.getClass())) {
                        previewInformation = null; //null if required class not assignable from previewInformation class
                    }
                }
            }
            return previewInformation;
        } //readCachedStatus
    } // class CachedSetting

    /**
     * State shared between a helper and its background handler. cache is created on the background
     * thread's first message, and each access to it in this class, from either thread, holds
     * criticalSection.
     */
    private static class ThreadConfiguration {
        private boolean matchSelection; //for NonWidgetHelper
        private Selection slotNphone; //for NonWidgetHelper
        private Context context;
        private ThreadCallback callback;
        private String cacheInPreference; //for WidgetHelper
        private long lastErrorLogTimeInMs;
        /**
         * Each createBackgroundHandler call sets a fresh lock object here.
         */
        private Object criticalSection;
        private LinkedList<CachedSetting> cache;
    }

    /**
     * Returns a new array with next appended, or current unchanged when next is null or empty;
     * e.g. null then "a" gives {"a"}, and {"a"} then "" returns the same array.
     */
    private static String[] addIntoCheckList(String next, String[] current) {
        String[] ret = current;
        if (!TextUtils.isEmpty(next)) {
            int lenExisting = (current == null ? 0 : current.length);
            ret = new String[lenExisting + 1];
            if (lenExisting > 0) {
                System.arraycopy(current, 0, ret, 0, lenExisting);
            }
            ret[lenExisting] = next;
        }
        return ret;
    } //addIntoCheckList

    /**
     * Builds the background handler on looper, or returns null when threadConfig, its context or
     * its callback is missing. Its first message must be {threadConfig, logTag} and loads the
     * cache. Each later message is {intent, reply handler, reply code, log tag}: it is checked
     * field by field, triggers callbacks for changed values and is answered with the list of
     * changes.
     */
    private static Handler createBackgroundHandler(ThreadConfiguration threadConfig, final Context context, Looper looper, final String cacheInPreference, final ThreadCallback callback, final boolean forceCheckPresent, final Selection slotNphone, String logTag) {
        /* Configuration */
        Handler oReturn = null;
        if (threadConfig == null || threadConfig.context == null || threadConfig.callback == null) {
        } else {
            // A fresh lock per handler; both threads synchronize on it around the cache.
            threadConfig.criticalSection = new Object();

            /* Transaction */
            oReturn = new Handler(looper) {
                // Set after the first message, so the first message is always read as the init
                // array.
                boolean inited; // default as false
                ThreadConfiguration threadConfig;
                String logPrefix;

                public void handleMessage(Message msg) {
                    Object[] v = (Object[]) msg.obj;
                    if (!this.inited) { // first message: load the cache
                        // v[0] is the ThreadConfiguration this handler keeps for all later
                        // messages.
                        this.threadConfig = (ThreadConfiguration) v[0];
                        this.logPrefix = (String) v[1];

                        synchronized (this.threadConfig.criticalSection) {
                            this.threadConfig.cache = new LinkedList<CachedSetting>();

                            String prefErrMessage = logAddVersion(null, logPrefix, " Fail to load previous status");
                            // WidgetHelper passes a preferences name and gets its saved cache
                            // back; NonWidgetHelper passes none, so its cache starts empty.
                            SharedPreferences pref = CachedSetting.getCachedPreferences(this.threadConfig.context, this.threadConfig.cacheInPreference, LOG_TAG, prefErrMessage);
                            LinkedList<CachedSetting> cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_MOBILE_DATA, Setting.class, logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_MOBILE_DATA_MENU, Menu.class, logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_DATA_ROAMING, DataRoamingSetting.class, logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, Setting.class, logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_DATA_PATH, Selection.class, logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                        }

                        this.inited = true;
                    } else { // handle incoming intent
                        Intent i = (Intent) v[0];
                        // Reply target and code; when either is null, no reply is sent.
                        Handler reportHdr = (Handler) v[1]; // this var is optional
                        Integer reportId = (Integer) v[2]; // this var is optional
                        this.logPrefix = (String) v[3];
                        // Stays null unless the action is NOTIFY_INTENT; then nothing is checked
                        // and any reply carries null.
                        String[] checkList = null;
                        boolean checkValueExistence = false;

                        /* Build the list of fields to check for this intent */
                        if (i != null && TextUtils.equals(NOTIFY_INTENT, i.getAction())) {
                            // A clearCache extra forces every listed field to be queried and its
                            // cache entries replaced.
                            checkValueExistence = i.hasExtra(HTC_NOTIFY_CLEAR_CACHE);

                            String[] checkCustomization = null;
                            try {
                                checkCustomization = this.threadConfig.callback.monitorTheseCustomizationUpdate();
                            } catch (Throwable ex) {
                                Log.w(LOG_TAG, "monitorTheseCustomizationUpdate()", getThrowableBeforeInvoke(ex));
                            }
                            if (checkCustomization != null && checkCustomization.length > 0) {
                                // Fields are handled, and reported, in list order: customizations,
                                // data path, roaming sound, dialog, roaming, menu, then mobile
                                // data.
                                for (String nextChecking : checkCustomization) {
                                    checkList = addIntoCheckList(nextChecking, checkList);
                                }
                            }

                            boolean needDataPathUpdate = false;
                            try {
                                needDataPathUpdate = this.threadConfig.callback.needDataPathUpdate();
                            } catch (Throwable ex) {
                                Log.w(LOG_TAG, "needDataPathUpdate()", getThrowableBeforeInvoke(ex));
                            }
                            if (needDataPathUpdate) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_PATH, checkList);
                            }

                            boolean needDataRoamingSoundUpdate = false;
                            try {
                                needDataRoamingSoundUpdate = this.threadConfig.callback.needDataRoamingSoundUpdate();
                            } catch (Throwable ex) {
                                Log.w(LOG_TAG, "needDataRoamingSoundUpdate()", getThrowableBeforeInvoke(ex));
                            }
                            if (needDataRoamingSoundUpdate) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, checkList);
                            }
                            // Added unconditionally, so each handled NOTIFY_INTENT can report the
                            // dialog field.
                            checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_DIALOG, checkList);

                            boolean needDataRoamingUpdate = false;
                            try {
                                needDataRoamingUpdate = this.threadConfig.callback.needDataRoamingUpdate();
                            } catch (Throwable ex) {
                                Log.w(LOG_TAG, "needDataRoamingUpdate()", getThrowableBeforeInvoke(ex));
                            }
                            if (needDataRoamingUpdate) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_ROAMING, checkList);
                            }

                            boolean needMobileDataMenuUpdate = false;
                            try {
                                needMobileDataMenuUpdate = this.threadConfig.callback.needMobileDataMenuUpdate();
                            } catch (Throwable ex) {
                                Log.w(LOG_TAG, "needMobileDataMenuUpdate()", getThrowableBeforeInvoke(ex));
                            }
                            if (needMobileDataMenuUpdate) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_MOBILE_DATA_MENU, checkList);
                            }

                            boolean needMobileDataUpdate = false;
                            try {
                                needMobileDataUpdate = this.threadConfig.callback.needMobileDataUpdate();
                            } catch (Throwable ex) {
                                Log.w(LOG_TAG, "needMobileDataUpdate()", getThrowableBeforeInvoke(ex));
                            }
                            if (needMobileDataUpdate) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_MOBILE_DATA, checkList);
                            }

                        }

                        LinkedList<CachedSetting> allValues = null;
                        if (checkList != null) {
                            allValues = new LinkedList<CachedSetting>();
                            for (String nextChecking : checkList) {
                                // Each call appends changed entries to allValues, which later
                                // feeds the callbacks and the reply.
                                handleIntentInBackgroundHandler(this.threadConfig, i, nextChecking, checkValueExistence, this.logPrefix, allValues);
                            }
                        }
                        if (allValues != null) {
                            Iterator<CachedSetting> itrStatus = allValues.iterator();
                            // Callbacks run after all fields are handled, outside the lock.
                            while (itrStatus.hasNext()) {
                                CachedSetting statusValue = itrStatus.next();
                                notifyCallbackInBackgroundHandler(this.threadConfig, statusValue);
                            }
                        }

                        if (reportHdr != null && reportId != null) {
                            try {
                                // arg1 and arg2 are returned as received, so the owner can tag its
                                // logs with them.
                                reportHdr.sendMessage(reportHdr.obtainMessage(reportId.intValue(), msg.arg1, msg.arg2, allValues));
                            } catch (Throwable ex) {
                            }
                        }
                    } // handle intent
                } // handleMessage
            }; //oReturn = new Handler(looper)

            /* Configuration */
            {
                // Queued at once so that the init message precedes any intent message; its what of
                // 0 is not checked.
                Object[] v = new Object[2];
                v[0] = threadConfig;
                v[1] = logTag;
                oReturn.sendMessage(oReturn.obtainMessage(0, v));
            }
        }
        return oReturn;
    } //createBackgroundHandler

    /**
     * The clearCache extra marks a forced query. Its value, the selection text, is not read by the
     * background handler, and setPackage keeps the intent within this app.
     */
    private static Intent createForceQueryIntentForBackgroundHandler(Context context, ThreadCallback threadCallback, Selection slotNphone, String logTag) {
        // intent forcing the background handler to query all monitored fields
        Intent intent = new Intent(NOTIFY_INTENT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(HTC_NOTIFY_CLEAR_CACHE, Selection.fillIntoString(slotNphone));
        if (logTag != null) {
            intent.putExtra(HTC_NOTIFY_LOG_TAG, logTag);
        }
        return intent;
    } //createForceQueryIntentForBackgroundHandler

    /**
     * actionType names the field to write. The field's own extra, holding the selection text, must
     * also be present for the background handler to act on it.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, Selection slotNphone, String field, String privilege, String logTag) {
        // intent asking the background handler to write the given field
        Intent intent = new Intent(NOTIFY_INTENT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(HTC_NOTIFY_ACTION_TYPE, field);
        intent.putExtra(field, Selection.fillIntoString(slotNphone));
        if (privilege != null) {
            intent.putExtra(HTC_SETTING_PRIVILEGE, privilege);
        }
        if (logTag != null) {
            intent.putExtra(HTC_NOTIFY_LOG_TAG, logTag);
        }
        return intent;
    } //createSetupIntentForBackgroundHandler

    /**
     * Adds the Parcelable value, which is absent for a toggle request, and the creation time used
     * for cache freshness.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, Selection slotNphone, String field, Parcelable value, String privilege, String logTag) {
        Intent intent = createSetupIntentForBackgroundHandler(context, slotNphone, field, privilege, logTag);
        if (value != null) {
            intent.putExtra(HTC_NOTIFY_ACTION_PREFER, value);
        }
        Long currTime = getCurrentTimeMs();
        if (currTime != null) {
            intent.putExtra(HTC_NOTIFY_INTENT_TIME, currTime.longValue());
        }
        return intent;
    } //createSetupIntentForBackgroundHandler

    /**
     * Data path variant: the field extra carries no row selection, and the selection travels as
     * the value.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, String field, Selection value, String privilege, String logTag) {
        Intent intent = createSetupIntentForBackgroundHandler(context, null, field, privilege, logTag);
        if (value != null) {
            intent.putExtra(HTC_NOTIFY_ACTION_PREFER, value);
        }
        Long currTime = getCurrentTimeMs();
        if (currTime != null) {
            intent.putExtra(HTC_NOTIFY_INTENT_TIME, currTime.longValue());
        }
        return intent;
    } //createSetupIntentForBackgroundHandler

    /**
     * Customization variant, carrying a String array value.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, Selection slotNphone, String field, String[] value, String privilege, String logTag) {
        Intent intent = createSetupIntentForBackgroundHandler(context, slotNphone, field, privilege, logTag);
        if (value != null) {
            intent.putExtra(HTC_NOTIFY_ACTION_PREFER, value);
        }
        Long currTime = getCurrentTimeMs();
        if (currTime != null) {
            intent.putExtra(HTC_NOTIFY_INTENT_TIME, currTime.longValue());
        }
        return intent;
    } //createSetupIntentForBackgroundHandler

    /**
     * Decides, for one field, whether the intent asks to set it, to force a query, or to re-query
     * after a change notice. It then runs the matching getter or setter with the helper's context,
     * and adds the result to queriedResults when the cache reports a change.
     */
    private static void handleIntentInBackgroundHandler(ThreadConfiguration threadConfig, Intent i, String checkThisAction, boolean checkValueExistence, String logPrefix, LinkedList<CachedSetting> queriedResults) {
        /* Check whether this intent requires a setup or a query of the given field */
        Long updateTime = null;
        // A zero or missing time leaves updateTime null, which makes isReQueryRequired re-query.
        if (i.hasExtra(HTC_NOTIFY_INTENT_TIME)) {
            long updTme = i.getLongExtra(HTC_NOTIFY_INTENT_TIME, 0);
            if (updTme > 0) {
                updateTime = Long.valueOf(updTme);
            }
        }

        StringBuilder builder = new StringBuilder();
        if (logPrefix != null) {
            builder.append(logPrefix);
        }
        builder.append("thread");
        boolean isUpdateNeed = false;
        String setupAction = i.getStringExtra(HTC_NOTIFY_ACTION_TYPE);
        Selection slotNphone = null;
        String privilege = null;
        // Setup intents: the field's extra must be present and its name must equal the field being
        // checked, so a setup is carried out only when its field is in the check list.
        if (setupAction != null) {
            isUpdateNeed = i.hasExtra(setupAction);
            if (isUpdateNeed && checkThisAction != null) {
                isUpdateNeed = TextUtils.equals(setupAction, checkThisAction);
            }
            if (isUpdateNeed) {
                String slotNphoneString = i.getStringExtra(setupAction);
                slotNphone = Selection.constructFromString(slotNphoneString, null);
                privilege = i.getStringExtra(HTC_SETTING_PRIVILEGE);
                builder.append(" set ");
                builder.append(setupAction);
            }
        } else {
            if (checkValueExistence) {
                // forced query of every monitored field
                isUpdateNeed = true;
                // Forced queries use the helper's own selection, which is null for WidgetHelper.
                slotNphone = threadConfig.slotNphone;
            } else {
                // Change notice: the field's extra must be present. A helper bound to a selection
                // ignores notices naming another non-empty selection, treats an empty one as its
                // own, and always queries with its own selection.
                if (i.hasExtra(checkThisAction)) {
                    String slotNphoneString = i.getStringExtra(checkThisAction);
                    slotNphone = Selection.constructFromString(slotNphoneString, null);
                    isUpdateNeed = true;
                    if (threadConfig.matchSelection) {
                        if (slotNphone != null && !slotNphone.isNull()) {
                            isUpdateNeed = Selection.equals(slotNphone, threadConfig.slotNphone);
                        }
                        slotNphone = threadConfig.slotNphone;
                    }
                    if (isUpdateNeed) {
                        synchronized (threadConfig.criticalSection) {
                            // Skips the query when the cached value was fetched after this intent
                            // was created.
                            isUpdateNeed = CachedSetting.isReQueryRequired(threadConfig.cache, checkThisAction, slotNphone, updateTime);
                        }
                    }
                }
            }
            builder.append(" query ");
            builder.append(checkThisAction);
        }
        if (!isUpdateNeed) {
        } else {
            // A setup uses its own field name; otherwise the checked field is used.
            String dbAction = setupAction;
            if (dbAction == null) {
                dbAction = checkThisAction;
            }

            Throwable exError = null;
            boolean actionNeedsRequestUpdate = false;
            boolean queryPass = false;
            CachedSetting updateCache = new CachedSetting();
            updateCache.field = dbAction;
            updateCache.slotNphone = slotNphone;

            if (dbAction == null) {
            } else if (TextUtils.equals(dbAction, HTC_SETTING_TYPE_MOBILE_DATA)) {
                updateCache.clsOfSetting = Setting.class;

                // A mobile data setup without a value inverts the cached status; with nothing
                // cached, the current value is queried first, then inverted and written.
                Setting value = null;
                if (setupAction != null) {
                    // without a preference, the cached status is inverted
                    value = i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        actionNeedsRequestUpdate = true;
                        synchronized (threadConfig.criticalSection) {
                            value = (Setting) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }

                if (value == null) {
                    // The time is taken before the query, so notices created during it still
                    // trigger a later re-query.
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getMobileData(threadConfig.context, slotNphone);
                        if (setupAction == null) {
                            builder.append(logValue(null, slotNphone, value));
                        }
                        // Only queried values are cached; the outcome of a write is picked up by a
                        // later query.
                        updateCache.setting = value;
                        queryPass = true;
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }

                if (setupAction != null && value != null) {
                    if (actionNeedsRequestUpdate) {
                        // A blocked or unknown toggle gives null, which setMobileData rejects with
                        // IllegalArgumentException; that error is only logged.
                        value = Setting.invertUi(value);
                    }
                    builder.append(logValue(null, slotNphone, value));
                    try {
                        setMobileData(threadConfig.context, slotNphone, value, privilege);
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(dbAction, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
                // The menu is query-only; a setup intent naming it still just queries.
                updateCache.clsOfSetting = Menu.class;
                Menu value = null;
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getMobileDataMenu(threadConfig.context, slotNphone);
                        builder.append(logValue(null, slotNphone, value));
                        updateCache.setting = value;
                        queryPass = true;
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(dbAction, HTC_SETTING_TYPE_DATA_ROAMING)) {
                updateCache.clsOfSetting = DataRoamingSetting.class;
                DataRoamingSetting value = null;
                if (setupAction != null) {
                    // Same set-or-toggle flow as mobile data, inverting the first present member.
                    value = i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        actionNeedsRequestUpdate = true;
                        synchronized (threadConfig.criticalSection) {
                            value = (DataRoamingSetting) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getDataRoaming(threadConfig.context, slotNphone);
                        if (setupAction == null) {
                            builder.append(logValue(null, slotNphone, value));
                        }
                        updateCache.setting = value;
                        queryPass = true;
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
                if (setupAction != null && value != null) {
                    if (actionNeedsRequestUpdate) {
                        value = DataRoamingSetting.invertUi(value);
                    }
                    builder.append(logValue(null, slotNphone, value));
                    try {
                        setDataRoaming(threadConfig.context, slotNphone, value, privilege);
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(dbAction, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
                updateCache.clsOfSetting = Setting.class;
                Setting value = null;
                if (setupAction != null) {
                    value = i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        actionNeedsRequestUpdate = true;
                        synchronized (threadConfig.criticalSection) {
                            value = (Setting) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getDataRoamingSound(threadConfig.context, slotNphone);
                        if (setupAction == null) {
                            builder.append(logValue(null, slotNphone, value));
                        }
                        updateCache.setting = value;
                        queryPass = true;
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
                if (setupAction != null && value != null) {
                    if (actionNeedsRequestUpdate) {
                        value = Setting.invertUi(value);
                    }
                    builder.append(logValue(null, slotNphone, value));
                    try {
                        setDataRoamingSound(threadConfig.context, slotNphone, value, privilege);
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(dbAction, HTC_SETTING_TYPE_DATA_PATH)) {
                updateCache.clsOfSetting = Selection.class;
                // The data path is cached under an empty selection. A setup without a value writes
                // the cached path back without inverting it.
                updateCache.slotNphone = null;
                Selection value = null;
                if (setupAction != null) {
                    value = i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        synchronized (threadConfig.criticalSection) {
                            value = (Selection) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getDataPath(threadConfig.context);
                        if (setupAction == null) {
                            builder.append(logValue(null, null, value));
                        }
                        updateCache.setting = value;
                        queryPass = true;
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
                if (setupAction != null && value != null) {
                    builder.append(logValue(null, null, value));
                    try {
                        setDataPath(threadConfig.context, value);
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(dbAction, HTC_SETTING_TYPE_DATA_DIALOG)) {
                // Nothing is queried. With no class set, updateCachedStatus reports the entry as
                // changed, so updateDialogDisplay runs.
                updateCache.slotNphone = null;
                queryPass = true;
            } else if (!TextUtils.isEmpty(dbAction)) {
                // any other field is a customization
                updateCache.clsOfSetting = String[].class;
                String[] value = null;
                // Queries cache the String array; setups write the intent's array and are not
                // cached.
                if (setupAction == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getCustomization(threadConfig.context, slotNphone, dbAction);
                        builder.append(logValue(null, slotNphone, value));
                        updateCache.setting = value;
                        queryPass = true;
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                } else {
                    value = i.getStringArrayExtra(HTC_NOTIFY_ACTION_PREFER);
                    builder.append(logValue(null, slotNphone, value));
                    try {
                        setCustomization(threadConfig.context, slotNphone, dbAction, value, privilege);
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            }

            if (queryPass) {
                synchronized (threadConfig.criticalSection) {
                    /* Cache update */
                    boolean valueChange = CachedSetting.updateCachedStatus(threadConfig.cache, updateCache, checkValueExistence);
                    if (valueChange) {
                        queriedResults.add(updateCache);
                        builder.append('(');
                        if (checkValueExistence) {
                            builder.append("force-");
                        }
                        builder.append("cache)");
                    }
                }
            }

            if (actionNeedsRequestUpdate) {
                builder.append("(inv)");
            }
            if (privilege != null) {
                builder.append(" by [");
                builder.append(privilege);
                builder.append(']');
            }
            boolean logDisplay = true;
            if (!logDisplay) {
                if (setupAction != null) {
                    logDisplay = (runtimeDebugOn() || exError != null);
                } else {
                    if (runtimeDebugOn()) {
                        Long currTime = getCurrentTimeMs();
                        if (currTime == null) {
                            logDisplay = true;
                        } else {
                            // log at most once every 10 seconds
                            long diffTime = currTime - threadConfig.lastErrorLogTimeInMs;
                            if (diffTime < 0 || diffTime >= 10000) {
                                threadConfig.lastErrorLogTimeInMs = currTime;
                                logDisplay = true;
                            }
                        }
                    }
                }
            }
            if (logDisplay) {
                Log.d(LOG_TAG, builder.toString(), exError);
            }
        }
    } //handleIntentInBackgroundHandler

    /**
     * Calls the callback method matching the entry's field with a fresh copy of its value; a null
     * cached value becomes an empty Setting, Menu, DataRoamingSetting or Selection. Exceptions
     * from the callback are caught and not rethrown.
     */
    private static void notifyCallbackInBackgroundHandler(ThreadConfiguration threadConfig, CachedSetting notifyItem) {
        if (notifyItem == null) {
        } else {
            Throwable exError = null;
            if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_MOBILE_DATA)) {
                try {
                    threadConfig.callback.updateMobileData(threadConfig.context, notifyItem.slotNphone, new Setting((Setting) notifyItem.setting));
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }

            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
                try {
                    threadConfig.callback.updateMobileDataMenu(threadConfig.context, notifyItem.slotNphone, new Menu((Menu) notifyItem.setting));
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }

            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_ROAMING)) {
                try {
                    threadConfig.callback.updateDataRoaming(threadConfig.context, notifyItem.slotNphone, new DataRoamingSetting((DataRoamingSetting) notifyItem.setting));
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }

            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
                try {
                    threadConfig.callback.updateDataRoamingSound(threadConfig.context, notifyItem.slotNphone, new Setting((Setting) notifyItem.setting));
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }

            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_PATH)) {
                try {
                    // The data path goes out with no row selection; the path itself is the
                    // selection argument.
                    threadConfig.callback.updateDataPath(threadConfig.context, new Selection((Selection) notifyItem.setting));
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }

            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_DIALOG)) {
                try {
                    threadConfig.callback.updateDialogDisplay(threadConfig.context, notifyItem.slotNphone, null);
                } catch (Throwable ex) {
                    exError = getThrowableBeforeInvoke(ex);
                }

            } else { //customization
                if (TextUtils.isEmpty(notifyItem.field)) {
                } else {
                    String[] value = null;
                    // A non-empty array is copied, so changes made by the callback do not reach
                    // the cache; an empty or null array is passed as it is.
                    if (notifyItem.setting != null && notifyItem.setting instanceof String[]) {
                        String[] prevValues = (String[]) notifyItem.setting;
                        if (prevValues.length > 0) {
                            // hand a copy to the callback
                            value = new String[prevValues.length];
                            System.arraycopy(prevValues, 0, value, 0, prevValues.length);
                        } else {
                            value = prevValues;
                        }
                    }
                    try {
                        threadConfig.callback.updateCustomization(threadConfig.context, notifyItem.slotNphone, notifyItem.field, value);
                    } catch (Throwable ex) {
                        exError = getThrowableBeforeInvoke(ex);
                    }
                }
            }
        }
    } //notifyCallbackInBackgroundHandler

    /**
     * Formats "prefix [selection] value"; the value part appears only when a prefix or a selection
     * is given, so with both null the result is empty. Example: no prefix, selection {1,2} and
     * Setting {true,null,null} give "[1,2] 1--", and a String array {"a","b"} prints as "a...*2".
     */
    private static String logValue(String prefix, Selection slotNphone, Object value) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        if (slotNphone != null) {
            if (prefix != null) {
                sb.append(' ');
            }
            sb.append('[');
            sb.append(Selection.fillIntoString(slotNphone));
            sb.append(']');
        }
        if (sb.length() > 0) {
            sb.append(' ');
            if (value != null) {
                if (value instanceof Setting) {
                    CharArrayWriter writer = new CharArrayWriter();
                    Setting.fillIntoWriter(writer, (Setting) value);
                    sb.append(writer.toString());
                } else if (value instanceof DataRoamingSetting) {
                    CharArrayWriter writer = new CharArrayWriter();
                    DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) value);
                    sb.append(writer.toString());
                } else if (value instanceof Menu) {
                    ((Menu) value).logToStringBuilder(sb);
                } else if (value instanceof Long[]) {
                    int lenArray = ((Long[]) value).length;
                    if (lenArray > 0) {
                        sb.append(((Long[]) value)[0]);
                    }
                    sb.append("...*");
                    sb.append(lenArray);
                } else if (value instanceof Long) {
                    sb.append(value);
                } else if (value instanceof String[]) {
                    int lenArray = ((String[]) value).length;
                    if (lenArray > 0) {
                        sb.append(((String[]) value)[0]);
                    }
                    sb.append("...*");
                    sb.append(lenArray);
                } else if (value instanceof String) {
                    sb.append(value);
                } else {
                    sb.append("...");
                }
            } else {
                sb.append((String) null);
            }
        }
        return sb.toString();
    } //logValue

    /**
     * Appends prefix, VERSION_2 and postfix to builder, or to a new one, and returns the whole
     * builder's text, not just the part appended.
     */
    private static String logAddVersion(StringBuilder builder, String prefix, String postfix) {
        StringBuilder verSb = builder;
        if (verSb == null) {
            verSb = new StringBuilder();
        }
        if (prefix != null) {
            verSb.append(prefix);
        }
        verSb.append(VERSION_2);
        if (postfix != null) {
            verSb.append(postfix);
        }
        return verSb.toString();
    } //logAddVersion

    /**
     * Message of the form "<what> API<level> <version>", e.g. "write mobile data API23 " followed
     * by VERSION_2; a null prefix becomes "Unknown".
     */
    private static String logExceptionPrefix(String prefix) {
        StringBuilder sb = new StringBuilder();
        if (prefix == null) {
            sb.append("Unknown");
        } else {
            sb.append(prefix);
        }
        sb.append(" API");
        sb.append(getAndroidApiLevel());
        sb.append(' ');
        sb.append(VERSION_2);
        return sb.toString();
    } //logExceptionPrefix
} // class MobileNetwork
