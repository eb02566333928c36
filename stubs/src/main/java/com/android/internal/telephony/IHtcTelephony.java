/*
 * Stand-in for the vendor's telephony binder interface (service "htctelephony"), which this host
 * lacks. Only the members that the library calls. Its implementation is
 * com.htc.service.HtcTelephonyService.
 */
package com.android.internal.telephony;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IHtcTelephony extends IInterface {
    Bundle generalGetter(String name, Bundle args);
    Bundle generalSetter(String name, Bundle args);
    int getNetworkTypeExt(int subId);
    boolean hasIccCardExt(int subId);
    void showIncallScreen();
    boolean htcCdmaEndCall();
    int[] getDetailIccStatus();
    int[] getDetailIccStatusExt(int subId);
    int getSubsidyLockTypes();
    boolean unBlockPin(String puk, String newPin);
    boolean supplySubsidyLockPin(String lockType, String pin);
    boolean supplyPinExt(String pin, int slot);
    boolean supplyPukExt(String puk, String newPin, int phoneType);
    boolean dialWithoutDelay(Intent intent);
    int getCallStateExt(int subId);
    void cancelMissedCallsNotification();
    int getServiceState();
    int getHtcServiceStateExt(int slot);

    abstract class Stub extends Binder implements IHtcTelephony {
        /**
         * Generated AIDL code wraps a binder that has no local interface in a proxy; this stub
         * returns null for it instead.
         */
        public static IHtcTelephony asInterface(IBinder binder) {
            return binder == null ? null : (IHtcTelephony) binder.queryLocalInterface(IHtcTelephony.class.getCanonicalName());
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
