/*
 * Stand-in for the vendor's telephony service and for the device under it (radios, SIM cards,
 * the network, calls, the modem), which this host lacks. install() registers it with
 * Robolectric's ServiceManager as "htctelephony" (IHtcTelephony) and "htctelephonyinternal"
 * (IHtcTelephonyInternal); com.htc.service.HtcTelephonyManager reaches it there. Every answer is
 * computed from what the calls and the device-side setters (addRadio, insertSim, attachNetwork,
 * ring, lockSubsidy) put in.
 */
package com.htc.service;

import static android.telephony.TelephonyManager.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IHtcTelephony;
import com.android.internal.telephony.IHtcTelephonyInternal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtcTelephonyService extends IHtcTelephony.Stub {
    public static final int PHONE_SLOT1 = 10;
    public static final int PHONE_SLOT2 = 11;
    static final int PIN_TRIES = 3;
    static final int PUK_TRIES = 10;
    /** Subsidy lock types; bit i of getSubsidyLockTypes() stands for LOCK_TYPES[i]. */
    public static final List<String> LOCK_TYPES = Arrays.asList("SP", "SPN", "SP2", "SPN2");
    static final Pattern CHANGE_PIN = Pattern.compile("\\*\\*04\\*(\\d+)\\*(\\d+)\\*(\\d+)#");
    static final Pattern UNBLOCK_PIN = Pattern.compile("\\*\\*05\\*(\\d+)\\*(\\d+)\\*(\\d+)#");
    static final Pattern REGISTER_CALL_FORWARD = Pattern.compile("\\*\\*?21\\*(\\+?\\d+)#");
    static final String ERASE_CALL_FORWARD = "##21#";

    /** One SIM slot: its radio, its card and the network it is attached to. */
    class Slot {
        int radioType = PHONE_TYPE_NONE;
        String deviceId;
        String iccOperator; // null while no card is inserted
        String voiceMailNumber;
        String pin;
        String puk;
        boolean pinLocked;
        int pinTries;
        int pukTries;
        String networkOperator; // null while not attached
        int networkType = NETWORK_TYPE_UNKNOWN;
        int callState = CALL_STATE_IDLE;

        int iccState() {
            if (iccOperator == null) {
                return SIM_STATE_ABSENT;
            } else if (pukTries == 0) {
                return SIM_STATE_PERM_DISABLED;
            } else if (pinTries == 0) {
                return SIM_STATE_PUK_REQUIRED;
            } else if (pinLocked) {
                return SIM_STATE_PIN_REQUIRED;
            }
            return subsidyLocks != 0 ? SIM_STATE_NETWORK_LOCKED : SIM_STATE_READY;
        }

        int serviceState() {
            if (radioType == PHONE_TYPE_NONE || (radioPowerSave && radioType == PHONE_TYPE_CDMA)) {
                return ServiceState.STATE_POWER_OFF;
            } else if (networkOperator == null) {
                return ServiceState.STATE_OUT_OF_SERVICE;
            }
            return iccState() == SIM_STATE_READY ? ServiceState.STATE_IN_SERVICE : ServiceState.STATE_EMERGENCY_ONLY;
        }

        boolean inService() {
            return serviceState() == ServiceState.STATE_IN_SERVICE;
        }

        /** A wrong PIN counts down; at 0 only the PUK helps. */
        boolean checkPin(String given) {
            if (iccState() != SIM_STATE_PIN_REQUIRED && iccState() != SIM_STATE_READY) {
                return false;
            } else if (given != null && given.equals(pin)) {
                pinTries = PIN_TRIES;
                return true;
            }
            pinTries--;
            return false;
        }

        boolean unblock(String givenPuk, String newPin) {
            if (iccState() != SIM_STATE_PUK_REQUIRED) {
                return false;
            } else if (givenPuk == null || !givenPuk.equals(puk) || newPin == null || !newPin.matches("\\d{4,8}")) {
                pukTries--;
                return false;
            }
            pin = newPin;
            pinTries = PIN_TRIES;
            pukTries = PUK_TRIES;
            pinLocked = false;
            return true;
        }

        int[] detail() {
            return new int[] {iccState(), pinTries, pukTries};
        }
    }

    final Slot[] slots = {new Slot(), new Slot()};
    final Map<String, Bundle> generalValues = new HashMap<String, Bundle>();
    final String[] subsidyPins = new String[LOCK_TYPES.size()];
    int subsidyLocks;
    String callForwardNumber;
    public boolean vtSimulatedMode;
    public boolean vtLoopBackMode;
    public boolean radioPowerSave;
    public boolean ringerSilenced;
    public boolean incallScreenShown;
    public int missedCalls;
    public final List<String> modemCommands = new ArrayList<String>();

    /** Registers a new device with no radio and no card, and returns it for setting up. */
    public static HtcTelephonyService install() {
        final HtcTelephonyService service = new HtcTelephonyService();
        ShadowServiceManager.addBinderService("htctelephony", IHtcTelephony.class, service);
        ShadowServiceManager.addBinderService("htctelephonyinternal", IHtcTelephonyInternal.class, new IHtcTelephonyInternal.Stub() {
            public void sendAT_PushMail(int syncResult, int plugin) {
                service.modemCommands.add("PUSHMAIL=" + syncResult + "," + plugin);
            }

            public Bundle generalGetter(String name, Bundle args) {
                return service.generalGetter(name, args);
            }

            public Bundle generalSetter(String name, Bundle args) {
                return service.generalSetter(name, args);
            }
        });
        return service;
    }

    /** The registered service, or null while none is registered. */
    static HtcTelephonyService running() {
        IBinder binder = ServiceManager.getService("htctelephony");
        return (HtcTelephonyService) IHtcTelephony.Stub.asInterface(binder);
    }

    /* Device side: what the hardware, the cards and the network do. */

    public void addRadio(int slot, int phoneType, String deviceId) {
        Slot s = slot(slot);
        s.radioType = phoneType;
        s.deviceId = deviceId;
    }

    /** A null pin means a card without PIN lock. */
    public void insertSim(int slot, String iccOperator, String voiceMailNumber, String pin, String puk) {
        Slot s = slot(slot);
        s.iccOperator = iccOperator;
        s.voiceMailNumber = voiceMailNumber;
        s.pin = pin;
        s.puk = puk;
        s.pinLocked = (pin != null);
        s.pinTries = PIN_TRIES;
        s.pukTries = PUK_TRIES;
        // The platform publishes the cards' operators, one per slot, and the first to TelephonyManager.
        String first = (slots[0].iccOperator == null ? "" : slots[0].iccOperator);
        ShadowSystemProperties.override("gsm.sim.operator.numeric", first + "," + (slots[1].iccOperator == null ? "" : slots[1].iccOperator));
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimOperator(first);
    }

    public void attachNetwork(int slot, String networkOperator, int networkType) {
        Slot s = slot(slot);
        s.networkOperator = networkOperator;
        s.networkType = networkType;
    }

    /** An incoming call; it rings only on an idle slot in service. */
    public void ring(int slot) {
        Slot s = slot(slot);
        if (s.inService() && s.callState == CALL_STATE_IDLE) {
            s.callState = CALL_STATE_RINGING;
            ringerSilenced = false;
        }
    }

    public void lockSubsidy(String lockType, String pin) {
        int bit = LOCK_TYPES.indexOf(lockType);
        subsidyLocks |= (1 << bit);
        subsidyPins[bit] = pin;
    }

    /** A slot id (PHONE_SLOT1, PHONE_SLOT2) or the phone type of a radio. */
    Slot slot(int slotOrPhoneType) {
        if (slotOrPhoneType == PHONE_SLOT1 || slotOrPhoneType == PHONE_SLOT2) {
            return slots[slotOrPhoneType - PHONE_SLOT1];
        }
        for (Slot s : slots) {
            if (s.radioType != PHONE_TYPE_NONE && s.radioType == slotOrPhoneType) {
                return s;
            }
        }
        throw new IllegalArgumentException("no slot or radio " + slotOrPhoneType);
    }

    /* IHtcTelephony */

    /** Values stored by generalSetter under a name and the slot in "arg1". */
    public Bundle generalGetter(String name, Bundle args) {
        Bundle reply = new Bundle();
        if ("isAutoNetworkSelectionMode".equals(name)) {
            reply.putBoolean(name, true); // until told otherwise, the radio selects the network
        } else if ("getCFUNumber".equals(name) && callForwardNumber != null) {
            reply.putString(name, callForwardNumber);
        }
        Bundle stored = generalValues.get(generalKey(name, args));
        if (stored != null) {
            reply.putAll(stored);
        }
        return reply;
    }

    public Bundle generalSetter(String name, Bundle args) {
        Bundle stored = (args == null ? new Bundle() : new Bundle(args));
        stored.remove("arg1");
        generalValues.put(generalKey(name, args), stored);
        return new Bundle(stored);
    }

    private static String generalKey(String name, Bundle args) {
        return name + "@" + (args == null ? 0 : args.getInt("arg1", 0));
    }

    public int getNetworkTypeExt(int subId) {
        Slot s = slot(subId);
        return s.inService() ? s.networkType : NETWORK_TYPE_UNKNOWN;
    }

    public boolean hasIccCardExt(int subId) {
        return slot(subId).iccOperator != null;
    }

    public void showIncallScreen() {
        incallScreenShown = (slots[0].callState != CALL_STATE_IDLE || slots[1].callState != CALL_STATE_IDLE);
    }

    public boolean htcCdmaEndCall() {
        for (Slot s : slots) {
            if (s.radioType == PHONE_TYPE_CDMA && s.callState != CALL_STATE_IDLE) {
                s.callState = CALL_STATE_IDLE;
                return true;
            }
        }
        return false;
    }

    public int[] getDetailIccStatus() {
        return slots[0].detail();
    }

    public int[] getDetailIccStatusExt(int subId) {
        return slot(subId).detail();
    }

    public int getSubsidyLockTypes() {
        return subsidyLocks;
    }

    public boolean unBlockPin(String puk, String newPin) {
        return slots[0].unblock(puk, newPin);
    }

    public boolean supplySubsidyLockPin(String lockType, String pin) {
        int bit = LOCK_TYPES.indexOf(lockType);
        if (bit < 0 || (subsidyLocks & (1 << bit)) == 0 || pin == null || !pin.equals(subsidyPins[bit])) {
            return false;
        }
        subsidyLocks &= ~(1 << bit);
        return true;
    }

    public boolean supplyPinExt(String pin, int slot) {
        Slot s = slot(slot);
        if (s.iccState() != SIM_STATE_PIN_REQUIRED || !s.checkPin(pin)) {
            return false;
        }
        s.pinLocked = false;
        return true;
    }

    public boolean supplyPukExt(String puk, String newPin, int phoneType) {
        return slot(phoneType).unblock(puk, newPin);
    }

    /** Dials the intent's tel: number on the first idle slot in service; "**21*n#" and "##21#" set and erase call forwarding. */
    public boolean dialWithoutDelay(Intent intent) {
        String number = (intent.getData() == null ? null : intent.getData().getSchemeSpecificPart());
        if (number == null) {
            return false;
        }
        Matcher forward = REGISTER_CALL_FORWARD.matcher(number);
        if (forward.matches() || ERASE_CALL_FORWARD.equals(number)) {
            callForwardNumber = (forward.matches() ? forward.group(1) : null);
            return true;
        }
        for (Slot s : slots) {
            if (s.inService() && s.callState == CALL_STATE_IDLE) {
                s.callState = CALL_STATE_OFFHOOK;
                return true;
            }
        }
        return false;
    }

    public int getCallStateExt(int subId) {
        return slot(subId).callState;
    }

    public void cancelMissedCallsNotification() {
        missedCalls = 0;
    }

    public int getServiceState() {
        return slots[0].serviceState();
    }

    public int getHtcServiceStateExt(int slot) {
        return slot(slot).serviceState();
    }
}
