/*
 * UI tests that start MainActivity under Robolectric and drive its screens: the servers list, the
 * apps list, the rate prompt, the navigation drawer and the back/exit flow. Each test presses
 * views by id and then idles the main looper, so that posted work runs before it asserts. Results
 * are read from the shared StrongSwanApplication state (server lists, current country, preference
 * stores) and from the profile held by Core.INSTANCE. The small helpers at the top lay out lists,
 * install fake packages and simulate one timed connection, and the tests combine them.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.logic.StrongSwanApplication;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentCountry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Robolectric's paused main looper holds posted runnables until they are idled, so this runs
     * every task queued so far.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets handlers posted by the click run before the caller asserts.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A RecyclerView creates rows only during layout, and findViewHolderForAdapterPosition gives
     * null for a row that has none. A measure with 0 specs (UNSPECIFIED) followed by a fixed
     * 1000x2000 layout makes all rows exist.
     */
    private static RecyclerView laidOut(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Resolves the colour resource to an ARGB int, so it can be compared with getCurrentTextColor
     * or ColorDrawable.getColor.
     */
    private static int color(MainActivity activity, int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Registers a package with the given ApplicationInfo flags in the shadow package manager;
     * FLAG_SYSTEM marks it as a system app for the app-list filtering.
     */
    private static void installUserApp(String pkg, int flags) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        app.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void serversScreenListsChoosesAndReloads() throws Exception {
        MainActivity activity = Host.start().get();
        click(activity, R.id.main_button_geo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        RecyclerView list = laidOut(activity, R.id.recyclerView);
        // The list should show the three entries of getListB, checked in order below against each
        // row's name, city and load.
        assertEquals(3, list.getAdapter().getItemCount());
        // Expected load colour per row: the served data puts row 0 in the success colour, row 1 in
        // the warning colour and row 2 in the disconnect colour.
        int[] colors = {R.color.success_text, R.color.warning_text, R.color.disconnect};
        for (int i = 0; i < 3; i++) {
            Country country = StrongSwanApplication.getListB().get(i);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(country.country, ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(country.city, ((TextView) row.findViewById(R.id.description)).getText().toString());
            TextView load = row.findViewById(R.id.load);
            assertEquals(country.load + "%", load.getText().toString());
            assertEquals(color(activity, colors[i]), load.getCurrentTextColor());
        }
        ImageView flag = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        // The flag appears only after an asynchronous load, so one idle is not enough; the test
        // waits until a drawable is set.
        Host.idleUntil(() -> flag.getDrawable() != null);

        Country first = StrongSwanApplication.getListB().get(0);
        ((FragmentCountry) activity.getSupportFragmentManager().findFragmentByTag("CountryList")).onRefresh();
        // The reload installs new Country objects, so a reference change shows that it finished
        // even if the data are equal.
        Host.idleUntil(() -> StrongSwanApplication.getListB().get(0) != first);

        Country chosen = StrongSwanApplication.getListB().get(2);
        // Lays the list out again so that position 2 has a row bound after the reload.
        laidOut(activity, R.id.recyclerView).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(chosen, StrongSwanApplication.getCurrentCountry());
        assertEquals(chosen.host, Core.INSTANCE.profile.host);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Main"));
        assertEquals(chosen.country + "\n" + chosen.city,
                ((TextView) activity.findViewById(R.id.main_connect_button_text)).getText().toString());
        assertEquals(activity.getString(R.string.btn_connected),
                ((TextView) activity.findViewById(R.id.main_connect_button)).getText().toString());
    }

    @Test
    public void appsScreenChoosesAppsForTypeB() throws Exception {
        // One user app and two system apps. The assertions expect the list to keep the user app
        // and com.android.chrome but to drop com.android.settingsx.
        installUserApp("com.example.browser", 0);
        installUserApp("com.android.chrome", ApplicationInfo.FLAG_SYSTEM);
        installUserApp("com.android.settingsx", ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = Host.start().get();
        click(activity, R.id.main_button_apps);
        CompoundButton all = activity.findViewById(R.id.route_enabled);
        // Route-all starts checked, and the list is dimmed to alpha 0.5 while it is.
        assertTrue(all.isChecked());
        RecyclerView list = laidOut(activity, R.id.recyclerViewApps);
        assertEquals(0.5f, list.getAlpha(), 0f);
        AdapterAppsList adapter = (AdapterAppsList) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The item order is not fixed, so the browser's index is looked up first.
        int browser = adapter.items.get(0).getPkg().equals("com.example.browser") ? 0 : 1;
        assertEquals("com.android.chrome", adapter.items.get(1 - browser).getPkg());
        View row = list.findViewHolderForAdapterPosition(browser).itemView;
        row.performClick();
        // While route-all is on, tapping a row stores no choice.
        assertFalse(StrongSwanApplication.AppsPrefs.getBoolean("com.example.browser", false));

        all.setChecked(false);
        assertEquals(1f, list.getAlpha(), 0f);
        // With route-all off, taps toggle the package. Tap 2 stores true with the enable_app
        // background, tap 3 clears both, and tap 4 below leaves the browser chosen for the
        // connection.
        row.performClick();
        assertTrue(StrongSwanApplication.AppsPrefs.getBoolean("com.example.browser", false));
        assertEquals(color(activity, R.color.enable_app), ((ColorDrawable) row.getBackground()).getColor());
        row.performClick();
        assertFalse(StrongSwanApplication.AppsPrefs.getBoolean("com.example.browser", false));
        assertNull(row.getBackground());
        row.performClick();

        activity.onBackPressed();
        idle();
        click(activity, R.id.main_connect_button);
        assertTrue(Core.INSTANCE.profile.proxyApps);
        // The chosen packages reach the profile as proxyApps=true, and individual holds each
        // package followed by a newline.
        assertEquals("com.example.browser\n", Core.INSTANCE.profile.individual);
    }

    /**
     * The first click connects and the second disconnects. Backdating the start time by
     * minutes*60000 ms (660000 for 11) makes the session look that long to the code that handles
     * the disconnect.
     */
    private static void connectFor(MainActivity activity, long minutes) {
        click(activity, R.id.main_connect_button);
        StrongSwanApplication.setConnectionTime(System.currentTimeMillis() - minutes * 60000);
        click(activity, R.id.main_connect_button);
    }

    @Test
    public void ratePromptAfterLongConnection() throws Exception {
        MainActivity activity = Host.start().get();
        View rate = activity.findViewById(R.id.rate_layout);
        connectFor(activity, 5);
        // A 5-minute session gives no prompt and an 11-minute one does, so the threshold lies
        // between them.
        assertEquals(View.GONE, rate.getVisibility());
        connectFor(activity, 11);
        assertEquals(View.VISIBLE, rate.getVisibility());

        click(activity, R.id.rate_button_later);
        assertEquals(View.GONE, rate.getVisibility());
        // "Later" hides the prompt and keeps it hidden for the next long session.
        assertTrue(StrongSwanApplication.ratePrefs.getBoolean("later", false));
        connectFor(activity, 11);
        assertEquals(View.GONE, rate.getVisibility());
        // Moving later_ts back 25 hours (90,000,000 ms) ends the snooze, so the prompt returns on
        // the next long session.
        StrongSwanApplication.ratePrefs.edit().putLong("later_ts", System.currentTimeMillis() - 25 * 3600000L).apply();
        connectFor(activity, 11);
        assertEquals(View.VISIBLE, rate.getVisibility());

        // no store app: the web page opens
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.web";
        browser.activityInfo.name = "Web";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, Robolectric throws when no activity resolves an intent. Only
        // the web URL has a resolver, so the store intent fails and the web page is the next
        // started activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.rate_button_yes);
        assertTrue(StrongSwanApplication.ratePrefs.getBoolean("yes", false));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        connectFor(activity, 11);
        // After "yes" the prompt stays hidden.
        assertEquals(View.GONE, rate.getVisibility());
    }

    @Test
    public void rateNeverIsFinal() throws Exception {
        MainActivity activity = Host.start().get();
        connectFor(activity, 11);
        click(activity, R.id.rate_button_never);
        // "Never" is stored, and a later long session still shows no prompt.
        assertTrue(StrongSwanApplication.ratePrefs.getBoolean("never", false));
        connectFor(activity, 11);
        assertEquals(View.GONE, activity.findViewById(R.id.rate_layout).getVisibility());
    }

    /**
     * Calls the activity's navigation listener directly with the menu item, instead of tapping the
     * drawer row.
     */
    private static void select(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    private static boolean shown(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void drawerItemsOpenTheirScreensAndPages() throws Exception {
        MainActivity activity = Host.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation so that it starts fully open.
        drawer.openDrawer(GravityCompat.START, false);
        select(activity, R.id.nav_servers);
        assertTrue(shown(activity, "CountryList"));
        // Closing animates, and the drag helper advances only when computeScroll is called. 60
        // frames of 20 ms (1.2 s of looper time) let it settle shut.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        select(activity, R.id.nav_apps);
        assertTrue(shown(activity, "AppsList"));
        select(activity, R.id.nav_connection);
        assertTrue(shown(activity, "Connections"));
        select(activity, R.id.nav_help);
        assertTrue(shown(activity, "Help"));
        // A second Help selection goes back to the previous screen, here Connections, rather than
        // opening Help again.
        select(activity, R.id.nav_help);
        assertTrue(shown(activity, "Connections"));
        assertFalse(shown(activity, "Help"));
        select(activity, R.id.nav_home);
        assertTrue(shown(activity, "Main"));

        select(activity, R.id.nav_policy);
        // getNextStartedActivity returns and removes the oldest intent started, so each check sees
        // the page of the item just selected.
        assertEquals(activity.getString(R.string.policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.nav_more);
        assertEquals("market://dev?id=" + activity.getString(R.string.developer_id), shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.nav_update);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // With no current country the servers screen is refused and a toast explains why.
        StrongSwanApplication.setCurrentCountry(null);
        select(activity, R.id.nav_servers);
        assertFalse(shown(activity, "CountryList"));
        assertEquals(activity.getString(R.string.error_servers_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToMainThenAsksBeforeExit() throws Exception {
        MainActivity activity = Host.start().get();
        click(activity, R.id.main_button_connection);
        // Back from another screen returns to Main without any dialog.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity, "Main"));
        assertNull(ShadowDialog.getLatestDialog());

        // Back on Main asks before exiting. The negative button keeps the activity running, and
        // the positive button below finishes it.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
