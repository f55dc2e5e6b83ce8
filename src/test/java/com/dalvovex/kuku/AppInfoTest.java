/*
 * Robolectric tests of AppInfo's User-Agent and device-info strings. The phone values in the
 * User-Agent appear only once READ_PHONE_STATE is granted, and any empty value is written as "#".
 * The device info carries the manifest's keys and the screen size.
 */
package com.dalvovex.kuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    /** The positional values between "KUKU_APP(Android/" and ")". */
    private static String[] slots() {
        String userAgent = AppInfo.getUserAgent();
        // Drops the prefix and the closing parenthesis, then splits on "/". That makes index 0 the
        // label, 5 the device id, 8 the subscriber id, 9 the line number and 10 the serial.
        return userAgent.substring("KUKU_APP(Android/".length(), userAgent.length() - 1).split("/");
    }

    @Test
    public void phoneSlotsNeedReadPhoneStateAndEmptyValuesBecomeHash() {
        // AppInfo keeps the context it first saw, which may be an earlier test's application
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) AppInfo.context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("imei1");
        telephony.setSubscriberId("imsi1");
        telephony.setLine1Number("555");

        String[] slots = slots();
        assertEquals("#", slots[5]);
        assertEquals("#", slots[8]);
        assertEquals("#", slots[9]);
        assertEquals("#", slots[10]); // no serial number on the host

        // The shadow values stay as set above and only the permission changes, so the same slots
        // switch from "#" to those values.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        slots = slots();
        assertEquals("imei1", slots[5]);
        assertEquals("imsi1", slots[8]);
        assertEquals("555", slots[9]);

        // a label given as a string resource is not a literal label
        shadowOf(AppInfo.packageManager).getInternalMutablePackageInfo(AppInfo.packageName).applicationInfo.nonLocalizedLabel = null;
        // Without a literal label, slot 0 falls back to "#".
        assertEquals("#", slots()[0]);
    }

    @Test
    public void deviceInfoCarriesTheKeysAndResolution() {
        String info = AppInfo.getDeviceInfo();
        assertTrue(info, info.contains("appName=Kuku"));
        assertTrue(info, info.contains("packgeName=com.dalvovex.kuku"));
        assertTrue(info, info.contains("versionCode=1"));
        // The resolution is written as width, a capital X, then height.
        assertTrue(info, info.contains("resolution=" + AppInfo.getScreenWidth() + "X" + AppInfo.getScreenHeight()));
    }
}
