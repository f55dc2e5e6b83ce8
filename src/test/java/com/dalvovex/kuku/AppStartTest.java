/*
 * Checks that Robolectric starts the manifest's MyApplication and that AppInfo's User-Agent begins
 * with the manifest values, printing it for inspection.
 */
package com.dalvovex.kuku;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void hostStartsTheAppFromTheManifest() {
        // Robolectric creates the application class named in the manifest and runs its onCreate,
        // so getInstance is set before the test body runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        String userAgent = AppInfo.getUserAgent();
        System.out.println("User-Agent: " + userAgent);
        // label, package, channel, versionCode and versionName from the manifest
        assertTrue(userAgent, userAgent.startsWith("KUKU_APP(Android/Kuku/com.dalvovex.kuku/official/1/1.0/"));
    }
}
