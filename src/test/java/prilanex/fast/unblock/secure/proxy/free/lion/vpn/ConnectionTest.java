/*
 * Robolectric tests of MainActivity's connect flow for both connection types. Each test starts the
 * app through Host, which waits for a current server, then clicks views and idles the main looper.
 * Type B goes through the Shadowsocks Core profile. Type A goes through the bound VpnStateService
 * once the VPN consent result is fed back. The tests also cover the per-app routing choice, the
 * one-type-on switches surviving recreate, a destroyed activity receiving no more state, and the
 * toasts shown for a missing server list or no network.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.VpnStateService;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Idling after the click runs posted work and callbacks, so the asserts see the settled state.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String buttonText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_connect_button)).getText().toString();
    }

    @Test
    public void connectAndDisconnectTypeB() throws Exception {
        MainActivity activity = Host.start().get();
        Country country = StrongSwanApplication.getCurrentCountry();
        // The first click on a type B server builds a profile from the current country, and each
        // field is checked against it. proxyApps stays false because no app has been chosen.
        click(activity, R.id.main_connect_button);
        Profile profile = Core.INSTANCE.profile;
        assertEquals(country.host, profile.host);
        assertEquals(country.port, profile.remotePort);
        assertEquals(country.password, profile.password);
        assertEquals(country.method, profile.method);
        assertFalse(profile.proxyApps);
        assertEquals(activity.getString(R.string.btn_connected), buttonText(activity));
        assertTrue(StrongSwanApplication.getConnectState());
        // A connection time above 0 shows that the connect path recorded when it began.
        assertTrue(StrongSwanApplication.getConnectionTime() > 0);

        click(activity, R.id.main_connect_button);
        assertEquals(activity.getString(R.string.btn_disconnected), buttonText(activity));
        assertFalse(StrongSwanApplication.getConnectState());
        // Disconnecting deletes the profile, so ProfileManager ends empty.
        assertTrue(ProfileManager.INSTANCE.profiles.isEmpty());
    }

    @Test
    public void typeAFromConnectionScreenConnectsAndDisconnects() throws Exception {
        MainActivity activity = Host.start().get();
        // Connects type B first, so switching to A must also tear B down; this is checked below.
        click(activity, R.id.main_connect_button);
        click(activity, R.id.main_button_connection);
        ((CompoundButton) activity.findViewById(R.id.switch_type_a)).setChecked(true);
        // Checking switch_type_a selects type A and picks a type A server. It also binds
        // VpnStateService, unchecks switch_type_b and writes the choice into ConnType.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", StrongSwanApplication.getCurrentType());
        assertEquals("A", StrongSwanApplication.getCurrentCountry().type);
        assertNotNull(activity.getServiceA());
        assertFalse(((CompoundButton) activity.findViewById(R.id.switch_type_b)).isChecked());
        assertTrue(StrongSwanApplication.ConnType.getBoolean("type_a", false));
        assertFalse(StrongSwanApplication.ConnType.getBoolean("type_b", true));
        assertFalse("B torn down", StrongSwanApplication.getConnectState());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.main_connect_button);
        // the user grants the VPN consent that VpnService.prepare asks for
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The service reaches CONNECTED with the current country only after the consent activity
        // started by the click is answered RESULT_OK.
        assertEquals(VpnStateService.State.CONNECTED, activity.getServiceA().getState());
        assertEquals(StrongSwanApplication.getCurrentCountry(), activity.getServiceA().getCountry());
        assertEquals(activity.getString(R.string.btn_connected), buttonText(activity));

        click(activity, R.id.main_connect_button);
        assertEquals(VpnStateService.State.DISABLED, activity.getServiceA().getState());
        assertEquals(activity.getString(R.string.btn_disconnected), buttonText(activity));
    }

    @Test
    public void changedRoutingReconnectsWithTheChosenApps() throws Exception {
        // Installs one app, so the routing list has exactly one row, at position 0.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.browser";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        MainActivity activity = Host.start().get();
        click(activity, R.id.main_connect_button);
        long before = Core.INSTANCE.profile.getId();

        click(activity, R.id.main_button_apps);
        ((CompoundButton) activity.findViewById(R.id.route_enabled)).setChecked(false);
        // With route_enabled turned off, tapping the row stores true for that app in AppsPrefs.
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerViewApps);
        // Measure and layout are run by hand so the RecyclerView has bound a holder for position 0
        // before it is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(StrongSwanApplication.AppsPrefs.getBoolean("com.example.browser", false));
        // Leaving the apps screen after a change reconnects. The result has a new profile id,
        // proxyApps on, and the chosen package in individual, ending in a newline.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        Profile profile = Core.INSTANCE.profile;
        assertTrue(profile.getId() != before);
        assertTrue(profile.proxyApps);
        assertEquals("com.example.browser\n", profile.individual);
        assertEquals(activity.getString(R.string.btn_connected), buttonText(activity));
    }

    @Test
    public void oneConnectionTypeStaysOnAndSurvivesRestart() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        click(controller.get(), R.id.main_button_connection);
        CompoundButton b = controller.get().findViewById(R.id.switch_type_b);
        // Turning off the only enabled type is refused, so switch_type_b stays checked.
        b.setChecked(false);
        assertTrue(b.isChecked());
        ((CompoundButton) controller.get().findViewById(R.id.switch_type_a)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity. The A service being bound again and the
        // switch states show that the type choice was persisted.
        controller.recreate();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getServiceA());
        click(activity, R.id.main_button_connection);
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_type_a)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.switch_type_b)).isChecked());
    }

    @Test
    public void destroyedActivityGetsNoMoreStates() throws Exception {
        ActivityController<MainActivity> first = Host.start();
        // The first activity is destroyed before a second one is set up. A state change that still
        // reached it would move its getStateB off Idle.
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = second.get();
        click(activity, R.id.main_connect_button);
        assertEquals(BaseService.State.Connected, activity.getStateB());
        assertEquals(BaseService.State.Idle, first.get().getStateB());

        click(activity, R.id.main_button_connection);
        ((CompoundButton) activity.findViewById(R.id.switch_type_a)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        VpnStateService service = activity.getServiceA();
        second.pause().stop().destroy();
        // Connecting the service after the second activity is destroyed must leave its
        // isConnectedVpn flag false.
        service.connect(StrongSwanApplication.getCurrentCountry());
        assertFalse(activity.isConnectedVpn);
    }

    @Test
    public void connectGuards() throws Exception {
        MainActivity activity = Host.start().get();
        // With no current server and an empty B list, a connect click shows error_servers_list.
        // The list is then refilled in the background, and the wait below ends when it arrives.
        StrongSwanApplication.setCurrentCountry(null);
        StrongSwanApplication.getListB().clear();
        click(activity, R.id.main_connect_button);
        assertEquals(activity.getString(R.string.error_servers_list), ShadowToast.getTextOfLatestToast());
        Host.idleUntil(() -> !StrongSwanApplication.getListB().isEmpty());
        assertFalse(StrongSwanApplication.getConnectState());

        StrongSwanApplication.setCurrentCountry(StrongSwanApplication.getListB().get(0));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a connect click shows error_connection_status and leaves the
        // button text at disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(activity, R.id.main_connect_button);
        assertEquals(activity.getString(R.string.error_connection_status), ShadowToast.getTextOfLatestToast());
        assertFalse(StrongSwanApplication.getConnectState());
        assertEquals(activity.getString(R.string.btn_disconnected), buttonText(activity));
    }
}
