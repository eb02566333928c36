package com.htc.lib3.phonecontacts.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HtcTelephonyManager provides access to information about the cellular radio
 * used for mobile phone communications used by the cellular phone. In adddtion,
 * it provide more more information than Android TelephonyManager.<br>
 * Applications can use getDefault() call get an instance of this class.
 *
 * @see android.telephony.TelephonyManager
 *
 *      Reflects the function from Android {@link TelephonyManager} Since this
 *      is not defined in the public Android framework, we adopt a likewise
 *      public SDK interface to implement the function manually.
 *
 */
public class HtcTelephonyManager {
    /**
     * Every feature here is reached by reflection on system classes that may be absent.
     * NoSuchMethodException is the common "unavailable" signal, while many methods instead return
     * a fixed default after a caught RemoteException or NullPointerException.
     */
    private final static String TAG = "HtcTelephonyManager";

    /**
     * The ID used by Dual SIM project features index for the first Sim.
     */
    public static final int PHONE_SLOT1 = 10;
    /**
     * The ID used by Dual SIM project features index for the second Sim.
     */
    public static final int PHONE_SLOT2 = 11;

    /**
     * Phone type: none.
     */
    public static final int PHONE_TYPE_NONE = 0;
    /**
     * Phone type: GSM.
     *
     * @see #PHONE_TYPE_SUB_GSM
     */
    public static final int PHONE_TYPE_GSM = 1;
    /**
     * Phone type: CDMA.
     *
     * @see #PHONE_TYPE_SUB_GSM
     */
    public static final int PHONE_TYPE_CDMA = 2;
    /**
     * Phone type: sub GSM.
     */
    public static final int PHONE_TYPE_SUB_GSM = 5;

    /**
     * Action for {@link #performHtcPhoneActionActionExt(int, int)}: answer the ringing call.
     */
    public static final int ACTION_ANSWER_RINGING_CALL = 1;
    /**
     * Action for {@link #performHtcPhoneActionActionExt(int, int)}: reject the ringing call.
     */
    public static final int ACTION_REJECT_RINGING_CALL = 2;
    /**
     * Action for {@link #performHtcPhoneActionActionExt(int, int)}: silence the ringing call.
     */
    public static final int ACTION_SILENCE_RINGING_CALL = 3;

    /**
     * Action for {@link #performHtcPhoneActionActionExt(int, int)}: send a message.
     */
    public static final int ACTION_SEND_MSG = 4;

    /**
     * Created eagerly when the class loads. The instance has no fields of its own; all state lives
     * in the static lookup caches.
     */
    private static HtcTelephonyManager sInstance = new HtcTelephonyManager();

    private HtcTelephonyManager() {
    }

    /**
     * Gets the singleton instance.
     *
     * @return The instance.
     */
    public static HtcTelephonyManager getDefault() {
        return sInstance;
    }

    /**
     * Each cached Class or Method field in this file starts null and is filled on the first
     * successful lookup. A failed lookup throws before the assignment, so the next call retries
     * instead of remembering the failure.
     */
    private static Class<?> classComHtcServiceHtcTelephonyManager = null;

    private static Class<?> getComHtcServiceHtcTelephonyManagerClass() throws ClassNotFoundException {

        if (null == classComHtcServiceHtcTelephonyManager) {
            classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
        }
        return classComHtcServiceHtcTelephonyManager;
    }

    private static Class<?> classIHtcTelephony = null;

    private static Class<?> getIHtcTelephonyClass() throws ClassNotFoundException {

        if (null == classIHtcTelephony) {
            classIHtcTelephony = Class.forName("com.android.internal.telephony.IHtcTelephony");
        }
        return classIHtcTelephony;
    }

    private static Method methodDualGSMPhoneEnable = null;

    /**
     * Looks up the dualGSMPhoneEnable method of the HTC service.
     *
     * @see #PHONE_TYPE_GSM
     */
    private static Method getDualGSMPhoneEnableMethod() throws ClassNotFoundException, NoSuchMethodException {

        if (null == methodDualGSMPhoneEnable) {
            // (Class<?>[]) null selects the no-argument method. The cast passes null as the whole
            // parameter array, not as a single element.
            methodDualGSMPhoneEnable = getComHtcServiceHtcTelephonyManagerClass().getMethod("dualGSMPhoneEnable",
                    (Class<?>[]) null);
        }
        return methodDualGSMPhoneEnable;
    }

    private static Method methodDualPhoneEnable = null;

    /**
     * Registered binder names passed to ServiceManager.getService by getIHtcTelephonyInternal and
     * getIHtcTelephony.
     */
    private static final String HTCTELEPHONY_INTERNAL_SERVICE = "htctelephonyinternal";

    private static final String HTCTELEPHONY_SERVICE = "htctelephony";

    private static Method getDualPhoneEnableMethod() throws ClassNotFoundException, NoSuchMethodException {

        if (null == methodDualPhoneEnable) {
            methodDualPhoneEnable = getComHtcServiceHtcTelephonyManagerClass().getMethod("dualPhoneEnable",
                    (Class<?>[]) null);
        }
        return methodDualPhoneEnable;
    }

    /**
     * Specify the current device is a dual GSM-GSM capable.
     *
     * @see #PHONE_TYPE_GSM
     */

    public static boolean dualGSMPhoneEnable() throws NoSuchMethodException {
        // Any Throwable here falls back to the framework multi-SIM check: a missing class or
        // method, a failed call, or a null reply that fails on unboxing. The caller sees
        // NoSuchMethodException only when that fallback fails too.
        try {
            Method m = getDualGSMPhoneEnableMethod();
            if (null == m) {

                return false;
            }

            // The method is static, so the receiver is null, and (Object[]) null supplies no
            // arguments.
            Object obj = m.invoke(null, (Object[]) null);
            Boolean bRet = (Boolean) obj;

            return bRet.booleanValue();
        } catch (Throwable e) {
            try {
                return isMultiSimEnabled();
            } catch (Throwable e1) {
                throw new NoSuchMethodException();
            }
        }
    }

    /**
     * Specify the current device is a dual capable(GSM or CDMA).
     *
     * @see #PHONE_TYPE_GSM
     */

    public static boolean dualPhoneEnable() throws NoSuchMethodException {
        // Every failure, including a missing class or a null reply, is reported as false. So this
        // method never throws despite its signature, and false covers both "not dual" and
        // "unavailable".
        try {
            Method m = getDualPhoneEnableMethod();
            if (null == m) {

                return false;
            }

            Object obj = m.invoke(null, (Object[]) null);
            Boolean bRet = (Boolean) obj;

            return bRet.booleanValue();
        } catch (Throwable e) {
            return false;
        }
    }

    private static Method methodServiceManagerGetService = null;

    private static Method getServiceManagerGetServiceMethod() throws Exception {

        if (null == methodServiceManagerGetService) {
            Class<?> c = Class.forName("android.os.ServiceManager");
            if (c == null) {
                // there is no service mangaer class
                throw new NoSuchMethodException();
            }

            methodServiceManagerGetService = c.getMethod("getService", new Class<?>[] {
                String.class
            });
        }

        return methodServiceManagerGetService;
    }

    /**
     * Reaches the hidden android.os.ServiceManager.getService(String) by reflection. A null binder
     * is returned as is, and callers treat it as an unavailable service.
     */
    private IBinder getServiceFromServiceManager(String name) throws Exception {
        Method m = getServiceManagerGetServiceMethod();

        IBinder service = null;

        if (null != m) {
            Object[] args = new Object[1];
            args[0] = name;
            Object obj = m.invoke(null, args);
            service = (IBinder) obj;
        }

        return service;
    }

    private static Method methodIHtcTelephonyInternalStubAsInterface = null;

    private static Method getIHtcTelephonyInternalStubAsInterfaceMethod() throws Exception {

        if (null == methodIHtcTelephonyInternalStubAsInterface) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal$Stub");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyInternalStubAsInterface = c.getMethod("asInterface", new Class<?>[] {
                IBinder.class
            });

        }

        return methodIHtcTelephonyInternalStubAsInterface;
    }

    /**
     * get this system internal IHtcTelephonyInternal interface
     */
    private Object getIHtcTelephonyInternal() throws Exception {

        // Wraps the binder registered under HTCTELEPHONY_INTERNAL_SERVICE with
        // IHtcTelephonyInternal.Stub.asInterface. Returns null when there is no binder, and every
        // caller turns that null into NoSuchMethodException.
        Method m = getIHtcTelephonyInternalStubAsInterfaceMethod();
        IBinder telephonyService = getServiceFromServiceManager(HTCTELEPHONY_INTERNAL_SERVICE);

        Object obj = null;

        if ((null != m) && (null != telephonyService)) {
            obj = m.invoke(null, telephonyService);
        }

        return obj;

    }

    private static Method methodIHtcTelephonyStubAsInterface = null;

    private static Method getIHtcTelephonyStubAsInterfaceMethod() throws Exception {

        if (null == methodIHtcTelephonyStubAsInterface) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephony$Stub");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyStubAsInterface = c.getMethod("asInterface", new Class<?>[] {
                IBinder.class
            });

        }

        return methodIHtcTelephonyStubAsInterface;
    }

    /**
     * get this system internal IHtcTelephony interface
     */
    private Object getIHtcTelephony() throws Exception {
        // Same as getIHtcTelephonyInternal, for the HTCTELEPHONY_SERVICE binder and IHtcTelephony.
        // Most callers turn a null into NoSuchMethodException, but getNetworkTypeExt returns
        // NETWORK_TYPE_UNKNOWN.
        Method m = getIHtcTelephonyStubAsInterfaceMethod();
        IBinder telephonyService = getServiceFromServiceManager(HTCTELEPHONY_SERVICE);
        Object obj = null;

        if ((null != m) && (null != telephonyService)) {
            obj = m.invoke(null, telephonyService);
        }

        return obj;
    }

    private Object getITelephony() throws Exception {

        // Unlike the helpers above, the Stub class and asInterface are resolved on every call
        // rather than cached. The binder is the one registered as "phone".
        Class<?> c = Class.forName("com.android.internal.telephony.ITelephony$Stub");
        if (c == null) {
            // there is no ITelephony interface
            throw new NoSuchMethodException();
        }

        Method m = c.getMethod("asInterface", new Class<?>[] {
            IBinder.class
        });
        IBinder telephonyService = getServiceFromServiceManager("phone");

        Object obj = null;

        if ((null != m) && (null != telephonyService)) {
            Object[] args = new Object[1];
            args[0] = telephonyService;
            obj = m.invoke(null, args);
        }

        return obj;
    }

    private static Method methodIHtcTelephonyInternalSendAT_PushMail = null;

    private static Method getIHtcTelephonyInternalSendAT_PushMailMethod() throws Exception {

        if (null == methodIHtcTelephonyInternalSendAT_PushMail) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyInternalSendAT_PushMail = c.getMethod("sendAT_PushMail", new Class<?>[] {
                Integer.TYPE,
                Integer.TYPE
            });

        }

        return methodIHtcTelephonyInternalSendAT_PushMail;
    }

    /**
     * Sends the push mail AT command through the internal <code>IHtcTelephonyInternal</code> interface.
     *
     * @param syncResult the first argument of the command.
     * @param plugin the second argument of the command.
     * @throws NoSuchMethodException <br>
     *             This method is a requestor for all internal interface <code>sendAT_PushMail</code>.<br>
     *             If the system does not support this interface,<br>
     *             <code>sendAT_PushMail</code> will throw out an exception.
     */
    public void sendAT_PushMail(int syncResult, int plugin) throws NoSuchMethodException {

        // A missing interface leaves this method as NoSuchMethodException. A caught
        // NullPointerException is only printed, and the method then returns normally as if the
        // command had been sent.
        try {
            Object obj = getIHtcTelephonyInternal();
            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getIHtcTelephonyInternalSendAT_PushMailMethod();
            if (null == m) {
                // null method
                return;
            }

            // Errors thrown by the invoked method arrive wrapped in InvocationTargetException.
            // They therefore take the generic Exception branch and become NoSuchMethodException.
            m.invoke(obj, new Integer(syncResult), new Integer(plugin));

            return;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephonyInternal.sendAT_PushMail() method dose not exist issue
        catch (NoSuchMethodException e) {
            // Rethrown unchanged so the generic Exception branch cannot replace it. This catch
            // must stay ahead of the Exception catch.
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "sendAT_PushMail() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    private static Method methodComHtcServiceHtcTelephonyManagerGetDefault = null;

    /**
     * Shared by every call that needs the service-side manager instance. The static getDefault()
     * is invoked with a null receiver, and callers treat a null instance as unavailable.
     */
    private static Method getComHtcServiceHtcTelephonyManagerGetDefaultMethod() throws Exception {

        if (null == methodComHtcServiceHtcTelephonyManagerGetDefault) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodComHtcServiceHtcTelephonyManagerGetDefault = c.getMethod("getDefault", (Class<?>[]) null);
        }

        return methodComHtcServiceHtcTelephonyManagerGetDefault;
    }

    private static Method methodComHtcServiceHtcTelephonyManagerGetIccOperator = null;

    /**
     * getIccOperator(int) is also looked up by getMethodGetIccOperator into a separate cache
     * field. Both resolve the same signature, so they are filled independently.
     */
    private static Method getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod() throws Exception {

        if (null == methodComHtcServiceHtcTelephonyManagerGetIccOperator) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodComHtcServiceHtcTelephonyManagerGetIccOperator = c.getMethod("getIccOperator", new Class<?>[] {
                Integer.TYPE
            });
        }
        return methodComHtcServiceHtcTelephonyManagerGetIccOperator;
    }

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code) of the provider of the SIM.
     *
     * @param context The Context
     * @param phoneSlot The SIM slot. It should be one of the following:
     *            <ul>
     *            <li>{@link HtcTelephonyManager#PHONE_SLOT1}</li>
     *            <li>{@link HtcTelephonyManager#PHONE_SLOT2}</li>
     *            </ul>
     * @return MCC+MNC (mobile country code + mobile network code) of the provider of the SIM.
     *         Null if the SIM is unavailable. Return an empty String if the requested SIM slot is unavailable.
     * @throws NoSuchMethodException
     */
    public String getSimOperator(Context context, int phoneSlot) throws NoSuchMethodException {

        // dualPhoneEnable never throws. dualGSMPhoneEnable runs only when it returned false, and
        // its NoSuchMethodException is not caught here, so it leaves this method before either
        // branch runs.
        if (HtcTelephonyManager.dualPhoneEnable() || HtcTelephonyManager.dualGSMPhoneEnable()) {

            try {
                // Dual-SIM path. Any failure of the getDefault or getIccOperator call drops to the
                // system property below. A null operator from the service is returned as is and
                // does not trigger the property read.
                Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();

                Object obj = null;
                if (null != m) {
                    obj = m.invoke(null, (Object[]) null);
                }

                if (null == obj) {
                    throw new NoSuchMethodException();
                }

                m = getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod();

                if (null != m) {
                    Object[] args = new Object[1];
                    args[0] = Integer.valueOf(phoneSlot);

                    return (String) m.invoke(obj, args);
                }

                // Dual SIM projects, use property name "gsm.sim.operator.numeric" instead.
            } catch (Throwable throwable) {
                // fall through for RTE
            }

            // fall through
            return getSimOperatorByProp(phoneSlot);
        }

        // Single-SIM path. Only PHONE_SLOT1 is answered, by the framework TelephonyManager; other
        // slots get null. A null context or a missing telephony service ends in
        // NoSuchMethodException.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (null == telephonyManager) {
                throw new NoSuchMethodException();
            }

            if (HtcTelephonyManager.PHONE_SLOT1 == phoneSlot) {
                // return the first SIM info for non-dual capable projects
                return telephonyManager.getSimOperator();
            }

            Log.d(TAG, "wrong phone slot in non-dual projects");
            return null;
        } catch (Throwable e) {
            // for RTE
        }
        throw new NoSuchMethodException();
    }

    /**
     * Holds one operator per slot, comma separated, in slot order, as split by
     * getSimOperatorByProp.
     */
    private static final String PROPERTY_ICC_OPERATOR_NUMERIC = "gsm.sim.operator.numeric";

    /**
     * Maps the slot constants to positions in the comma-separated property. PHONE_SLOT1 (10)
     * becomes index 0 and PHONE_SLOT2 (11) becomes index 1; any other value is used as an index
     * unchanged. Example: "12345,67890" gives "12345" for PHONE_SLOT1 and "67890" for PHONE_SLOT2.
     */
    private static String getSimOperatorByProp(int phoneSlot) throws NoSuchMethodException {
        String strOperator = "";

        if (HtcTelephonyManager.PHONE_SLOT1 == phoneSlot) {
            phoneSlot = 0;
        } else if (HtcTelephonyManager.PHONE_SLOT2 == phoneSlot) {
            phoneSlot = 1;
        }

        // For Dual SIM projects, use property name "gsm.sim.operator.numeric" instead.
        Object[] args = {
            PROPERTY_ICC_OPERATOR_NUMERIC
        };
        try {
            // The arguments name android.os.SystemProperties.get(String). Any exception from the
            // call is logged and reported as NoSuchMethodException, not as an empty operator.
            String prop = (String) HtcReflector.invokeMethod("android.os.SystemProperties", args, "get",
                    new Class<?>[] {
                        String.class
                    });
            // A null or empty property leaves the initial empty string, so the dual-SIM path
            // reports "" rather than null when nothing is published.
            if (prop != null && prop.length() > 0) {
                String[] s = prop.split(",");
                // String.split drops trailing empty pieces, so "12345," has length 1 and
                // PHONE_SLOT2 gets "". An index below zero or past the end also yields "" instead
                // of throwing.
                if (phoneSlot < 0 || phoneSlot >= s.length || s[phoneSlot] == null) {
                    strOperator = "";
                } else {
                    strOperator = s[phoneSlot];
                }
            }
            return strOperator;
        } catch (Exception e) {
            Log.w(TAG, "no isNetworkRoamingExt method", e);
            throw new NoSuchMethodException();
        }
    }

    private static Method methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt = null;

    private static Method getComHtcServiceHtcTelephonyManagerIsNetworkRoamingExtMethod() throws Exception {

        if (null == methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt = c.getMethod("isNetworkRoamingExt",
                    new Class<?>[] {
                        Integer.TYPE
                    });
        }
        return methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt;
    }

    /**
     * Check whether device is roaming or not.<br>
     * <p>
     * Reporting the current state of this GSM phone.
     *
     * @param phoneSlot The SIM slot. It should be one of the following:
     * <ul>
     * <li>{@link HtcTelephonyManager#PHONE_SLOT1}</li>
     * <li>{@link HtcTelephonyManager#PHONE_SLOT2}</li>
     * </ul>
     * </p>
     * @return true if device is roaming.<br>
     *         false if device is not roaming,or do not support roaming abs.<br>
     * @throws NoSuchMethodException
     * @see ServiceState#getRoaming()
     */
    public boolean isNetworkRoamingExt(int phoneSlot) throws NoSuchMethodException {
        // Every failure ends in NoSuchMethodException, including a null reply that fails on
        // unboxing. There is no false fallback when the service is unavailable.
        try {
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();

            Object obj = null;
            if (null != m) {
                obj = m.invoke(null, (Object[]) null);
            }

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            m = getComHtcServiceHtcTelephonyManagerIsNetworkRoamingExtMethod();

            if (null != m) {
                Object[] args = new Object[1];
                args[0] = Integer.valueOf(phoneSlot);

                Boolean bRet = (Boolean) m.invoke(obj, args);
                return bRet.booleanValue();
            }
            Log.w(TAG, "no " + "isNetworkRoamingExt" + " method");
        } catch (Throwable throwable) {
            // fall through for RTE
        }
        throw new NoSuchMethodException();
    }

    private static Method methodGeneralGetter = null;

    /**
     * The same IHtcTelephonyInternal.generalGetter(String, Bundle) is resolved again by
     * getIHtcTelephonyGeneralGetterInternalMethod into another cache field.
     */
    private static Method getGeneralGetterMethod() throws Exception {

        if (null == methodGeneralGetter) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGeneralGetter = c.getMethod("generalGetter", new Class<?>[] {
                String.class, Bundle.class
            });
        }

        return methodGeneralGetter;
    }

    /**
     * Check Network registration, auto or manual mode.
     *
     * @param phoneSlot The SIM slot. It should be one of the following:<br>
     *            <code>PHONE_SLOT1</code> <br>
     *            <code>PHONE_SLOT2</code>
     * @return Network reg mode is auto or not.
     * @throws NoSuchMethodException <br>
     *             Because <code>GeneralGetter</code> dose not exist, <br>
     *             <code>isAutoNetworkSelectionMode</code> will throw out an exception.
     */
    public boolean isAutoNetworkSelectionMode(int phoneSlot) throws NoSuchMethodException {

        try {
            Object obj = getIHtcTelephonyInternal();
            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGeneralGetterMethod();
            if (null == m) {
                // null method
                throw new NoSuchMethodException();
            }

            // The slot is passed unchanged under "arg1". The reply is read under the same key used
            // for the request, and Bundle.getBoolean gives false when that key is absent.
            Bundle parameterBundle = new Bundle();
            parameterBundle.putInt("arg1", phoneSlot);

            obj = m.invoke(obj, "isAutoNetworkSelectionMode", parameterBundle);

            // A null or non-Bundle reply is treated as an unavailable feature, not as false.
            if ((obj instanceof Bundle)) {
                Bundle b = (Bundle) obj;
                return b.getBoolean("isAutoNetworkSelectionMode");
            }

            // for RuntimeException and method does not exist issues
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephonyInternal.generalGetter() method does not
        // exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "isAutoNetworkSelectionMode() remote exception:" + e.getMessage());
        } catch (Exception e) {
            // for RuntimeException
            throw new NoSuchMethodException();
        }

        // Reached only after a caught NullPointerException or RemoteException, so false here also
        // means the query failed.
        return false;
    }

    private static Method methodIHtcTelephonyGeneralGetter = null;

    private static Method getIHtcTelephonyGeneralGetterMethod() throws Exception {

        if (null == methodIHtcTelephonyGeneralGetter) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyGeneralGetter = c.getMethod("generalGetter", new Class<?>[] {
                String.class, android.os.Bundle.class
            });

        }

        return methodIHtcTelephonyGeneralGetter;
    }

    /**
     * Generic getter through the <code>IHtcTelephony</code> interface.
     *
     * @param methodName The name of the value to query.
     * @param args The arguments of the query.
     * @return A <code>Bundle</code> holding the reply of the query.
     * @throws NoSuchMethodException if the interface is unavailable or the call fails.
     * @see #generalSetter(String, Bundle)
     *
     */

    public Bundle generalGetter(String methodName, Bundle args) throws NoSuchMethodException {

        // Every failure is logged below and replaced by a new NoSuchMethodException, including the
        // NoSuchMethodException thrown inside. A null reply is returned as null. A reply that is
        // not a Bundle fails the cast and also becomes NoSuchMethodException.
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method mGeneralGetter = getIHtcTelephonyGeneralGetterMethod();

            if (null == mGeneralGetter) {
                // "IHtcTelephony.generalGetter() method does not exist!!!"
                throw new NoSuchMethodException();
            }

            Object result = mGeneralGetter.invoke(obj, methodName, args);

            return (Bundle) result;
        } catch (Exception e) {
            // for RuntimeException
            Log.e(TAG, "generalGetter exception" + e.toString());
        }

        throw new NoSuchMethodException();
    }

    private static Method methodIHtcTelephonyGeneralGetterInternal = null;

    private static Method getIHtcTelephonyGeneralGetterInternalMethod() throws Exception {

        if (null == methodIHtcTelephonyGeneralGetterInternal) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyGeneralGetterInternal = c.getMethod("generalGetter", new Class<?>[] {
                String.class, android.os.Bundle.class
            });

        }

        return methodIHtcTelephonyGeneralGetterInternal;
    }

    /**
     * Generic getter through the internal <code>IHtcTelephonyInternal</code> interface.
     *
     * @param methodName The name of the value to query.
     * @param args The arguments of the query.
     * @return A <code>Bundle</code> holding the reply of the query.
     * @throws NoSuchMethodException if the interface is unavailable or the call fails.
     * @see #generalGetter(String, Bundle)
     */

    public Bundle generalGetterInternal(String methodName, Bundle args) throws NoSuchMethodException {

        // Same rules as generalGetter, but through the internal interface.
        try {
            Object obj = getIHtcTelephonyInternal();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method mGeneralGetter = getIHtcTelephonyGeneralGetterInternalMethod();

            if (null == mGeneralGetter) {
                // "IHtcTelephonyInternal.generalGetter() method does not exist!!!"
                throw new NoSuchMethodException();
            }

            // getCallForwardNumber passes a null args Bundle, and it is forwarded to the service
            // unchanged.
            Object result = mGeneralGetter.invoke(obj, methodName, args);

            return (Bundle) result;
        } catch (Exception e) {
            // for RuntimeException
            Log.e(TAG, "generalGetter exception" + e.toString());

        }

        throw new NoSuchMethodException();
    }

    private static Method methodIHtcTelephonyGeneralSetter = null;

    private static Method getIHtcTelephonyGeneralSetterMethod() throws Exception {

        if (null == methodIHtcTelephonyGeneralSetter) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyGeneralSetter = c.getMethod("generalSetter", new Class<?>[] {
                String.class, android.os.Bundle.class
            });

        }

        return methodIHtcTelephonyGeneralSetter;
    }

    /**
     * Generic setter through the <code>IHtcTelephony</code> interface.
     *
     * @param methodName The name of the value to set.
     * @param args The arguments of the call.
     * @return A <code>Bundle</code> holding the reply of the call.
     * @throws NoSuchMethodException if the interface is unavailable or the call fails.
     * @see #generalGetter(String, Bundle)
     *
     */
    public Bundle generalSetter(String methodName, Bundle args) throws NoSuchMethodException {

        // Same failure rules as generalGetter. A null reply is returned as null, and every other
        // failure becomes NoSuchMethodException after logging.
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method mGeneralSetter = getIHtcTelephonyGeneralSetterMethod();

            if (null == mGeneralSetter) {
                // "IHtcTelephony.generalSetter() method does not exist!!!"
                throw new NoSuchMethodException();
            }

            Object result = mGeneralSetter.invoke(obj, methodName, args);

            return (Bundle) result;
        } catch (Exception e) {
            // for RuntimeException
            Log.e(TAG, "generalSetter exception" + e.toString());

        }

        throw new NoSuchMethodException();
    }

    private static Method methodIHtcTelephonyGeneralSetterInternal = null;

    private static Method getIHtcTelephonyGeneralSetterInternalMethod() throws Exception {

        if (null == methodIHtcTelephonyGeneralSetterInternal) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodIHtcTelephonyGeneralSetterInternal = c.getMethod("generalSetter", new Class<?>[] {
                String.class, android.os.Bundle.class
            });

        }

        return methodIHtcTelephonyGeneralSetterInternal;
    }

    /**
     * Generic setter through the internal <code>IHtcTelephonyInternal</code> interface.
     *
     * @param methodName The name of the value to set.
     * @param args The arguments of the call.
     * @return A <code>Bundle</code> holding the reply of the call.
     * @throws NoSuchMethodException if the interface is unavailable or the call fails.
     * @see #generalGetter(String, Bundle)
     *
     */

    public Bundle generalSetterInternal(String methodName, Bundle args) throws NoSuchMethodException {

        // Same failure rules as generalSetter, through the internal interface.
        try {
            Object obj = getIHtcTelephonyInternal();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method mGeneralSetter = getIHtcTelephonyGeneralSetterInternalMethod();

            if (null == mGeneralSetter) {
                // "IHtcTelephonyInternal.generalSetter() method does not exist!!!"
                throw new NoSuchMethodException();
            }

            Object result = mGeneralSetter.invoke(obj, methodName, args);

            return (Bundle) result;
        } catch (Exception e) {
            // for RuntimeException
            Log.e(TAG, "generalSetterInternal exception " + e.toString());
        }
        throw new NoSuchMethodException();
    }

    private static Method methodGetNetworkTypeExt = null;

    private static Method getGetNetworkTypeExtMethod() throws Exception {

        if (null == methodGetNetworkTypeExt) {
            Class<?> c = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetNetworkTypeExt = c.getMethod("getNetworkTypeExt", new Class<?>[] {
                Integer.TYPE
            });
        }

        return methodGetNetworkTypeExt;
    }

    /**
     * get NetworkType of Phone Type.
     *
     * @param subId The SIM slot. indicate PHONE_SLOT1, PHONE_SLOT2, GSM, CDMA
     * @return NetworkType of Phone Type.
     * @throws NoSuchMethodException
     */
    public int getNetworkTypeExt(int subId) throws NoSuchMethodException {
        try {
            Object obj = getIHtcTelephony();

            // Unlike the other IHtcTelephony calls, a missing binder is reported as
            // NETWORK_TYPE_UNKNOWN rather than as NoSuchMethodException.
            if (null == obj) {
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }

            Method m = getGetNetworkTypeExtMethod();

            if (null == m) {
                // "IHtcTelephony.getNetworkTypeExt() method does not exist!!!"
                throw new NoSuchMethodException();
            }

            // A null reply fails on intValue() and is caught as NullPointerException, which also
            // yields NETWORK_TYPE_UNKNOWN. Errors from the service arrive as
            // InvocationTargetException and throw NoSuchMethodException.
            Object result = m.invoke(obj, subId);

            return ((Integer) result).intValue();
        } catch (RemoteException e) {
            // ignore it
        } catch (NullPointerException e) {
            // ignore it
        } catch (Exception e) {
            Log.e(TAG, "getNetworkTypeExt exception" + e.toString());
            throw new NoSuchMethodException();
        }

        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    private static Method methodHasIccCardExt = null;

    private static Method getHasIccCardExtMethod() throws Exception {

        if (null == methodHasIccCardExt) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodHasIccCardExt = c.getMethod("hasIccCardExt", new Class<?>[] {
                Integer.TYPE
            });
        }

        return methodHasIccCardExt;
    }

    /**
     * Check the SIM status.
     *
     * @param ctx The Context
     * @param subId The SIM slot. It should be one of the following:
     *            <ul>
     *            <li>{@link HtcTelephonyManager#PHONE_SLOT1}</li>
     *            <li>{@link HtcTelephonyManager#PHONE_SLOT2}</li>
     *            </ul>
     * @return The SIM card has card or not.
     * @throws NoSuchMethodException
     * @see TelephonyManager#hasIccCard()
     */
    public boolean hasIccCardExt(Context ctx, int subId) throws NoSuchMethodException {

        // dualGSMPhoneEnable is evaluated first and can throw NoSuchMethodException out of this
        // method. dualPhoneEnable is consulted only when the first check returned false. The
        // device is treated as single-SIM only when both report false.
        if (false == HtcTelephonyManager.dualGSMPhoneEnable() && false == HtcTelephonyManager.dualPhoneEnable()) {
            // fall back case for single SIM device
            if (HtcTelephonyManager.PHONE_SLOT1 == subId && null != ctx) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                return telephonyManager.hasIccCard();
            }

            // On a single-SIM device, PHONE_SLOT2, any other slot, or a null context reports no
            // card.
            return false;
        }

        try {
            Object obj = getIHtcTelephony();
            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getHasIccCardExtMethod();
            if (null == m) {
                throw new NoSuchMethodException();
            }

            // A null reply fails on booleanValue() and is caught as NullPointerException, so the
            // method returns false.
            obj = m.invoke(obj, subId);
            Boolean bRet = (Boolean) obj;

            return bRet.booleanValue();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.hasIccCardExt() method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "hasIccCardExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return false;
    }

    private static Method methodGetCFUNumber = null;

    private static Method getGetCFUNumberMethod() throws Exception {

        if (null == methodGetCFUNumber) {
            Class<?> c = getIHtcTelephonyClass();
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetCFUNumber = c.getMethod("getCFUNumber", (Class<?>[]) null);
        }

        return methodGetCFUNumber;
    }

    /**
     * Reports the result of CFU query
     *
     * @return If Call Forwarding is active, this string contains the number which call are forwarded. Null when there
     *         is error happened or call forwarding is not active
     */

    public String getCallForwardNumber() throws NoSuchMethodException {

        // SDK_INT above KITKAT_WATCH (API 20) means API 21 or later. Those builds ask
        // generalGetterInternal for "getCFUNumber"; older builds call IHtcTelephony.getCFUNumber()
        // directly. Example: SDK_INT 21 takes the first path, 19 the second.
        boolean isAndroidL = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
        if (isAndroidL) {
            try {
                String key = "getCFUNumber";
                Bundle result = generalGetterInternal(key, null);
                // A null or empty reply means no number. The value is read under the same key that
                // named the request.
                if (result == null || result.size() == 0) {
                    return null;
                }
                return result.getString(key, null);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "getCallForwardNumber() remote exception:" + e.getMessage());
                // On API 21 and later, unavailability is not retried through the direct call
                // below.
                throw e;
            }
        }

        try {
            Object obj = getIHtcTelephony();
            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetCFUNumberMethod();
            if (null == m) {
                throw new NoSuchMethodException();
            }

            obj = m.invoke(obj, (Object[]) null);
            String strRet = (String) obj;

            return strRet;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.getCFUNumber() method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "getCallForwardNumber() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        // Reached after a caught NullPointerException or RemoteException. So null covers both
        // inactive forwarding and a failed query.
        return null;
    }

    private static Method methodGetIccState = null;

    private static Method getGetIccStateMethod() throws Exception {

        if (null == methodGetIccState) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetIccState = c.getMethod("getIccState", new Class<?>[] {
                Integer.TYPE
            });
        }
        return methodGetIccState;
    }

    /**
     * <p>
     * Get sim state of PHONE_SLOT1/PHONE_SLOT2. The sim state can be one of following possible values:
     * </p>
     * <ul>
     * <li>{@link TelephonyManager#SIM_STATE_UNKNOWN}</li>
     * <li>{@link TelephonyManager#SIM_STATE_ABSENT}</li>
     * <li>{@link TelephonyManager#SIM_STATE_PIN_REQUIRED}</li>
     * <li>{@link TelephonyManager#SIM_STATE_PUK_REQUIRED}</li>
     * <li>{@link TelephonyManager#SIM_STATE_NETWORK_LOCKED}</li>
     * <li>{@link TelephonyManager#SIM_STATE_READY}</li>
     * </ul>
     *
     * @param id
     *            {@link HtcTelephonyManager#PHONE_SLOT1}<br>
     *            {@link HtcTelephonyManager#PHONE_SLOT2}
     * @return possible values defined in TelephonyManager
     * @throws NoSuchMethodException
     * @see TelephonyManager#getSimState()
     */
    public int getSimState(int id) throws NoSuchMethodException {

        // Every failure path ends in NoSuchMethodException. A caught NullPointerException falls
        // through to the final throw, so no state value is returned as an error marker.
        try {
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();

            Object obj = null;
            if (null != m) {
                obj = m.invoke(null, (Object[]) null);
            }

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            m = getGetIccStateMethod();

            if (null != m) {
                Object[] args = new Object[1];
                args[0] = Integer.valueOf(id);
                Object result = m.invoke(obj , args);

                // A null reply fails on intValue(), and that NullPointerException also ends in
                // NoSuchMethodException.
                return ((Integer) result).intValue();
            } else {
                Log.w(TAG, "no getIccState method");
                throw new NoSuchMethodException();
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for com.htc.service.HtcTelephonyManager.getIccState method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        throw new NoSuchMethodException();
    }

    private static Method methodShowIncallScreen = null;

    private static Method getShowIncallScreenMethod() throws Exception {

        if (null == methodShowIncallScreen) {
            Class<?> c = getIHtcTelephonyClass();
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodShowIncallScreen = c.getMethod("showIncallScreen", (Class<?>[]) null);
        }

        return methodShowIncallScreen;
    }

    /**
     * Display the incall screen.
     */
    public void showIncallScreen() throws NoSuchMethodException {
        // The service's return value is ignored. After a caught NullPointerException or
        // RemoteException the method returns normally.
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getShowIncallScreenMethod();
            if (null != m) {
                obj = m.invoke(obj, (Object[]) null);
                return;
            }
            throw new NoSuchMethodException();

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.showIncallScreen() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "showIncallScreen() remote exception:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NoSuchMethodException();
        }
    }

    private static Method methodCDMAEndCall = null;

    private static Method getCDMAEndCallMethod() throws Exception {

        if (null == methodCDMAEndCall) {

            Class<?> c = getIHtcTelephonyClass();
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodCDMAEndCall = c.getMethod("htcCdmaEndCall", (Class<?>[]) null);
        }

        return methodCDMAEndCall;
    }

    /**
     * Indicate system end a cdma call.
     *
     * @return the result reported by the service; false on error.
     * @throws NoSuchMethodException
     * @see #showIncallScreen()
     */
    public boolean htcCdmaEndCall() throws NoSuchMethodException {

        // false is returned both for a false reply and after a caught NullPointerException or
        // RemoteException, including a null reply that fails on unboxing.
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getCDMAEndCallMethod();

            if (null != m) {
                obj = m.invoke(obj, (Object[]) null);
                Boolean bRet = (Boolean) obj;

                return bRet.booleanValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.htcCdmaEndCall() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "showIncallScreen() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return false;
    }

    private static Method methodGetDetailIccStatus = null;

    private static Method getGetDetailIccStatusMethod() throws Exception {

        if (null == methodGetDetailIccStatus) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetDetailIccStatus = c.getMethod("getDetailIccStatus", (Class<?>[]) null);
        }

        return methodGetDetailIccStatus;
    }

    private static Method methodGetDetailIccStatusExt = null;

    private static Method getGetDetailIccStatusExtMethod() throws Exception {

        if (null == methodGetDetailIccStatusExt) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            // int.class and Integer.TYPE are the same Class object, so either form matches a
            // primitive int parameter.
            methodGetDetailIccStatusExt = c.getMethod("getDetailIccStatusExt", new Class<?>[] {
                int.class
            });
        }

        return methodGetDetailIccStatusExt;
    }

    /**
     * Returns the detailed ICC status reported by <code>IHtcTelephony</code>.
     *
     * @return the status values, or null on error.
     * @see #unBlockPin(String, String)
     */
    public int[] getDetailIccStatus() throws NoSuchMethodException {

        // null is returned both for a null reply and after a caught NullPointerException or
        // RemoteException. Other failures throw NoSuchMethodException.
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetDetailIccStatusMethod();
            if (null != m) {
                obj = m.invoke(obj, (Object[]) null);

                return (int[]) obj;
            }
            throw new NoSuchMethodException();

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.getDetailIccStatus() method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "getDetailIccStatus() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return null;
    }

    /**
     * Per-slot form of getDetailIccStatus. The slot is boxed and passed unchanged, and null
     * results carry the same meaning as in getDetailIccStatus.
     */
    public int[] getDetailIccStatusExt(int subId) throws NoSuchMethodException {

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetDetailIccStatusExtMethod();

            if (null != m) {
                obj = m.invoke(obj, Integer.valueOf(subId));
                return (int[]) obj;
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.getDetailIccStatusExt()
        // method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "getDetailIccStatusExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return null;
    }

    private static Method methodGetSubsidyLockTypes = null;

    private static Method getGetSubsidyLockTypesMethod() throws Exception {

        if (null == methodGetSubsidyLockTypes) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetSubsidyLockTypes = c.getMethod("getSubsidyLockTypes", (Class<?>[]) null);
        }

        return methodGetSubsidyLockTypes;
    }

    /**
     * Get device subsidy lock information.<br>
     *
     * @return a 32-bit unsigned integer represent all SIM lock information.
     * @throws NoSuchMethodException
     */
    public int getSubsidyLockTypes() throws NoSuchMethodException {
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetSubsidyLockTypesMethod();

            if (null != m) {
                obj = m.invoke(obj, (Object[]) null);
                Integer bRet = (Integer) obj;

                return bRet.intValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.getSubsidyLockTypes() method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "getSubsidyLockTypes() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        // 0 is also the value after a caught NullPointerException or RemoteException, so it cannot
        // be told apart from a reply of 0.
        return 0;
    }

    private static Method methodUnBlockPin = null;

    private static Method getUnBlockPinMethod() throws Exception {

        if (null == methodUnBlockPin) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodUnBlockPin = c.getMethod("unBlockPin", new Class<?>[] {
                String.class, String.class
            });
        }
        return methodUnBlockPin;
    }

    /**
     * Enables a PIN code after SIM has entered PUK code.
     *
     * @param puk The Personal Unblocking Key.
     * @param newPin A string representing the new PIN code.
     * @return true if the PIN was applied correctly.
     * @see #getDetailIccStatus()
     */
    public boolean unBlockPin(String puk, String newPin) throws NoSuchMethodException {
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getUnBlockPinMethod();

            if (null != m) {
                // A null reply fails on booleanValue() and yields false, the same result as a
                // rejected PUK.
                obj = m.invoke(obj, new Object[] {
                    puk, newPin
                });
                Boolean bRet = (Boolean) obj;

                return bRet.booleanValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.unBlockPin() method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "unBlockPin() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return false;
    }

    private static Method methodSupplySubsidyLockPin = null;

    private static Method getSupplySubsidyLockPinMethod() throws Exception {

        if (null == methodSupplySubsidyLockPin) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodSupplySubsidyLockPin = c.getMethod("supplySubsidyLockPin", new Class<?>[] {
                String.class, String.class
            });
        }
        return methodSupplySubsidyLockPin;
    }

    /**
     * send a SIMMELOCK (subsidy lock) device PIN to the SIM.
     *
     * @param lockType lock type such as SP,SPN,SP2,SPN2
     * @param Pin The subsidy lock pin.
     * @return the result reported by the service; false on error.
     * @see #getDetailIccStatus()
     */
    public boolean supplySubsidyLockPin(String lockType, String Pin) throws NoSuchMethodException {
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getSupplySubsidyLockPinMethod();

            if (null != m) {
                // Both strings are passed unchanged. A null reply, like a caught RemoteException,
                // yields false.
                obj = m.invoke(obj, new Object[] {
                    lockType, Pin
                });
                Boolean bRet = (Boolean) obj;

                return bRet.booleanValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.supplySubsidyLockPin() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "supplySubsidyLockPin() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return false;
    }

    private static Method methodSupplyPinExt = null;

    private static Method getSupplyPinExtMethod() throws Exception {

        if (null == methodSupplyPinExt) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodSupplyPinExt = c.getMethod("supplyPinExt", new Class<?>[] {
                String.class, Integer.TYPE
            });
        }
        return methodSupplyPinExt;
    }

    /**
     * send pin to SIM to unlock
     *
     * @param subscriptionIdOrSlot The SIM slot. MUST be one of the following:
     *            {@link HtcTelephonyManager#PHONE_SLOT1} or {@link HtcTelephonyManager#PHONE_SLOT2}
     * @return true if successful; false on error
     * @see #getDetailIccStatusExt(int)
     */
    public boolean supplyPinExt(String Pin, int subscriptionIdOrSlot) throws NoSuchMethodException {

        // The slot is passed unchanged as the int argument. Unlike getSimOperatorByProp, no
        // mapping of PHONE_SLOT1 or PHONE_SLOT2 to an index happens here.
        Log.d(TAG, "supplyPinExt");

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getSupplyPinExtMethod();

            if (null != m) {
                obj = m.invoke(obj, new Object[] {
                    Pin, Integer.valueOf(subscriptionIdOrSlot)
                });
                Boolean bRet = (Boolean) obj;

                return bRet.booleanValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.supplyPinExt() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "supplyPinExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return false;
    }

    private static Method methodSupplyPukExt = null;

    private static Method getSupplyPukExtMethod() throws Exception {

        if (null == methodSupplyPukExt) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodSupplyPukExt = c.getMethod("supplyPukExt", new Class<?>[] {
                String.class, String.class, Integer.TYPE
            });
        }
        return methodSupplyPukExt;
    }

    /**
     * Supplies a Personal Unblocking Key (PUK) acquired from the network operator.
     *
     * @param puk The Personal Unblocking Key.
     * @param newPin A string representing the new PIN code.
     * @param phoneType The phone type of the SIM to send the PUK.
     * @return true if PUK was sent correctly.
     * @see #getDetailIccStatus()
     * @see #unBlockPin(String, String)
     * @see HtcTelephonyManager#PHONE_SLOT1
     * @see HtcTelephonyManager#PHONE_SLOT2
     */
    public boolean supplyPukExt(String puk, String newPin, int phoneType) throws NoSuchMethodException {
        // phoneType is boxed and passed unchanged as the third argument, after the PUK and the new
        // PIN.
        Log.d(TAG, "supplyPukExt");
        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getSupplyPukExtMethod();

            if (null != m) {
                obj = m.invoke(obj, new Object[] {
                    puk, newPin, Integer.valueOf(phoneType)
                });
                Boolean bRet = (Boolean) obj;

                return bRet.booleanValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.supplyPukExt() method does not exist issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "supplyPukExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return false;
    }

    private static Method methodDialWithoutDelay = null;

    private static Method getDialWithoutDelayMethod() throws Exception {

        if (null == methodDialWithoutDelay) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodDialWithoutDelay = c.getMethod("dialWithoutDelay", new Class<?>[] {
                Intent.class
            });
        }
        return methodDialWithoutDelay;
    }

    /**
     * start the dialing call immediately
     *
     * @param intent The intent containing the call data.
     * @return true if the dialing call request is sent
     * @see Intent
     * @see #showIncallScreen()
     */
    public boolean dialWithoutDelay(Intent intent) throws NoSuchMethodException {

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {

                throw new NoSuchMethodException();
            }

            Method m = getDialWithoutDelayMethod();
            if (null != m) {
                // The intent is passed unchanged. false covers both a request the service declined
                // and a caught NullPointerException or RemoteException.
                obj = m.invoke(obj, new Object[] {
                    intent
                });

                Boolean bRet = (Boolean) obj;

                return bRet.booleanValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.dialWithoutDelay() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "dialWithoutDelay() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return false;
    }

    private static Method methodGetCallStateExt = null;

    private static Method getGetCallStateExtMethod() throws Exception {

        if (null == methodGetCallStateExt) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetCallStateExt = c.getMethod("getCallStateExt", new Class<?>[] {
                int.class
            });
        }

        return methodGetCallStateExt;
    }

    /**
     * get call state of the specified phone, used to get the status of each SIM on a dual SIM device
     *
     * @param subId The SIM slot. MUST be one of the following:
     *            {@link HtcTelephonyManager#PHONE_SLOT1} or {@link HtcTelephonyManager#PHONE_SLOT2}
     * @return the call state reported by the service; 0 on error.
     * @see TelephonyManager#getCallState()
     */

    public int getCallStateExt(int subId) throws NoSuchMethodException {

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetCallStateExtMethod();
            if (null != m) {
                // subId is autoboxed into the one-element argument array.
                obj = m.invoke(obj, new Object[] {
                    subId
                });

                return ((Integer) obj).intValue();
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for IHtcTelephony.getCallStateExt() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "getCallStateExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        // CALL_STATE_IDLE is also the value after a caught NullPointerException or
        // RemoteException, so a failed query looks like an idle phone.
        return TelephonyManager.CALL_STATE_IDLE;
    }

    private static Method methodMissedCallNotification = null;

    private static Method getCancelMissedCallNotificationMethod() throws Exception {

        if (null == methodMissedCallNotification) {
            Class<?> c = getIHtcTelephonyClass();

            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodMissedCallNotification = c.getMethod("cancelMissedCallsNotification", (Class<?>[]) null);
        }

        return methodMissedCallNotification;
    }

    /**
     * Cancels the missed call notification through <code>IHtcTelephony</code>.
     *
     * @throws NoSuchMethodException if method does not exist
     */
    public void cancelMissedCallsNotification() throws NoSuchMethodException {
        Log.d(TAG, "cancelMissedCallsNotification");

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getCancelMissedCallNotificationMethod();

            if (null != m) {
                // With no varargs given, invoke passes no arguments, matching the no-argument
                // lookup.
                m.invoke(obj);

                return;
            }
            throw new NoSuchMethodException();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // throw new NoSuchMethodException for cancelMissedCallsNotification() method does not exist
        // issue
        catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException e) {
            Log.w(TAG, "cancelMissedCallsNotification() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    private static Method methodGetServiceState = null;

    private static Method getGetServiceStateMethod() throws Exception {

        if (null == methodGetServiceState) {
            Class<?> c = getIHtcTelephonyClass();
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetServiceState = c.getMethod("getServiceState", (Class<?>[]) null);
        }

        return methodGetServiceState;
    }

    /**
     * Returns the result of the returned value ServiceState.
     *
     * @return the service state
     * @see ServiceState
     */

    public int getServiceState() throws NoSuchMethodException {

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetServiceStateMethod();

            if (null == m) {
                throw new NoSuchMethodException();
            }

            obj = m.invoke(obj, (Object[]) null);
            Integer iRet = (Integer) obj;

            return iRet.intValue();
        } catch (RemoteException ex) {
            Log.e(TAG, "getServiceState(): RemoteException", ex);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            // for RuntimeException
            Log.e(TAG, "getServiceState exception:" + e.toString());
            throw new NoSuchMethodException();
        }

        // -1 is returned only after a caught RemoteException or NullPointerException. Other
        // failures throw NoSuchMethodException.
        return -1;
    }

    private static Method methodGetHtcServiceStateExt = null;

    /**
     * Fallback value of getHtcServiceStateExt when the query fails with a RemoteException or
     * NullPointerException.
     */
    private static final int STATE_POWER_OFF = 3;

    private static Method getGetHtcServiceStateExtMethod() throws Exception {

        if (null == methodGetHtcServiceStateExt) {
            Class<?> c = getIHtcTelephonyClass();
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetHtcServiceStateExt = c.getMethod("getHtcServiceStateExt", new Class<?>[] {
                int.class
            });
        }

        return methodGetHtcServiceStateExt;
    }

    /**
     * Extented from getServiceState(), return state of the specified phone.<br>
     * This is which phone slot you want to get ServiceState.
     *
     * @param phoneSlot The SIM slot. MUST be one of the following:
     *            {@link HtcTelephonyManager#PHONE_SLOT1} or {@link HtcTelephonyManager#PHONE_SLOT2}
     * @return the service state
     * @see ServiceState
     */

    public int getHtcServiceStateExt(int phoneSlot) throws NoSuchMethodException {

        try {
            Object obj = getIHtcTelephony();

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            Method m = getGetHtcServiceStateExtMethod();

            if (null == m) {
                throw new NoSuchMethodException();
            }

            obj = m.invoke(obj, new Object[] {
                Integer.valueOf(phoneSlot)
            });
            Integer iRet = (Integer) obj;

            return iRet.intValue();
        } catch (RemoteException ex) {
            Log.e(TAG, "getHtcServiceStateExt(): RemoteException", ex);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            // for RuntimeException
            Log.e(TAG, "getHtcServiceStateExt exception:" + e.toString());
            throw new NoSuchMethodException();
        }

        // A failed query reads as STATE_POWER_OFF (3), not as an exception.
        return STATE_POWER_OFF;
    }

    private static Method methodGetCurrentSlotPhoneType = null;

    private static Method getGetCurrentSlotPhoneTypeMethod() throws Exception {

        if (null == methodGetCurrentSlotPhoneType) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetCurrentSlotPhoneType = c.getMethod("getCurrentSlotPhoneType", new Class<?>[] {
                Integer.TYPE
            });
        }
        return methodGetCurrentSlotPhoneType;
    }

    /**
     * Get current type of used this slot.
     *
     * @param slot The SIM slot. MUST be one of the following:
     *            {@link HtcTelephonyManager#PHONE_SLOT1} or {@link HtcTelephonyManager#PHONE_SLOT2}
     * @return Current using type of this SIM slot. Return slot-based phone type values:<br>
     *         <OL>
     *         <LI>{@link HtcTelephonyManager#PHONE_TYPE_NONE}
     *         <LI>{@link HtcTelephonyManager#PHONE_TYPE_CDMA}
     *         <LI>{@link HtcTelephonyManager#PHONE_TYPE_GSM}
     *         </OL>
     * @throws NoSuchMethodException
     * @see HtcTelephonyManager.dualPhoneEnable()
     * @see HtcTelephonyManager.dualGSMPhoneEnable()
     * @see TelephonyManager#getPhoneType()
     */
    public int getCurrentSlotPhoneType(int slot) throws NoSuchMethodException {

        try {
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();

            Object obj = null;
            if (null != m) {
                obj = m.invoke(null, (Object[]) null);
            }

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            m = getGetCurrentSlotPhoneTypeMethod();

            if (null != m) {
                Object[] args = new Object[1];
                args[0] = Integer.valueOf(slot);
                Object result = m.invoke(obj, args);

                return ((Integer) result).intValue();
            } else {
                Log.w(TAG, "no getCurrentSlot1PhoneType method");
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            // Unlike most methods here, a NullPointerException is not swallowed. So every failure,
            // including a null reply, throws NoSuchMethodException.
            throw new NoSuchMethodException();
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    private static Method methodPerformHtcPhoneActionActionExt = null;

    private static Method getPerformHtcPhoneActionActionExtMethod() throws Exception {

        if (null == methodPerformHtcPhoneActionActionExt) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            // The service method is named performHtcPhoneActionExt, without the repeated "Action"
            // in the local method name.
            methodPerformHtcPhoneActionActionExt = c.getMethod("performHtcPhoneActionExt", new Class<?>[] {
                Integer.TYPE, Integer.TYPE
            });

        }

        return methodPerformHtcPhoneActionActionExt;
    }

    /**
     * Performs a phone action on the given phone.
     *
     * @param action To decide what kind of action you want to perform:
     *            <ul>
     *            <li>{@link HtcTelephonyManager#ACTION_ANSWER_RINGING_CALL}</li>
     *            <li>{@link HtcTelephonyManager#ACTION_REJECT_RINGING_CALL}</li>
     *            <li>{@link HtcTelephonyManager#ACTION_SILENCE_RINGING_CALL}</li>
     *            </ul>
     * @param phoneType To decide which phone to do the actio. It shall be on one of the following:
     *            {@link HtcTelephonyManager#PHONE_SLOT1} or {@link HtcTelephonyManager#PHONE_SLOT2}.
     * @throws NoSuchMethodException
     */

    public void performHtcPhoneActionActionExt(int action, int phoneType) throws NoSuchMethodException {
        try {

            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object obj = null;
            if (null != m) {
                obj = m.invoke(null, (Object[]) null);
            }

            if (null == obj) {
                throw new NoSuchMethodException();
            }

            m = getPerformHtcPhoneActionActionExtMethod();

            if (null != m) {
                // Order matters: action first, then slot, matching the (int, int) signature looked
                // up above.
                Object[] args = new Object[2];
                args[0] = Integer.valueOf(action);
                args[1] = Integer.valueOf(phoneType);

                m.invoke(obj, args);
                return;
            } else {
                Log.w(TAG, "no getCurrentSlot1PhoneType method");
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw new NoSuchMethodException();
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    private static Method methodGetCompleteVoiceMailNumberExt = null;

    private static Method getGetCompleteVoiceMailNumberExtMethod() throws Exception {

        if (null == methodGetCompleteVoiceMailNumberExt) {
            Class<?> c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null) {
                throw new NoSuchMethodException();
            }

            methodGetCompleteVoiceMailNumberExt = c.getMethod("getCompleteVoiceMailNumberExt", new Class<?>[] {
                Integer.TYPE
            });
        }
        return methodGetCompleteVoiceMailNumberExt;
    }

    /**
     * Retrieves the complete voice mail number for dual sim.<br>
     *
     * @param phoneTypeOrSlot The phone type or slot of the SIM.
     * @return The complete voice mail number.
     * @throws NoSuchMethodException
     * @see HtcTelephonyManager#PHONE_SLOT1
     * @see HtcTelephonyManager#PHONE_SLOT2
     */

    public static String getCompleteVoiceMailNumberExt(int phoneTypeOrSlot) throws NoSuchMethodException {

        // Static, unlike its neighbours, so it relies only on the static caches. Any Exception,
        // including a failed cast, becomes NoSuchMethodException; a null reply is returned as
        // null.
        try {
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object instance = null;

            if (null != m) {
                instance = m.invoke(null, (Object[]) null);
            }

            if (null == instance) {
                throw new NoSuchMethodException();
            }

            m = getGetCompleteVoiceMailNumberExtMethod();

            if (null == m) {
                // no where expected to reach here
                throw new NoSuchMethodException();
            }

            Object[] args = new Object[1];
            args[0] = Integer.valueOf(phoneTypeOrSlot);
            return (String) m.invoke(instance, args);
        } catch (Exception e) {
            // avoid crash for Runtime exception
        }
        throw new NoSuchMethodException();
    }

    private static Method methodHtcCdmaExitRadioPowerSaveMode = null;

    /**
     * ClassNotFoundException is converted here, so this helper's only checked exception is
     * NoSuchMethodException. That lets the callers below catch just the four reflection
     * exceptions.
     */
    private static Method getHtcCdmaExitRadioPowerSaveModeMethod() throws NoSuchMethodException {
        if (null == methodHtcCdmaExitRadioPowerSaveMode) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodHtcCdmaExitRadioPowerSaveMode = c.getMethod("htcCdmaExitRadioPowerSaveMode",
                    (Class<?>[]) null);
        }

        return methodHtcCdmaExitRadioPowerSaveMode;
    }

    /**
     * send a command to radio to exit power save mode
     *
     * @see #showIncallScreen()
     * @throws NoSuchMethodException
     */
    public void htcCdmaExitRadioPowerSaveMode() throws NoSuchMethodException {

        // Only the four checked reflection exceptions are translated. Runtime exceptions, such as
        // a ClassCastException, reach the caller unchanged.
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                // A failed getDefault lookup becomes NoSuchMethodException("getDefault Fail"). The
                // outer catch logs it and rethrows a fresh exception with the generic message, so
                // the specific cause survives only in the log.
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getHtcCdmaExitRadioPowerSaveModeMethod();

            if (null != m) {
                m.invoke(htcTelephonyManagerObj, (Object[]) null);
                return;
            }

        } catch (NoSuchMethodException e) {
            // Also receives the NoSuchMethodException thrown inside the try, so it is logged once
            // here and then replaced.
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodHandlePinMmi = null;

    private static Method getMethodHandlePinMmi() throws NoSuchMethodException {
        if (null == methodHandlePinMmi) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodHandlePinMmi = c.getMethod("handlePinMmi", new Class<?>[]
                    {String.class, int.class});
        }

        return methodHandlePinMmi;
    }

    /**
     * Processes a MMI code (USSD code).
     *
     * @param dialString
     * @param phoneType The phone type to use.
     * @return true is recognized as an USSD command; false otherwise.
     */
    public boolean handlePinMmi(String dialString, int phoneType) throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodHandlePinMmi();
            Object obj = null;
            if (null != m) {
                obj = m.invoke(htcTelephonyManagerObj, dialString, Integer.valueOf(phoneType));
            }

            // A null or non-Boolean reply is treated as unavailable, not as false.
            if (obj == null || !(obj instanceof Boolean)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

            return (Boolean) obj;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodGetDeviceIdExt = null;

    private static Method getMethodGetDeviceIdExt() throws NoSuchMethodException {
        if (null == methodGetDeviceIdExt) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodGetDeviceIdExt = c.getMethod("getDeviceIdExt", new Class<?>[]
                    {int.class});
        }

        return methodGetDeviceIdExt;
    }

    /**
     * Returns the unique device ID, for example, the IMEI for GSM phones.
     *
     * @param phoneType The phone type of the device.
     * @return DeviceId, or null if the service returns none.
     * @throws throws NoSuchMethodException if can not get deviceID by the special method
     * @see TelephonyManger#getDeviceId().
     */
    public String getDeviceIdExt(int phoneType) throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodGetDeviceIdExt();
            Object obj = null;
            if (null != m) {
                // phoneType is autoboxed into the varargs array.
                obj = m.invoke(htcTelephonyManagerObj, phoneType);
            }

            // A null reply passes through as null. Any other non-String reply is reported as
            // NoSuchMethodException.
            if (obj != null && !(obj instanceof String)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

            return (String) obj;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodGetIccOperator = null;

    private static Method getMethodGetIccOperator() throws NoSuchMethodException {
        if (null == methodGetIccOperator) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodGetIccOperator = c.getMethod("getIccOperator", new Class<?>[]
                    {Integer.TYPE});
        }

        return methodGetIccOperator;
    }

    /**
     * Returns the operator of the SIM in the given slot.
     *
     * @param slot indicate which slot to get the SIM.
     * @return The operator of the specified SIM. Return null when icc is not available.
     * @throws throws NoSuchMethodException if the operator can not be read by the special method
     */
    public String getIccOperator(int slot) throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodGetIccOperator();
            Object obj = null;
            if (null != m) {
                // The slot is passed unchanged. A null operator is returned as null, and a
                // non-String reply throws NoSuchMethodException.
                obj = m.invoke(htcTelephonyManagerObj, slot);
            }

            if (obj != null && !(obj instanceof String)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

            return (String) obj;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodSendAT_BRIC = null;

    private static Method getMethodSendAT_BRIC() throws NoSuchMethodException {
        if (null == methodSendAT_BRIC) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodSendAT_BRIC = c.getMethod("sendAT_BRIC", (Class<?>[])null);
        }

        return methodSendAT_BRIC;
    }

    /**
     * Sends the BRIC AT command through the HTC telephony service.
     *
     * @throws throws NoSuchMethodException if the command can not be sent by the special method
     */
    public void sendAT_BRIC() throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodSendAT_BRIC();

            if (null != m) {
                // The reply is ignored. A normal return only means the call was made without a
                // reflection failure.
                m.invoke(htcTelephonyManagerObj, (Object[]) null);
            }
            return;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodGetNetworkOperatorExt = null;

    private static Method getMethodGetNetworkOperatorExt() throws NoSuchMethodException {
        if (null == methodGetNetworkOperatorExt) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodGetNetworkOperatorExt = c.getMethod("getNetworkOperatorExt", new Class<?>[]
                    {Integer.TYPE});
        }

        return methodGetNetworkOperatorExt;
    }

    /**
     * @param phoneType The SIM slot. indicate PHONE_SLOT1, PHONE_SLOT2, GSM, CDMA
     * @return Network operator of specified to SIM, as reported by the service.
     * @throws throws NoSuchMethodException if the operator can not be read by the special method
     * @see com.htc.service.HtcTelephonyManager#PHONE_TYPE_CDMA
     * @see com.htc.service.HtcTelephonyManager#PHONE_TYPE_GSM
     * @see com.htc.service.HtcTelephonyManager#PHONE_TYPE_SUB_GSM
     * @see com.htc.service.HtcTelephonyManager#PHONE_TYPE_NONE
     */
    public String getNetworkOperatorExt(int phoneType) throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodGetNetworkOperatorExt();
            Object obj = null;
            if (null != m) {
                // phoneType is passed unchanged. A null reply is returned as null.
                obj = m.invoke(htcTelephonyManagerObj, phoneType);
            }

            if (obj != null && !(obj instanceof String)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

            return (String) obj;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodGetVTSimulatedMode = null;
    private static Method getMethodGetVTSimulatedMode() throws NoSuchMethodException {
        if (null == methodGetVTSimulatedMode) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodGetVTSimulatedMode = c.getMethod("getVTSimulatedMode", (Class<?>[])null);
        }

        return methodGetVTSimulatedMode;
    }
    /**
     * Get status of VTmode.
     * returns true if vt is simulated mode; false otherwise.
     */
    public boolean getVTSimulatedMode() throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodGetVTSimulatedMode();
            Object obj = null;
            if (null != m) {
                obj = m.invoke(htcTelephonyManagerObj, (Object[])null);
            }

            // A null reply is reported as NoSuchMethodException. A non-Boolean reply fails the
            // cast below with a ClassCastException, which is not caught here.
            if (obj == null) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

            return (Boolean) obj;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodSetVTSimulatedMode = null;
    private static Method getMethodSetVTSimulatedMode() throws NoSuchMethodException {
        if (null == methodSetVTSimulatedMode) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            // Boolean.TYPE matches a primitive boolean parameter. A method declared with a boxed
            // Boolean would not be found.
            methodSetVTSimulatedMode = c.getMethod("setVTSimulatedMode", new Class<?>[]
                    {Boolean.TYPE});
        }

        return methodSetVTSimulatedMode;
    }

    /**
     * Set VT to simulated mode.
     * @param enable false means to disable VT simulated mode.
     */
    public void setVTSimulatedMode(boolean enable) throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodSetVTSimulatedMode();

            if (null != m) {
                // enable is autoboxed for invoke, and the reply is ignored.
                m.invoke(htcTelephonyManagerObj, enable);
            }
            return;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodGetVTLoopBackMode = null;

    private static Method getMethodGetVTLoopBackMode() throws NoSuchMethodException {
        if (null == methodGetVTLoopBackMode) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodGetVTLoopBackMode = c.getMethod("getVTLoopBackMode", (Class<?>[])null);
        }

        return methodGetVTLoopBackMode;
    }
    /**
     * Get status of VTLoobBack.
     * returns true if VTmode is loopback mode; false otherwise.
     */
    public boolean getVTLoopBackMode() throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodGetVTLoopBackMode();
            Object obj = null;
            if (null != m) {
                obj = m.invoke(htcTelephonyManagerObj, (Object[])null);
            }

            // Same rules as getVTSimulatedMode. A null reply throws NoSuchMethodException, while a
            // non-Boolean reply escapes as ClassCastException.
            if (obj == null) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

            return (Boolean) obj;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodSetVTLoopBackMode = null;
    private static Method getMethodSetVTLoopBackMode() throws NoSuchMethodException {
        if (null == methodSetVTLoopBackMode) {
            Class<?> c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");

            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }

            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodSetVTLoopBackMode = c.getMethod("setVTLoopBackMode", new Class<?>[]
                    {Boolean.TYPE});
        }

        return methodSetVTLoopBackMode;
    }
    /**
     * Set VTLoopBack mode.
     * @param enable false means to disable VT loobback mode.
     */
    public void setVTLoopBackMode(boolean enable) throws NoSuchMethodException {
        try {
            Method methodGetDefault = null;
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }

            Object htcTelephonyManagerObj = null;
            if (null != methodGetDefault) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[]) null);
            }

            if (null == htcTelephonyManagerObj) {
                throw new NoSuchMethodException();
            }

            Method m = getMethodSetVTLoopBackMode();

            if (null != m) {
                // enable is autoboxed for invoke, and the reply is ignored.
                m.invoke(htcTelephonyManagerObj, enable);
            }
            return;

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    private static Method methodTelephonyManagerGetDefault = null;
    private static Method getTelephonyManagerGetDefaultMethod() throws NoSuchMethodException {
        if (null == methodTelephonyManagerGetDefault) {
            Class<?> c = null;
            try {
                c = Class.forName("android.telephony.TelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null) {
                throw new NoSuchMethodException();
            }
            // TelephonyManager.getDefault() is a hidden static method, looked up by name and
            // cached after the first success.
            methodTelephonyManagerGetDefault = c.getMethod("getDefault",
                    (Class<?>[]) null);
        }
        return methodTelephonyManagerGetDefault;
    }

    private static Method methodIsMultiSimEnabled = null;
    private static Method getIsMultiSimEnabledMethod() throws NoSuchMethodException {
        if (null == methodIsMultiSimEnabled) {
            Class<?> c = null;
            try {
                c = Class.forName("android.telephony.TelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null) {
                throw new NoSuchMethodException();
            }
            methodIsMultiSimEnabled = c.getMethod("isMultiSimEnabled",
                    (Class<?>[]) null);
        }
        return methodIsMultiSimEnabled;
    }

    /**
     * getDefault is static, so it is invoked with a null receiver. Every failure, lookup or call,
     * is reported as NoSuchMethodException.
     */
    private static TelephonyManager getTelephonyManager() throws NoSuchMethodException {
        TelephonyManager tm = null;
        Method methodGetTelephonyManager = null;
        try {
            methodGetTelephonyManager = getTelephonyManagerGetDefaultMethod();
            tm = (TelephonyManager) methodGetTelephonyManager.invoke(null,
                    (Object[]) null);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return tm;
    }

    /**
     * Fallback for dualGSMPhoneEnable, using the framework's hidden TelephonyManager instance. Any
     * failure becomes NoSuchMethodException, including a null result that cannot be unboxed to
     * boolean.
     */
    private static boolean isMultiSimEnabled() throws NoSuchMethodException {
        boolean isMultiSim = false;
        try {
            TelephonyManager tm = getTelephonyManager();
            Method methodIsMultiSimEnabled = getIsMultiSimEnabledMethod();
            isMultiSim = (boolean) methodIsMultiSimEnabled.invoke(tm, (Object[])null);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return isMultiSim;
    }
}
