/*
 * The library used as an app uses it: Robolectric is the Android host, the device stand-ins from
 * stubs/ are installed, and one job of each part is called with this example's own inputs.
 * Start it with: mvn -B -q -Pexample test
 */
package example;

import static com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager.PHONE_SLOT1;
import static com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager.PHONE_TYPE_GSM;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.lib3.phonecontacts.telephony.MobileNetwork;
import com.htc.lib3.phonecontacts.telephony.SpcsEnhancedRoaming;
import com.htc.lib3.windowapi.HtcWrapWindowManager;
import com.htc.lib3.wrap.intent.HtcIntents;
import com.htc.service.HtcTelephonyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Prints one line per call in the form call(input) -> result, so print("f", 1, true) writes
     * "f(1) -> true"; String concatenation turns a null input or result into "null".
     */
    private static void print(String call, Object input, Object result) {
        System.out.println(call + "(" + input + ") -> " + result);
    }

    @Test
    public void run() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        // The device is set up here, before any of the wrapper calls below, in the order radio,
        // SIM, then network on the same slot.
        HtcTelephonyService device = HtcTelephonyService.install();
        device.addRadio(PHONE_SLOT1, PHONE_TYPE_GSM, "490154203237518");
        device.insertSim(PHONE_SLOT1, "23415", "+447700900123", null, null);
        device.attachNetwork(PHONE_SLOT1, "23415", TelephonyManager.NETWORK_TYPE_LTE);

        print("HtcIntents.getString", "ACTION_COVER_CLOSED", new HtcIntents().getString(HtcIntents.FieldName.ACTION_COVER_CLOSED));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int flag = HtcWrapWindowManager.CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION;
        // A missing custom flag surfaces as the checked NoSuchFieldException, so the catch prints
        // it instead of letting it fail the run.
        try {
            HtcWrapWindowManager.addCustomFlags(params, flag);
            print("HtcWrapWindowManager.addCustomFlags", flag, "custom flags now " + HtcWrapWindowManager.getCustomFlags(params));
        } catch (NoSuchFieldException e) {
            print("HtcWrapWindowManager.addCustomFlags", flag, "not on this platform: " + e);
        }

        // getDefault hands back the single instance created when HtcTelephonyManager loads, so
        // repeated calls share it and its static lookup caches.
        HtcTelephonyManager telephony = HtcTelephonyManager.getDefault();
        // PHONE_SLOT1 is the constant 10, not an index; only the property fallback inside
        // getSimOperator maps it to position 0.
        print("HtcTelephonyManager.getSimOperator", "slot 1", telephony.getSimOperator(context, PHONE_SLOT1));
        // getCallStateExt returns CALL_STATE_IDLE after a caught RemoteException or
        // NullPointerException, so equal before and after values can also mean the query failed.
        print("HtcTelephonyManager.getCallStateExt", "slot 1, before dialing", telephony.getCallStateExt(PHONE_SLOT1));
        Uri number = Uri.parse("tel:+447700900456");
        print("HtcTelephonyManager.dialWithoutDelay", number, telephony.dialWithoutDelay(new Intent(Intent.ACTION_CALL, number)));
        print("HtcTelephonyManager.getCallStateExt", "slot 1, after dialing", telephony.getCallStateExt(PHONE_SLOT1));

        MobileNetwork.Selection slot0 = new MobileNetwork.Selection(new Object[] {0L, null});
        MobileNetwork.Setting on = new MobileNetwork.Setting(new Object[] {true, null, null});
        // The value is set first and then read back through getMobileData, so the printed value
        // shows what the set stored.
        MobileNetwork.setMobileData(context, slot0, on, null);
        print("MobileNetwork.setMobileData then getMobileData", "slot 0, on", MobileNetwork.getMobileData(context, slot0).value);

        ContentResolver resolver = context.getContentResolver();
        // Set then read with the same ROAMING_TYPE_GSM and resolver, so the print checks the round
        // trip.
        SpcsEnhancedRoaming.setDataRoamingBlocked(resolver, SpcsEnhancedRoaming.ROAMING_TYPE_GSM, true);
        print("SpcsEnhancedRoaming.setDataRoamingBlocked then isDataRoamingBlocked", "gsm",
                SpcsEnhancedRoaming.isDataRoamingBlocked(resolver, SpcsEnhancedRoaming.ROAMING_TYPE_GSM));

        // isNumber11 reaches the platform class by reflection; when it is missing,
        // NoSuchMethodException leaves run, which declares throws Throwable, and the test fails.
        print("HtcCdmaModifier.isN11Number", "911", HtcCdmaModifier.isN11Number("911"));
        print("HtcCdmaModifier.isN11Number", "912", HtcCdmaModifier.isN11Number("912"));
    }
}
