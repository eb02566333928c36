/*
 * Reads static constants such as intent action and extra names from the class named by
 * HTC_INTENTS_CLASS, found by reflection, so callers need no compile-time link to it. The class is
 * loaded once and cached in a static field. Each lookup maps a FieldName to its field name, reads
 * that static field and turns any failure into HDKException.
 */
package com.htc.lib3.wrap.intent;

import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.Field;

public class HtcIntents {

    private static final String HTC_INTENTS_CLASS = "com.htc.content.HtcIntents";
    /**
     * Stays null after a failed load, so the next call tries Class.forName again.
     */
    private static Class sHtcIntents = null;

    private final static String sACTION_QUICKBOOT_POWEROFF = "ACTION_QUICKBOOT_POWEROFF";
    private final static String sACTION_QUICKBOOT_POWERON = "ACTION_QUICKBOOT_POWERON";
    private final static String sACTION_COVER_CLOSED = "ACTION_COVER_CLOSED";
    private final static String sEXTRA_COVER_NORTH = "EXTRA_COVER_NORTH";
    private final static String sEXTRA_COVER_STATE = "EXTRA_COVER_STATE";

    /**
     * Each constant carries the exact declared field name to look up, so a new entry must match a
     * field on the target class.
     */
    public enum FieldName {

        ACTION_QUICKBOOT_POWEROFF(sACTION_QUICKBOOT_POWEROFF),
        ACTION_QUICKBOOT_POWERON(sACTION_QUICKBOOT_POWERON),
        ACTION_COVER_CLOSED(sACTION_COVER_CLOSED),
        EXTRA_COVER_NORTH(sEXTRA_COVER_NORTH),
        EXTRA_COVER_STATE(sEXTRA_COVER_STATE);

        private String fieldName;

        FieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }

    private static Class getHtcIntents() {
        if (sHtcIntents == null) {
            try {
                sHtcIntents = Class.forName(HTC_INTENTS_CLASS);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return sHtcIntents;
    }

    protected Object getFieldValue(FieldName fieldName) throws HDKException {
        Field field = null;
        Class htcIntent = getHtcIntents();
        if (htcIntent == null)
            throw new HDKException("get Class HtcIntents==null");
        try {
            field = htcIntent.getDeclaredField(fieldName.getFieldName());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // A missing field is only printed above, so this turns it into HDKException instead of a
        // null result.
        if (field == null)
            throw new HDKException("getDeclaredField " + fieldName.getFieldName() + "==null");
        try {
            // A null receiver reads a static field, which these constants are expected to be.
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new HDKException("get field object failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKException("get field object failed with IllegalArgumentException");
        }
    }

    public String getString(FieldName fieldName) throws HDKException {
        // A non-String field value throws ClassCastException here, which is not wrapped in
        // HDKException.
        return (String) getFieldValue(fieldName);
    }
}
