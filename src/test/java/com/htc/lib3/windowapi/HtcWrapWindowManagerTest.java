/*
 * Checks the window-flag wrapper on a platform that has no custom flags: both flag constants read
 * as 0, and both adding and reading custom flags on layout params fail with NoSuchFieldException.
 */
package com.htc.lib3.windowapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtcWrapWindowManagerTest {

    @Test
    public void platformWithoutCustomFlags() {
        assertEquals(0, HtcWrapWindowManager.CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION);
        assertEquals(0, HtcWrapWindowManager.CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        assertThrows(NoSuchFieldException.class, () -> HtcWrapWindowManager.addCustomFlags(params, 0b10));
        assertThrows(NoSuchFieldException.class, () -> HtcWrapWindowManager.getCustomFlags(params));
    }
}
