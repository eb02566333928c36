/*
 * Robolectric tests that drive HtcTelephonyManager against an HtcTelephonyService fake and check
 * each result against how the fake was set up. Before every test a new fake is installed as a
 * dual-SIM device. Slot 1 has a GSM radio whose card and network share one operator. Slot 2 has a
 * CDMA radio whose card and network operators differ. Tests then change the fake (PIN cards,
 * subsidy locks, ringing calls, power save) and read the effect back through the manager, or
 * inspect the fake's recorded fields directly.
 */
package com.htc.lib3.phonecontacts.telephony;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;
import static android.telephony.TelephonyManager.SIM_STATE_NETWORK_LOCKED;
import static android.telephony.TelephonyManager.SIM_STATE_PIN_REQUIRED;
import static android.telephony.TelephonyManager.SIM_STATE_PUK_REQUIRED;
import static android.telephony.TelephonyManager.SIM_STATE_READY;
import static com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.ServiceState;

import com.htc.service.HtcTelephonyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HtcTelephonyManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final HtcTelephonyManager htm = HtcTelephonyManager.getDefault();
    private HtcTelephonyService device;

    @Before
    public void installDualSimDevice() {
        device = HtcTelephonyService.install();
        // The third argument is the device id that getDeviceIdExt returns for the radio's phone
        // type, as deviceIdAndVoiceMail checks.
        device.addRadio(PHONE_SLOT1, PHONE_TYPE_GSM, "356938035643809");
        device.addRadio(PHONE_SLOT2, PHONE_TYPE_CDMA, "A1000012345678");
        // The third argument is the number getCompleteVoiceMailNumberExt reports for the slot. The
        // last two, PIN and PUK, are null here, and insertPinCard shows that giving a PIN makes
        // the card require one.
        device.insertSim(PHONE_SLOT1, "310260", "+15550100", null, null);
        device.insertSim(PHONE_SLOT2, "311480", null, null, null);
        // Slot 1 attaches to its own card's operator, while slot 2 attaches to 310410 against card
        // 311480; networkState checks that only slot 2 reports roaming.
        device.attachNetwork(PHONE_SLOT1, "310260", NETWORK_TYPE_LTE);
        device.attachNetwork(PHONE_SLOT2, "310410", NETWORK_TYPE_EVDO_A);
    }

    /**
     * Reinserting slot 2's card with PIN 0000 and PUK 87654321 puts it in SIM_STATE_PIN_REQUIRED,
     * as simAndIccState asserts.
     */
    private void insertPinCard() {
        device.insertSim(PHONE_SLOT2, "311480", null, "0000", "87654321");
    }

    @Test
    public void dualSimCapabilityAndSlotPhoneType() throws Exception {
        assertTrue(dualPhoneEnable());
        assertFalse(dualGSMPhoneEnable());
        assertEquals(PHONE_TYPE_GSM, htm.getCurrentSlotPhoneType(PHONE_SLOT1));
        assertEquals(PHONE_TYPE_CDMA, htm.getCurrentSlotPhoneType(PHONE_SLOT2));
    }

    @Test
    public void simAndIccState() throws Exception {
        insertPinCard();
        // lockSubsidy leaves slot 1 in SIM_STATE_NETWORK_LOCKED until supplySubsidyLockPin gets
        // the matching code, as pinPukSubsidyUnlockAndPinMmi shows.
        device.lockSubsidy("SPN", "1111");

        assertEquals("310260", htm.getSimOperator(context, PHONE_SLOT1));
        assertEquals("311480", htm.getIccOperator(PHONE_SLOT2));
        assertEquals(SIM_STATE_NETWORK_LOCKED, htm.getSimState(PHONE_SLOT1));
        assertEquals(SIM_STATE_PIN_REQUIRED, htm.getSimState(PHONE_SLOT2));
        assertTrue(htm.hasIccCardExt(context, PHONE_SLOT2));
        // Each array is {state, PIN tries left, PUK tries left}, starting at 3 and 10;
        // wrongPinCountsDownUntilOnlyThePukHelps counts both down.
        assertArrayEquals(new int[] {SIM_STATE_NETWORK_LOCKED, 3, 10}, htm.getDetailIccStatus());
        assertArrayEquals(new int[] {SIM_STATE_PIN_REQUIRED, 3, 10}, htm.getDetailIccStatusExt(PHONE_SLOT2));
        assertEquals(0b10, htm.getSubsidyLockTypes());
    }

    @Test
    public void simOperatorOfADualSimDeviceFallsBackToTheProperty() throws Exception {
        // the service knows no slot 0, so the first entry of gsm.sim.operator.numeric is read
        assertEquals("310260", htm.getSimOperator(context, 0));
    }

    @Test
    public void simOperatorOfASingleSimDeviceComesFromTelephonyManager() throws Exception {
        // Re-adding slot 2 with PHONE_TYPE_NONE makes the device single-SIM, so slot 1's operator
        // comes from TelephonyManager and slot 2 has none.
        device.addRadio(PHONE_SLOT2, PHONE_TYPE_NONE, null);

        assertFalse(dualPhoneEnable());
        assertEquals("310260", htm.getSimOperator(context, PHONE_SLOT1));
        assertNull(htm.getSimOperator(context, PHONE_SLOT2));
    }

    @Test
    public void pinPukSubsidyUnlockAndPinMmi() throws Exception {
        insertPinCard();
        device.lockSubsidy("SP", "2222");

        assertTrue(htm.supplyPinExt("0000", PHONE_SLOT2));
        // This MMI code changes slot 2's PIN from 0000 to 1357, while a plain dial string is not
        // handled and returns false.
        assertTrue(htm.handlePinMmi("**04*0000*1357*1357#", PHONE_TYPE_CDMA));
        assertFalse(htm.handlePinMmi("5550123", PHONE_TYPE_CDMA));
        // A wrong subsidy code is refused; only the matching 2222 moves slot 1 from network-locked
        // to READY.
        assertFalse(htm.supplySubsidyLockPin("SP", "9999"));
        assertTrue(htm.supplySubsidyLockPin("SP", "2222"));
        assertEquals(SIM_STATE_READY, htm.getSimState(PHONE_SLOT1));

        // Reinserting the card with PIN 1357 makes it require a PIN again, so the next supply
        // checks the value the MMI code set.
        device.insertSim(PHONE_SLOT2, "311480", null, "1357", "87654321");
        assertTrue(htm.supplyPinExt("1357", PHONE_SLOT2)); // the PIN changed by the MMI code
    }

    @Test
    public void wrongPinCountsDownUntilOnlyThePukHelps() throws Exception {
        // Slot 1 gets PIN 1234 and PUK 12345678, so it starts PIN-locked with 3 tries.
        device.insertSim(PHONE_SLOT1, "310260", null, "1234", "12345678");
        // Three wrong PINs: the tries left at index 1 go from 3 to 2, then 1, then 0.
        for (int tries = 2; tries >= 0; tries--) {
            assertFalse(htm.supplyPinExt("9999", PHONE_SLOT1));
            assertEquals(tries, htm.getDetailIccStatus()[1]);
        }
        assertEquals(SIM_STATE_PUK_REQUIRED, htm.getSimState(PHONE_SLOT1));
        // Once the PUK is required, even the right PIN is refused.
        assertFalse(htm.supplyPinExt("1234", PHONE_SLOT1));
        // A wrong PUK costs one PUK try, 10 down to 9. The slot is chosen here by PHONE_TYPE_GSM,
        // not by slot number.
        assertFalse(htm.supplyPukExt("11111111", "2468", PHONE_TYPE_GSM));
        assertEquals(9, htm.getDetailIccStatus()[2]);

        // The right PUK with a new PIN unblocks the card and returns slot 1 to READY.
        assertTrue(htm.unBlockPin("12345678", "2468"));
        assertEquals(SIM_STATE_READY, htm.getSimState(PHONE_SLOT1));
    }

    @Test
    public void networkState() throws Exception {
        assertFalse(htm.isNetworkRoamingExt(PHONE_SLOT1));
        assertTrue(htm.isNetworkRoamingExt(PHONE_SLOT2));
        assertTrue(htm.isAutoNetworkSelectionMode(PHONE_SLOT1));
        assertEquals(NETWORK_TYPE_LTE, htm.getNetworkTypeExt(PHONE_SLOT1));
        // The operator is chosen by phone type: CDMA selects slot 2, whose network is 310410.
        assertEquals("310410", htm.getNetworkOperatorExt(PHONE_TYPE_CDMA));
        assertEquals(ServiceState.STATE_IN_SERVICE, htm.getServiceState());

        // With slot 2's card PIN-locked, its service drops to emergency only and its network type
        // to unknown.
        insertPinCard();
        assertEquals(ServiceState.STATE_EMERGENCY_ONLY, htm.getHtcServiceStateExt(PHONE_SLOT2));
        assertEquals(NETWORK_TYPE_UNKNOWN, htm.getNetworkTypeExt(PHONE_SLOT2));
    }

    @Test
    public void callControlAndState() throws Exception {
        // The call is placed on slot 1, which goes off hook.
        assertTrue(htm.dialWithoutDelay(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550123"))));
        assertEquals(CALL_STATE_OFFHOOK, htm.getCallStateExt(PHONE_SLOT1));
        htm.showIncallScreen();
        assertTrue(device.incallScreenShown);

        device.ring(PHONE_SLOT2);
        assertEquals(CALL_STATE_RINGING, htm.getCallStateExt(PHONE_SLOT2));
        // Rejecting slot 2's ringing call, selected by PHONE_TYPE_CDMA, leaves it idle and counts
        // one missed call.
        htm.performHtcPhoneActionActionExt(ACTION_REJECT_RINGING_CALL, PHONE_TYPE_CDMA);
        assertEquals(CALL_STATE_IDLE, htm.getCallStateExt(PHONE_SLOT2));
        assertEquals(1, device.missedCalls);
        htm.cancelMissedCallsNotification();
        assertEquals(0, device.missedCalls);

        // With no CDMA call in progress, ending one returns false.
        assertFalse(htm.htcCdmaEndCall());
        device.ring(PHONE_SLOT2);
        // Here the target is given as PHONE_SLOT2 rather than a phone type. Answering takes the
        // slot off hook, so the end call below returns true.
        htm.performHtcPhoneActionActionExt(ACTION_ANSWER_RINGING_CALL, PHONE_SLOT2);
        assertEquals(CALL_STATE_OFFHOOK, htm.getCallStateExt(PHONE_SLOT2));
        assertTrue(htm.htcCdmaEndCall());
        assertEquals(CALL_STATE_IDLE, htm.getCallStateExt(PHONE_SLOT2));

        assertNull(htm.getCallForwardNumber());
        // %23 is the URL escape of '#', so the dialed code is **21*5550199#, after which the
        // forward number reads 5550199.
        assertTrue(htm.dialWithoutDelay(new Intent(Intent.ACTION_CALL, Uri.parse("tel:**21*5550199%23"))));
        assertEquals("5550199", htm.getCallForwardNumber());
    }

    @Test
    public void deviceIdAndVoiceMail() throws Exception {
        assertEquals("356938035643809", htm.getDeviceIdExt(PHONE_TYPE_GSM));
        assertEquals("A1000012345678", htm.getDeviceIdExt(PHONE_TYPE_CDMA));
        assertEquals("+15550100", getCompleteVoiceMailNumberExt(PHONE_SLOT1));
        // Slot 2's card was inserted with no voice mail number, so the result is null.
        assertNull(getCompleteVoiceMailNumberExt(PHONE_SLOT2));
    }

    @Test
    public void modemCommands() throws Exception {
        htm.sendAT_PushMail(1, 2);
        htm.sendAT_BRIC();
        // Commands are recorded in call order, with the push mail arguments written as 1,2.
        assertEquals(Arrays.asList("PUSHMAIL=1,2", "BRIC"), device.modemCommands);

        // Power save on the fake makes slot 2 report power off until htcCdmaExitRadioPowerSaveMode
        // brings it back in service.
        device.radioPowerSave = true;
        assertEquals(ServiceState.STATE_POWER_OFF, htm.getHtcServiceStateExt(PHONE_SLOT2));
        htm.htcCdmaExitRadioPowerSaveMode();
        assertEquals(ServiceState.STATE_IN_SERVICE, htm.getHtcServiceStateExt(PHONE_SLOT2));
    }

    @Test
    public void videoCallTestModes() throws Exception {
        // The two modes are stored separately, so setting one leaves the other as it was.
        htm.setVTSimulatedMode(true);
        htm.setVTLoopBackMode(false);
        assertTrue(htm.getVTSimulatedMode());
        assertFalse(htm.getVTLoopBackMode());
        htm.setVTLoopBackMode(true);
        assertTrue(htm.getVTLoopBackMode());
    }

    @Test
    public void generalSetterStoresWhatTheGettersRead() throws Exception {
        Bundle manual = new Bundle();
        // arg1 selects the slot the value applies to: only slot 2 goes to manual selection, and
        // slot 1 stays automatic.
        manual.putInt("arg1", PHONE_SLOT2);
        manual.putBoolean("isAutoNetworkSelectionMode", false);
        htm.generalSetterInternal("isAutoNetworkSelectionMode", manual);
        assertFalse(htm.isAutoNetworkSelectionMode(PHONE_SLOT2));
        assertTrue(htm.isAutoNetworkSelectionMode(PHONE_SLOT1));

        Bundle tone = new Bundle();
        tone.putString("ringTone", "bells");
        // A value set through the public setter reads back through both the public and the
        // internal getter.
        htm.generalSetter("ringTone", tone);
        assertEquals("bells", htm.generalGetter("ringTone", null).getString("ringTone"));
        assertEquals("bells", htm.generalGetterInternal("ringTone", null).getString("ringTone"));
    }

    @Test
    public void unregisteredServiceGivesTheDocumentedResult() throws Exception {
        // With both telephony services unavailable, some calls throw NoSuchMethodException while
        // getNetworkTypeExt returns NETWORK_TYPE_UNKNOWN.
        ShadowServiceManager.setServiceAvailability("htctelephony", false);
        ShadowServiceManager.setServiceAvailability("htctelephonyinternal", false);

        assertThrows(NoSuchMethodException.class, () -> htm.getCallStateExt(PHONE_SLOT1));
        assertThrows(NoSuchMethodException.class, () -> htm.getSimState(PHONE_SLOT1));
        assertThrows(NoSuchMethodException.class, () -> htm.sendAT_PushMail(1, 2));
        assertEquals(NETWORK_TYPE_UNKNOWN, htm.getNetworkTypeExt(PHONE_SLOT1));
    }
}
