package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** A class of its own: AppMetrica logs its activation once a process, and each class gets a new one. */
@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Test
    public void metricsSessionsFollowTheActivity() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        String key = RuntimeEnvironment.getApplication().getString(R.string.yandex_app_metrica);
        assertTrue(ShadowLog.getLogsForTag("AppMetrica").stream()
                .anyMatch(log -> log.msg.startsWith("Activate AppMetrica with APIKey " + key.substring(0, 8))));
        controller.pause().resume().pause().stop().destroy();
    }
}
