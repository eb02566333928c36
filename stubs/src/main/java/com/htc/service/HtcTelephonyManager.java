/*
 * Stand-in for the vendor's service-side telephony manager, which this host lacks: a client of
 * the stand-in "htctelephony" service, com.htc.service.HtcTelephonyService. Only the members that
 * the library calls; getDefault() is null while no service is registered.
 */
package com.htc.service;

import static android.telephony.TelephonyManager.*;

import java.util.regex.Matcher;

public class HtcTelephonyManager {
    /* Actions of performHtcPhoneActionExt. */
    static final int ACTION_ANSWER_RINGING_CALL = 1;
    static final int ACTION_REJECT_RINGING_CALL = 2;
    static final int ACTION_SILENCE_RINGING_CALL = 3;
    static final int ACTION_SEND_MSG = 4;

    private final HtcTelephonyService service;

    private HtcTelephonyManager(HtcTelephonyService service) {
        this.service = service;
    }

    public static HtcTelephonyManager getDefault() {
        HtcTelephonyService service = HtcTelephonyService.running();
        return (service == null ? null : new HtcTelephonyManager(service));
    }

    /** Both slots have a radio. */
    public static boolean dualPhoneEnable() {
        HtcTelephonyService service = HtcTelephonyService.running();
        return service != null && service.slots[0].radioType != PHONE_TYPE_NONE && service.slots[1].radioType != PHONE_TYPE_NONE;
    }

    /** Both slots have a radio, and neither is CDMA. */
    public static boolean dualGSMPhoneEnable() {
        HtcTelephonyService service = HtcTelephonyService.running();
        return dualPhoneEnable() && service.slots[0].radioType != PHONE_TYPE_CDMA && service.slots[1].radioType != PHONE_TYPE_CDMA;
    }

    public String getIccOperator(int slot) {
        return service.slot(slot).iccOperator;
    }

    public boolean isNetworkRoamingExt(int slot) {
        HtcTelephonyService.Slot s = service.slot(slot);
        return s.inService() && !s.networkOperator.equals(s.iccOperator);
    }

    public int getIccState(int slot) {
        return service.slot(slot).iccState();
    }

    /** The radio's phone type while a card is in the slot, else PHONE_TYPE_NONE. */
    public int getCurrentSlotPhoneType(int slot) {
        HtcTelephonyService.Slot s = service.slot(slot);
        return (s.iccOperator == null ? PHONE_TYPE_NONE : s.radioType);
    }

    /** Acts on a ringing call of the given slot or radio; a rejected call counts as missed. */
    public void performHtcPhoneActionExt(int action, int phoneType) {
        HtcTelephonyService.Slot s = service.slot(phoneType);
        if (s.callState != CALL_STATE_RINGING) {
            return;
        }
        if (action == ACTION_ANSWER_RINGING_CALL) {
            s.callState = CALL_STATE_OFFHOOK;
        } else if (action == ACTION_REJECT_RINGING_CALL || action == ACTION_SEND_MSG) {
            s.callState = CALL_STATE_IDLE;
            service.missedCalls++;
        } else if (action == ACTION_SILENCE_RINGING_CALL) {
            service.ringerSilenced = true;
        }
    }

    public String getCompleteVoiceMailNumberExt(int phoneTypeOrSlot) {
        HtcTelephonyService.Slot s = service.slot(phoneTypeOrSlot);
        return (s.iccOperator == null ? null : s.voiceMailNumber);
    }

    public void htcCdmaExitRadioPowerSaveMode() {
        service.radioPowerSave = false;
    }

    /** Carries out "**04*old*new*new#" (change PIN) and "**05*PUK*new*new#" (unblock); true for either. */
    public boolean handlePinMmi(String dialString, int phoneType) {
        HtcTelephonyService.Slot s = service.slot(phoneType);
        Matcher change = HtcTelephonyService.CHANGE_PIN.matcher(dialString);
        Matcher unblock = HtcTelephonyService.UNBLOCK_PIN.matcher(dialString);
        if (change.matches()) {
            if (change.group(2).equals(change.group(3)) && s.iccState() == SIM_STATE_READY && s.checkPin(change.group(1))) {
                s.pin = change.group(2);
            }
            return true;
        } else if (unblock.matches()) {
            if (unblock.group(2).equals(unblock.group(3))) {
                s.unblock(unblock.group(1), unblock.group(2));
            }
            return true;
        }
        return false;
    }

    public String getDeviceIdExt(int phoneType) {
        return service.slot(phoneType).deviceId;
    }

    public void sendAT_BRIC() {
        service.modemCommands.add("BRIC");
    }

    public String getNetworkOperatorExt(int phoneType) {
        HtcTelephonyService.Slot s = service.slot(phoneType);
        return (s.serviceState() == android.telephony.ServiceState.STATE_POWER_OFF ? null : s.networkOperator);
    }

    public boolean getVTSimulatedMode() {
        return service.vtSimulatedMode;
    }

    public void setVTSimulatedMode(boolean enable) {
        service.vtSimulatedMode = enable;
    }

    public boolean getVTLoopBackMode() {
        return service.vtLoopBackMode;
    }

    public void setVTLoopBackMode(boolean enable) {
        service.vtLoopBackMode = enable;
    }
}
