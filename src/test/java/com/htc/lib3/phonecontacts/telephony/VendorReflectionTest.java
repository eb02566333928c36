/*
 * Exercises the library's reflection wrappers over platform and vendor classes under Robolectric:
 * string constants read by class and field name, ServiceState getters, device management commands
 * routed to a phone object, general method and field calls, and CDMA caller-name lookups. Where a
 * vendor member is absent on this host, each test expects either a fallback value (null, -1) or a
 * specific exception type from the wrapper. The DM test runs the main looper by hand, because
 * replies arrive through a Handler.
 */
package com.htc.lib3.phonecontacts.telephony;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.ServiceState;

import com.android.internal.telephony.DmCommandPhone;
import com.htc.lib3.phonecontacts.telephony.internal.HtcPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VendorReflectionTest {

    @Test
    public void telephonyConstants() {
        assertEquals("ss", Constants.getStringFieldValue("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_STATE"));
        // These vendor constants are absent on this host, so the expected fallbacks are null for
        // strings and -1 for the int.
        assertNull(Constants.HtcIccCardConstants.INTENT_KEY_ICC_PROVISIONED);
        assertEquals(-1, Constants.HtcIccCardConstants.UICC_TYPE_3G);
        assertNull(Constants.TelephonyIntent.ACTION_EXTRA_SIM_STATE_CHANGED);
    }

    @Test
    public void serviceState() throws Exception {
        ServiceState state = new ServiceState();
        state.setVoiceRoaming(true);
        assertTrue(HtcServiceState.getVoiceRoaming(state));
        state.setVoiceRoaming(false);
        assertFalse(HtcServiceState.getVoiceRoaming(state));
        // Voice roaming round-trips through the platform setter, but the phone type is expected to
        // fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HtcServiceState.getPhoneType(state));
    }

    @Test
    public void minMatchIsAbsent() {
        assertThrows(NoSuchFieldException.class, PhoneUtils::getHtcMinMatch);
    }

    @Test
    public void dmCommandAnswersThroughTheMessage() throws Exception {
        List<Object> replies = new ArrayList<Object>();
        // Messages sent to this handler wait in the main looper's queue until idleMainLooper runs
        // them; without that call, replies would still be empty at the assertion.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(msg.obj);
            }
        };
        DmCommandPhone phone = new DmCommandPhone();
        // The stub phone answers SET with "OK" and GET with the stored value, so the replies
        // arrive in send order as ["OK", "en"].
        HtcPhone.requestHtcDMCommand(phone, "SET ./DevInfo/Lang en", handler.obtainMessage());
        HtcPhone.requestHtcDMCommand(phone, "GET ./DevInfo/Lang", handler.obtainMessage());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("OK", "en"), replies);

        // A plain Object has no requestHtcDMCommand, and the wrapper is expected to reject it with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HtcPhone.requestHtcDMCommand(new Object(), "GET x", handler.obtainMessage()));
    }

    @Test
    public void reflectionCalls() throws Exception {
        // invokeMethod takes a class name or an instance, then the argument array, the method name
        // and the parameter types: Integer.parseInt("42") gives 42, and null arguments with no
        // types call "abc".length(), giving 3.
        assertEquals(42, HtcReflector.invokeMethod("java.lang.Integer", new Object[] {"42"}, "parseInt", String.class));
        assertEquals(3, HtcReflector.invokeMethod((Object) "abc", null, "length"));
        assertEquals(Integer.MAX_VALUE, HtcReflector.invokeField("java.lang.Integer", "MAX_VALUE"));
        assertEquals(4, HtcReflector.invokeField(new Point(3, 4), "y"));
        assertThrows(IllegalArgumentException.class, () -> HtcReflector.invokeMethod((Object) "abc", null, "size"));
        assertThrows(IllegalArgumentException.class, () -> HtcReflector.invokeField("java.lang.Integer", "MIN"));
    }

    @Test
    public void cdmaCallerNames() throws Exception {
        // The stub's name table starts empty, so it must be loaded before any lookup can find a
        // name.
        HtcCdmaModifier.loadChameleonADCData();
        assertTrue(HtcCdmaModifier.isN11Number("911"));
        assertFalse(HtcCdmaModifier.isN11Number("912"));
        assertEquals("Directory Assistance", HtcCdmaModifier.getServiceName("411"));
        assertEquals("Customer Care", HtcCdmaModifier.getACGServiceName("*2"));
        // The stub strips "1-611" to "1611", and a 4-digit code that starts with 1 loses that
        // digit, so "611" maps to Customer Care.
        assertEquals("Customer Care", HtcCdmaModifier.getCellSouthCallerName("1-611"));
        assertEquals("Emergency", HtcCdmaModifier.overwriteCallerName("911"));
        assertEquals("Emergency", HtcCdmaModifier.getEmergencyDisplaySprint());
        assertThrows(NoSuchMethodException.class, () -> HtcCdmaModifier.isN11Number(null));
    }
}
