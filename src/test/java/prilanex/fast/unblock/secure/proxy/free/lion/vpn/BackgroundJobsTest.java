/*
 * Robolectric tests for work the app does without user input. At start the app writes package
 * names into the APPS_DISABLED preferences, and Ping reports a time for a host. The first test
 * installs packages into the shadow package manager, starts the app through Host and waits until
 * the background job has written its entries.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Registers a minimal PackageInfo with the shadow PackageManager so the app's queries for
     * installed packages find it.
     */
    private static void install(String pkg) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void excludedAppsAreAddedAndStoredOnesKept() throws Exception {
        install("org.example.torrentclient");
        install("org.example.torentlite");
        install("org.example.browser");
        SharedPreferences disabled = RuntimeEnvironment.getApplication().getSharedPreferences("APPS_DISABLED", Context.MODE_PRIVATE);
        disabled.edit().putString("com.bittorrent.client", "kept").apply();
        Host.start();
        // Waits for two keys: one for a package installed above and one for a package not
        // installed here. Both sources have then been processed before the asserts run.
        Host.idleUntil(() -> disabled.contains("org.example.torentlite") && disabled.contains("org.proxydroid"));
        // Entries the job adds hold an empty string. The value stored before start stays "kept",
        // and the browser package gets no entry.
        assertEquals("", disabled.getString("org.example.torrentclient", null));
        assertEquals("", disabled.getString("com.utorrent.client", null));
        assertEquals("kept", disabled.getString("com.bittorrent.client", null));
        assertFalse(disabled.contains("org.example.browser"));
    }

    @Test
    public void pingMeasuresAndFailsTo1000() {
        float local = new Ping().ping("127.0.0.1");
        assertTrue(local >= 0 && local < 1000);
        // An empty host yields exactly 1000. The loopback ping must come in below that value.
        assertEquals(1000f, new Ping().ping(""), 0f);
    }
}
