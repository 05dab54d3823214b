/*
 * Robolectric shadow of ContextImpl, plus the start helpers the tests share. startService and
 * stopService keep a set of running components and republish it to the shadow ActivityManager
 * after each change. start resets the app's static state, registers VpnStateService's binder for
 * binding, launches MainActivity and waits for a chosen server. idleUntil spins the main looper
 * while background threads finish their work.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.ProfileManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.VpnStateService;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads.AdsInterstitial;
import stubserver.StubServer;

/**
 * The host's part, which Robolectric does not do: services the app starts are reported as running
 * by ActivityManager.getRunningServices, and binding VpnStateService hands out its real binder.
 * Also starts the stubs/ server and the app from its manifest.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Host extends ShadowContextImpl {
    /**
     * Static, so it is shared by every context in the process. LinkedHashSet keeps the order
     * services were started and ignores a repeated start of the same component.
     */
    private static final Set<ComponentName> running = new LinkedHashSet<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        running.add(service.getComponent());
        publish();
        return super.startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        // Returns whether this set held the component, not the result of the superclass call.
        boolean stopped = running.remove(service.getComponent());
        publish();
        super.stopService(service);
        return stopped;
    }

    private static void publish() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName name : running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            infos.add(info);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the whole list each time, so it matches the set after every start or stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Starts the server and MainActivity as a new process would, and waits for a current server. */
    public static ActivityController<MainActivity> start() throws Exception {
        StubServer.start();
        // Static state survives between tests in one process. Everything the app keeps in
        // singletons is therefore reset before the new activity is built.
        running.clear();
        publish();
        StrongSwanApplication.setCurrentCountry(null);
        MainActivity.instance = null;
        AdsInterstitial.admobInterstitial = null;
        ShadowsocksConnection.connected.clear();
        ProfileManager.INSTANCE.clear();
        Core.INSTANCE.state = BaseService.State.Idle;
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, VpnStateService.class);
        // The service is created here and its onBind result is registered, so the activity's
        // bindService receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(VpnStateService.class, bind).create().get().onBind(bind));
        // With this off, unbinding does not call onServiceDisconnected, so the activity's own
        // unbind is not reported as a lost service.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only once the server list has loaded and a current server is chosen. That
        // happens through background work and callbacks posted to the main looper.
        idleUntil(() -> StrongSwanApplication.getCurrentCountry() != null);
        return controller;
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s, checked after each idle. The 20 ms sleep lets background threads
        // post their results before the next idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
