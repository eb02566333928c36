/*
 * Stand-in for the vendor's internal telephony binder interface (service
 * "htctelephonyinternal"), which this host lacks. Only the members that the library calls;
 * com.htc.service.HtcTelephonyService registers its implementation.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IHtcTelephonyInternal extends IInterface {
    void sendAT_PushMail(int syncResult, int plugin);
    Bundle generalGetter(String name, Bundle args);
    Bundle generalSetter(String name, Bundle args);

    abstract class Stub extends Binder implements IHtcTelephonyInternal {
        public static IHtcTelephonyInternal asInterface(IBinder binder) {
            return binder == null ? null : (IHtcTelephonyInternal) binder.queryLocalInterface(IHtcTelephonyInternal.class.getCanonicalName());
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
