/*
 * Calls static methods and reads a private static field of an internal CDMA class by reflection,
 * so callers can get caller names, service names, N11 checks and emergency-display text without
 * linking to that class. The class and each Method are looked up on first use and kept in private
 * static fields, so later calls skip the lookup. Each public method turns any failure into a bare
 * NoSuchMethodException with no cause, whether the class is absent, the lookup fails or the target
 * throws. Nothing is cached after a failure, so the next call tries again.
 */
package com.htc.lib3.phonecontacts.telephony;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HtcCdmaModifier {
    private static Class classHtcCdmaModifier = null;

    /**
     * When the class is absent, Class.forName throws ClassNotFoundException and the field stays
     * null, so a later call retries the load.
     */
    private static Class getHtcCdmaModifierClass() throws ClassNotFoundException {
        if (classHtcCdmaModifier == null) {
            classHtcCdmaModifier = Class.forName("com.android.internal.telephony.cdma.HtcCdmaModifier");
        }
        return classHtcCdmaModifier;
    }

    private static Method methodGetACGServiceName = null;

    /**
     * getMethod finds only a public method, declared or inherited, that takes exactly one String;
     * the result is stored only once it is found.
     */
    private static Method getGetACGServiceNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class cls = getHtcCdmaModifierClass();
        if (cls != null && methodGetACGServiceName == null) {
            methodGetACGServiceName = cls.getMethod("getACGServiceName", new Class[] {String.class});
        }
        return methodGetACGServiceName;
    }

    /**
     * Invokes the target statically with the number and returns its String result. For example, a
     * missing class raises ClassNotFoundException inside the try and surfaces here as
     * NoSuchMethodException.
     */
    public static String getACGServiceName(String number) throws NoSuchMethodException {
        String ret = null;
        try {
            Method m = getGetACGServiceNameMethod();
            if (m == null) {
                return null;
            }
            ret = (String) m.invoke(null, new Object[] {number});
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method methodGetCellSouthCallerName = null;

    private static Method getGetCellSouthCallerNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class cls = getHtcCdmaModifierClass();
        if (cls != null && methodGetCellSouthCallerName == null) {
            methodGetCellSouthCallerName = cls.getMethod("getCellSouthCallerName", new Class[] {String.class});
        }
        return methodGetCellSouthCallerName;
    }

    /**
     * Same lookup-and-invoke steps as getACGServiceName; a ClassCastException from a non-String
     * result is also reported as NoSuchMethodException.
     */
    public static String getCellSouthCallerName(String number) throws NoSuchMethodException {
        String ret = null;
        try {
            Method m = getGetCellSouthCallerNameMethod();
            if (m == null) {
                return null;
            }
            ret = (String) m.invoke(null, new Object[] {number});
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method methodGetServiceName = null;

    private static Method getGetServiceNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class cls = getHtcCdmaModifierClass();
        if (cls != null && methodGetServiceName == null) {
            methodGetServiceName = cls.getMethod("getServiceName", new Class[] {String.class});
        }
        return methodGetServiceName;
    }

    public static String getServiceName(String number) throws NoSuchMethodException {
        String ret = null;
        try {
            Method m = getGetServiceNameMethod();
            if (m == null) {
                return null;
            }
            ret =  (String) m.invoke(null, new Object[] {number});
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method methodOverwriteCallerName = null;

    private static Method getOverwriteCallerNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class cls = getHtcCdmaModifierClass();
        if (cls != null && methodOverwriteCallerName == null) {
            methodOverwriteCallerName = cls.getMethod("overwriteCallerName", new Class[] {String.class});
        }
        return methodOverwriteCallerName;
    }

    public static String overwriteCallerName(String number) throws NoSuchMethodException {
        String ret = null;
        try {
            Method m = getOverwriteCallerNameMethod();
            if (m == null) {
                return null;
            }
            ret = (String) m.invoke(null, new Object[] {number});
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method methodIsN11Number = null;

    private static Method getIsN11NumberMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class cls = getHtcCdmaModifierClass();
        if (cls != null && methodIsN11Number == null) {
            methodIsN11Number = cls.getMethod("isN11Number", new Class[] {String.class});
        }
        return methodIsN11Number;
    }

    /**
     * If the target returns a null Boolean, the result is false and no error is raised; anything
     * thrown still becomes NoSuchMethodException.
     */
    public static boolean isN11Number(String number) throws NoSuchMethodException {
        boolean ret = false;
        try {
            Method m = getIsN11NumberMethod();
            if (m == null) {
                return false;
            }
            Boolean tmp =  (Boolean) m.invoke(null, new Object[] {number});
            if (tmp != null) {
                ret = tmp.booleanValue();
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    /**
     * Caches the field's value; the separate flag below is needed because null is a valid cached
     * result.
     */
    private static String sEmergencyDisplaySprint = null;
    private static boolean sEmergencyDisplaySprintIsRead = false;

    // Reads the private static field once and caches the result
    public static String getEmergencyDisplaySprint() throws NoSuchMethodException {
        // The flag is set only after a read that did not throw, so a failed read is retried on the
        // next call; a field holding something other than a String is cached as null.
        if (!sEmergencyDisplaySprintIsRead) {
            String value = null;
            try {
                Class cls = getHtcCdmaModifierClass();
                if (cls != null) {
                    Field field = cls.getDeclaredField("mEmergencyDisplay_Sprint");
                    if (field != null) {
                        // getDeclaredField also returns non-public fields, and reading a private
                        // one without setAccessible(true) would throw IllegalAccessException.
                        field.setAccessible(true);
                        Object object = field.get(null);
                        if (object == null) {
                            value = null;
                        } else {
                            if (object instanceof String) {
                                value = (String) object;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                throw new NoSuchMethodException();
            }
            sEmergencyDisplaySprintIsRead = true;
            sEmergencyDisplaySprint = value;
        }
        return sEmergencyDisplaySprint;
    }

    //Method To Load ChameleonData
    private static Method methodLoadChameleonADCData;

    /**
     * Unlike the other lookups, this uses getDeclaredMethod with no parameters. It finds a method
     * of any access declared on that class itself but not an inherited one, and no setAccessible
     * is called before it is invoked.
     */
    private static Method getLoadChameleonADCDataMethod() throws ClassNotFoundException, NoSuchMethodException{
        if(methodLoadChameleonADCData == null){    
            Class cls = getHtcCdmaModifierClass();
            if(cls != null){
                methodLoadChameleonADCData = cls.getDeclaredMethod("loadChameleonADCData", new Class[]{});
            }    
        }
        return methodLoadChameleonADCData;
    }

    /**
     * Runs the target only for its side effects and reports any failure as NoSuchMethodException.
     */
    public static void loadChameleonADCData() throws NoSuchMethodException{
        try {
            Method m = getLoadChameleonADCDataMethod();
            if(m!=null)
                m.invoke(null, new Object[] {});
        } catch (Throwable e) {            
            throw new NoSuchMethodException();
        }
    }
}
