package com.htc.lib3.windowapi;

import android.util.Log;
import android.view.WindowManager;

public class HtcWrapWindowManager
{
    private static final String TAG = HtcWrapWindowManager.class.getSimpleName();

    @Deprecated
    public static final int TYPE_APPLICATION_MEDIA_OVERLAY = -1;
    @Deprecated
    public static final int ERROR_VALUE_OF_TYPE_APPLICATION_MEDIA_OVERLAY = -1;

    private static final String CUSTOM_FLAG_FIELD_NAME = "customFlags";

    /** @hide */
    public static final int CUSTOM_FLAG_DEFAULT = 0;
    /** @hide */
    public static final int CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION = getReflectedFlag("CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION");
    /** @hide */
    public static final int CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR = getReflectedFlag("CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR");
    /** @hide */
    public static final int CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR = getReflectedFlag("CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR");
    /** @hide */
    public static final int CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION = getReflectedFlag("CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION");
    /** @hide */
    public static final int CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION = getReflectedFlag("CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION");

    // Reads a static flag constant from WindowManager.LayoutParams; 0 when the platform lacks it
    private static int getReflectedFlag(String fieldName) {
        try {
            // getField sees only public fields, and the null receiver works only because the field
            // is static.
            return WindowManager.LayoutParams.class.getField(fieldName).getInt(null);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        } catch (NoSuchFieldException e) {
            // A missing constant is expected on platforms without it, so it is logged at info
            // level rather than as a warning.
            Log.i(TAG, "Unsupported custom flag: " + fieldName);
        }
        return HtcWrapWindowManager.CUSTOM_FLAG_DEFAULT;
    }

    /**
     * Add custom flags to layout params. Note: Not all custom flags may work
     *        on this phone.
     * 
     * @param layoutParams
     *            the parameter you want to add customFlags to it.
     * @param flags
     *            the customFlags you want to add to the layoutParams.
     * @throws NoSuchFieldException
     */
    public static void addCustomFlags(WindowManager.LayoutParams layoutParams, int flags) throws NoSuchFieldException {
        // Read first and OR in, so bits already set are kept: 0b0101 | 0b0010 gives 0b0111. A flag
        // that resolved to 0 on this platform changes nothing.
        int customFlags = getCustomFlags(layoutParams);
        customFlags |= flags;
        setCustomFlags(layoutParams, customFlags);
    }
    
    /**
     * Remove custom flags to layout params. 
     * 
     * @param layoutParams
     *            the parameter you want to remove customFlags from it.
     * @param flags
     *            the customFlags you want to remove from the layoutParams.
     * @throws NoSuchFieldException
     */
    public static void removeCustomFlags(WindowManager.LayoutParams layoutParams, int flags) throws NoSuchFieldException {
        int customFlags = getCustomFlags(layoutParams);
        // Clears only the given bits and leaves the others: 0b0111 & ~0b0010 gives 0b0101.
        customFlags &= ~flags;
        setCustomFlags(layoutParams, customFlags);
    }

    /**
     * Get custom flags of layoutParams
     * 
     * @param layoutParams
     * @return 0 if error or not be setted
     * @throws NoSuchFieldException
     */
    public static int getCustomFlags(WindowManager.LayoutParams layoutParams) throws NoSuchFieldException {
        // Stays 0 when access fails, so a failed read looks the same as no flags set.
        int customFlags = 0;
        try {
            // NoSuchFieldException is not caught and reaches the caller when LayoutParams has no
            // public customFlags field. A null layoutParams makes getInt throw
            // NullPointerException.
            customFlags = WindowManager.LayoutParams.class.getField(CUSTOM_FLAG_FIELD_NAME).getInt(layoutParams);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }
        return customFlags;
    }

    /**
     * Set custom flags to layout params
     * 
     * @param layoutParams
     *            the parameter you want to set the customFlags.
     * @param flags
     *            the value of the customFlags you want to set.
     * @throws NoSuchFieldException
     */
    public static void setCustomFlags(WindowManager.LayoutParams layoutParams, int flags) throws NoSuchFieldException {
        try {
            // Access failures are only logged, so the caller cannot tell that the value was not
            // written.
            WindowManager.LayoutParams.class.getField(CUSTOM_FLAG_FIELD_NAME).setInt(layoutParams, flags);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }
    }
}
