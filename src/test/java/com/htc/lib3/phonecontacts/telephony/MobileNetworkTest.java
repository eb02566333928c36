/*
 * Robolectric tests of MobileNetwork's per-slot settings and of its two ways of notifying callers.
 * Selections and settings are built from Object arrays: a Selection from {slot, phone type} and a
 * Setting from {value, grayOut, null}. The plain tests set a value through MobileNetwork and read
 * it back. The widget tests start a WidgetHelper service, wait for it to stop itself, and read
 * what the Heard callback recorded. Callbacks arrive asynchronously, so await keeps running the
 * main looper before it asserts.
 */
package com.htc.lib3.phonecontacts.telephony;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.htc.lib3.phonecontacts.telephony.MobileNetwork.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MobileNetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Slots are Longs and the phone type is left null; dataPath shows both fields read back as
     * slot and phoneType.
     */
    private final Selection slot0 = new Selection(new Object[] {0L, null});
    private final Selection slot1 = new Selection(new Object[] {1L, null});

    /** A caller's callback: it hears mobile data. */
    public static class Heard extends ThreadCallback {
        /**
         * Static so that callbacks built from Heard.class by the widget service, not by the test,
         * still record where the test reads. It is synchronized because await reads it while
         * callbacks add to it, and tests clear it first because it outlives each test.
         */
        static final List<Boolean> mobileData = Collections.synchronizedList(new ArrayList<Boolean>());

        public boolean needMobileDataUpdate() {
            return true;
        }

        public void updateMobileData(Context context, Selection slotNphone, Setting status) {
            mobileData.add(status.value);
        }
    }

    /** A caller's widget service. */
    public static class Widget extends WidgetHelper {
        /**
         * The widget service builds its callback from this class, so its updates land in
         * Heard.mobileData.
         */
        public Class getCallbackClass() {
            return Heard.class;
        }
    }

    private static Setting setting(Boolean value, Boolean grayOut) {
        return new Setting(new Object[] {value, grayOut, null});
    }

    /**
     * Polls up to 500 rounds of 10 ms, about 5 seconds, running pending main-looper work each
     * round; the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Boolean last(List<Boolean> heard) {
        return heard.isEmpty() ? null : heard.get(heard.size() - 1);
    }

    @Test
    public void mobileDataAndItsMenu() throws Throwable {
        // The fourth argument is "privileged" for slot 0 and null for slot 1, and both writes read
        // back.
        MobileNetwork.setMobileData(context, slot0, setting(true, false), "privileged");
        MobileNetwork.setMobileData(context, slot1, setting(false, null), null);

        Setting read = MobileNetwork.getMobileData(context, slot0);
        assertEquals(Boolean.TRUE, read.value);
        assertEquals(Boolean.FALSE, read.grayOut);
        assertEquals(Boolean.FALSE, MobileNetwork.getMobileData(context, slot1).value);
        // The menu summary follows the stored value: On for true, Off for false.
        Menu menu = MobileNetwork.getMobileDataMenu(context, slot0);
        assertEquals("Mobile data", menu.title);
        assertEquals("On", menu.summary);
        assertEquals("Off", MobileNetwork.getMobileDataMenu(context, slot1).summary);
    }

    @Test
    public void dataRoaming() throws Throwable {
        DataRoamingSetting prefer = new DataRoamingSetting();
        prefer.generic = setting(true, null);
        prefer.national = setting(false, true);
        MobileNetwork.setDataRoaming(context, slot1, prefer, null);

        DataRoamingSetting read = MobileNetwork.getDataRoaming(context, slot1);
        assertEquals(Boolean.TRUE, read.generic.value);
        assertEquals(Boolean.FALSE, read.national.value);
        assertEquals(Boolean.TRUE, read.national.grayOut);
        // area was never set, so its Setting exists with a null value.
        assertNull(read.area.value);
    }

    @Test
    public void dataRoamingSound() throws Throwable {
        MobileNetwork.setDataRoamingSound(context, slot0, setting(true, null), null);
        assertEquals(Boolean.TRUE, MobileNetwork.getDataRoamingSound(context, slot0).value);
    }

    @Test
    public void dataPath() throws Throwable {
        MobileNetwork.setDataPath(context, new Selection(new Object[] {1L, HtcTelephonyManager.PHONE_TYPE_GSM}));
        Selection path = MobileNetwork.getDataPath(context);
        assertEquals(Long.valueOf(1), path.slot);
        assertEquals(Integer.valueOf(HtcTelephonyManager.PHONE_TYPE_GSM), path.phoneType);
    }

    @Test
    public void customizationValues() throws Throwable {
        MobileNetwork.setCustomization(context, slot0, "apnList", new String[] {"internet", "mms"}, null);
        assertArrayEquals(new String[] {"internet", "mms"}, MobileNetwork.getCustomization(context, slot0, "apnList"));

        // setValue returns null here, and getValue returns the stored array.
        assertNull(MobileNetwork.setValue(context, slot1, "roamSoundSetting", new Setting[] {setting(false, null)}, null));
        assertEquals(Boolean.FALSE, MobileNetwork.getValue(context, slot1, "roamSoundSetting")[0].value);
    }

    @Test
    public void readsFallBackToValuesStoredWithoutSelection() throws Throwable {
        // A null selection stores a fallback value. Slot 0, with nothing of its own, reads it,
        // while slot 1 reads its own value.
        MobileNetwork.setDataRoamingSound(context, null, setting(true, null), null);
        MobileNetwork.setDataRoamingSound(context, slot1, setting(false, null), null);

        assertEquals(Boolean.TRUE, MobileNetwork.getDataRoamingSound(context, slot0).value);
        assertEquals(Boolean.FALSE, MobileNetwork.getDataRoamingSound(context, slot1).value);
    }

    @Test
    public void nothingStoredOrNothingGivenIsAnError() throws Throwable {
        // Reading a value never stored throws UnsupportedOperationException; a null setting or an
        // empty key throws IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> MobileNetwork.getDataRoamingSound(context, slot0));
        assertThrows(UnsupportedOperationException.class, () -> MobileNetwork.getCustomization(context, slot0, "apnList"));
        assertThrows(UnsupportedOperationException.class, () -> MobileNetwork.getMobileDataMenu(context, slot0));
        assertThrows(IllegalArgumentException.class, () -> MobileNetwork.setMobileData(context, slot0, null, null));
        assertThrows(IllegalArgumentException.class, () -> MobileNetwork.getCustomization(context, slot0, ""));
    }

    private void runWidgetService(Intent intent) throws InterruptedException {
        // startCommand passes flags 0 and start id 1. The test waits until the service stops
        // itself, then destroys it.
        ServiceController<Widget> controller = Robolectric.buildService(Widget.class, intent).create().startCommand(0, 1);
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void widgetHelperTogglesAndCachesMobileData() throws Throwable {
        Heard.mobileData.clear();
        MobileNetwork.setMobileData(context, slot0, setting(true, null), null);

        // nothing is cached yet, so there is no preview
        assertNull(WidgetHelper.forceToggleMobileData(context, slot0, null, Widget.class));
        // The toggle started the widget service, and running it flips slot 0's mobile data from
        // true to false.
        runWidgetService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(Boolean.FALSE, MobileNetwork.getMobileData(context, slot0).value);

        // a widget's receiver hands the device's announcement to the service
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent announced = broadcasts.get(broadcasts.size() - 1);
        assertEquals(MobileNetwork.NOTIFY_INTENT, announced.getAction());
        // Forwarding the NOTIFY_INTENT broadcast to the widget service makes Heard record false.
        runWidgetService(new Intent(announced).setClass(context, Widget.class));
        assertEquals(Boolean.FALSE, last(Heard.mobileData));

        // With false now cached, the toggle's preview is the opposite value, true.
        assertEquals(Boolean.TRUE, WidgetHelper.forceToggleMobileData(context, slot0, null, Widget.class).value);
    }

    @Test
    public void nonWidgetHelperHearsASet() throws Throwable {
        Heard.mobileData.clear();
        MobileNetwork.setMobileData(context, slot0, setting(true, null), null);
        // The helper reports the current true value after creation, then false after the set
        // below.
        NonWidgetHelper helper = new NonWidgetHelper(context, null, slot0, new Heard());
        await(() -> Boolean.TRUE.equals(last(Heard.mobileData)));

        MobileNetwork.setMobileData(context, slot0, setting(false, null), null);
        await(() -> Boolean.FALSE.equals(last(Heard.mobileData)));
        helper.destroy();
    }
}
