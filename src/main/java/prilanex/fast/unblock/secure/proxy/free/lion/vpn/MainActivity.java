/*
 * Runs the app's main screen: a navigation drawer swaps fragments in one frame, and the activity
 * drives one of two VPN back ends picked by StrongSwanApplication.getCurrentType(). Type "A" is
 * bound through VpnStateService and mServiceConnectionA; any other type goes through a
 * ShadowsocksConnection and a Profile handed to Core. State changes from either back end come in
 * through mVpnListenerA or changeState, restyle the connect button of the fragment tagged "Main",
 * and update isConnectedVpn and the shared connect state in StrongSwanApplication. A connect call
 * with ad set to true only shows an interstitial; with ad false, connectA waits for VPN consent in
 * onActivityResult while connectB starts the core service at once. On creation a background
 * EEADetect lookup can also set the consent flags kept in gdprPrefs.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cipher.Encrypt;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.material.navigation.NavigationView;
import com.yandex.metrica.YandexMetrica;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads.AdsInit;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads.AdsInterstitial;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads.AdsTools;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection.ConnectionStatus;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentApps;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentConnection;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentCountry;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentHelp;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentMain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;
import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.VpnStateService;

/**
 * Registered as the drawer's item listener in onCreate, so onNavigationItemSelected receives every
 * drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static handle to the last activity that ran through onCreate, read by getInstance; onDestroy
     * does not reset it or mActivity.
     */
    public static MainActivity instance;
    public static Activity mActivity;
    /**
     * First set in onCreate from the stored "EEA" flag; EEADetect overwrites it from its
     * background thread with the network answer.
     */
    public Boolean gdprUser;
    /**
     * Becomes true only when the stored "EEA" and "answered" flags are both true and
     * "PERSONALIZED" is stored as true.
     */
    public Boolean gdprUserPersonalized;
    /**
     * Fragment shown before Help opened, with its tag saved apart; choosing Help again puts this
     * same instance back.
     */
    public Fragment lastFragment;
    public String lastFragmentTag;

    /**
     * Request code for the system VPN consent screen; connectA also passes it straight to
     * onActivityResult when consent was already given.
     */
    public static final int PREPARE_VPN_SERVICE = 0;
    public static final int REQUEST_CONNECT = 1;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so every use checks it
     * for null first.
     */
    public VpnStateService mServiceA;
    /**
     * Set to true when a connect call is asked to show an ad first, and set to false in onCreate;
     * nothing in this class reads it.
     */
    public Boolean connectState;
    public MenuItem gdprNav;
    /**
     * True while either back end reports connecting or connected, false once it reports disabled,
     * idle or stopped; onCreate also sets it when a VPN service class is found running.
     */
    public boolean isConnectedVpn;
    public SwitchCompat gdprSwitch;

    /**
     * On connect the listener is registered and stateChanged is called once, so the button matches
     * the service's current state without waiting for the next change.
     */
    public final ServiceConnection mServiceConnectionA = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            VpnStateService.LocalBinder localBinder
                    = (VpnStateService.LocalBinder) binder;
            mServiceA = localBinder.getService();
            mServiceA.registerListener(mVpnListenerA);
            mServiceA.getCountry();
            mVpnListenerA.stateChanged();
        }

        // Clearing mServiceA makes stateChanged return early and makes every null-checked caller
        // skip the service.
        public void onServiceDisconnected(ComponentName arg0) {
            mServiceA.unregisterListener(mVpnListenerA);
            mServiceA = null;
        }
    };
    /**
     * Passed to connectionB; unbindServiceB drops its pending messages before unbinding.
     */
    public Handler handlerB = new Handler();
    public ShadowsocksConnection connectionB = new ShadowsocksConnection(handlerB, true);
    /**
     * Starts as Idle and changes only through changeState; getStateB reads it.
     */
    public BaseService.State stateB = BaseService.State.Idle;
    public MenuItem updateNav;
    /**
     * Maps VpnStateService states onto the connect button and shared flags; a state other than
     * DISABLED, CONNECTING or CONNECTED matches no case and changes nothing.
     */
    public VpnStateService.VpnStateListener mVpnListenerA = new VpnStateService.VpnStateListener() {
        AppCompatButton btn;
        public void stateChanged() {
            // stateChanged can be called before the bind completes or after the service dropped,
            // so it returns without touching the UI then.
            if (mServiceA == null) {
                Log.d("SW STATE", "NULL");
                return;
            }
            // If the "Main" fragment is not shown or its view is not yet created, only the shared
            // connect state and isConnectedVpn are updated.
            Fragment f = getSupportFragmentManager().findFragmentByTag("Main");
            switch (mServiceA.getState()) {
                case DISABLED:
                    // Connection time is 0 while disconnected; the CONNECTED case stores the
                    // current millis, so a non-zero value marks when the tunnel came up.
                    StrongSwanApplication.setConnectionTime(0);
                    if (f != null && f.getView() != null) {
                        btn = f.getView().findViewById(R.id.main_connect_button);
                        btn.setTextColor(getResources().getColor(R.color.disconnect));
                        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
                        btn.setText(getText(R.string.btn_disconnected));
                    }
                    StrongSwanApplication.setConnectState(false);
                    isConnectedVpn = false;
                    break;
                case CONNECTING:
                    if (f != null && f.getView() != null) {
                        btn = f.getView().findViewById(R.id.main_connect_button);
                        btn.setTextColor(getResources().getColor(R.color.warning_text));
                        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_o));
                        btn.setText(getText(R.string.btn_connecting));
                    }
                    // CONNECTING counts as connected for both the shared flag and isConnectedVpn,
                    // just as CONNECTED does.
                    StrongSwanApplication.setConnectState(true);
                    isConnectedVpn = true;
                    break;
                case CONNECTED:
                    StrongSwanApplication.setConnectionTime(System.currentTimeMillis());
                    if (f != null && f.getView() != null) {
                        btn = f.getView().findViewById(R.id.main_connect_button);
                        btn.setTextColor(getResources().getColor(R.color.material_green_700));
                        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_g));
                        btn.setText(getText(R.string.btn_connected));
                    }
                    StrongSwanApplication.setConnectState(true);
                    isConnectedVpn = true;
                    break;
            }
        }
    };

    /**
     * Callback that connectionB reports to; state changes go through changeState, and traffic
     * updates are ignored.
     */
    public ShadowsocksConnection.Callback mVpnListenerB = new ShadowsocksConnection.Callback() {
        public void stateChanged(@NotNull BaseService.State state, @Nullable String o, @Nullable String s1) {
            changeState(state);
        }

        public void trafficUpdated(long profileId, TrafficStats stats) {

        }

        public void trafficPersisted(long profileId) {

        }

        @Override
        public void onServiceConnected(@NotNull IShadowsocksService service) {
            try {
                // The service reports its state as an int that is used as an ordinal into
                // BaseService.State.values(); only Connected is applied, and any other state
                // leaves stateB as it was.
                if (BaseService.State.values()[service.getState()] == BaseService.State.Connected) {
                    changeState(BaseService.State.Connected);
                }
            } catch (DeadObjectException object) {
                changeState(BaseService.State.Idle);
            } catch (RemoteException ex) {
                changeState(BaseService.State.Idle);
            }
        }

        @Override
        public void onServiceDisconnected() {
            changeState(BaseService.State.Idle);
        }

        // When the service binder dies, the connection is torn down and rebuilt on the application
        // context with this same callback.
        @Override
        public void onBinderDied() {
            connectionB.disconnect(getApplicationContext());
            connectionB.connect(getApplicationContext(), this);
        }
    };

    /**
     * Shared by all connectionB callbacks: stores the state in stateB, then restyles the "Main"
     * button and flags the same way mVpnListenerA does. A state outside the four cases here only
     * updates stateB.
     */
    private void changeState(BaseService.State state) {
        stateB = state;
        Fragment f = getSupportFragmentManager().findFragmentByTag("Main");
        switch (state) {
            case Connecting:
                if (f != null && f.getView() != null) {
                    AppCompatButton btn = f.getView().findViewById(R.id.main_connect_button);
                    btn.setTextColor(getResources().getColor(R.color.warning_text));
                    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_o));
                    btn.setText(getText(R.string.btn_connecting));
                }
                StrongSwanApplication.setConnectState(true);
                isConnectedVpn = true;
                break;
            case Connected:
                StrongSwanApplication.setConnectionTime(System.currentTimeMillis());
                if (f != null && f.getView() != null) {
                    AppCompatButton btn = f.getView().findViewById(R.id.main_connect_button);
                    btn.setTextColor(getResources().getColor(R.color.material_green_700));
                    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_g));
                    btn.setText(getText(R.string.btn_connected));
                }
                StrongSwanApplication.setConnectState(true);
                isConnectedVpn = true;
                break;
            case Idle:
            case Stopped:
                // Idle and Stopped share this branch, which resets the connection time to 0 and
                // clears both connect flags.
                StrongSwanApplication.setConnectionTime(0);
                if (f != null && f.getView() != null) {
                    AppCompatButton btn = f.getView().findViewById(R.id.main_connect_button);
                    btn.setTextColor(getResources().getColor(R.color.disconnect));
                    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
                    btn.setText(getText(R.string.btn_disconnected));
                }
                StrongSwanApplication.setConnectState(false);
                isConnectedVpn = false;
                break;
        }
    }

    /**
     * Returns the static mActivity set in onCreate, or null before the first creation.
     */
    public static Activity getActivity() {
        return mActivity;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null if none is visible;
     * the Help branch uses it to remember what Help replaces.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Counts CONNECTING as connected, and any error state as not connected, even if the state
     * value says otherwise.
     */
    private boolean isConnectedA() {
        if (mServiceA == null) {
            return false;
        }
        if (mServiceA.getErrorState() != VpnStateService.ErrorState.NO_ERROR) {
            return false;
        }
        return mServiceA.getState() == VpnStateService.State.CONNECTED || mServiceA.getState() == VpnStateService.State.CONNECTING;
    }

    /**
     * Scans every running service, with Integer.MAX_VALUE meaning no cap, and compares the exact
     * fully qualified class name, so a partial name never matches.
     */
    private boolean isMyServiceRunning(String name) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * BIND_AUTO_CREATE starts VpnStateService if it is not running; the binder arrives in
     * mServiceConnectionA.onServiceConnected.
     */
    public void bindServiceA() {
        Intent bindIntent = new Intent(this, VpnStateService.class);
        bindService(bindIntent, mServiceConnectionA, Context.BIND_AUTO_CREATE);
    }

    /**
     * Connects connectionB on the application context with mVpnListenerB, and also binds it as
     * this activity's ServiceConnection; unbindServiceB undoes both, in reverse order.
     */
    public void bindServiceB() {
        connectionB.connect(StrongSwanApplication.getContext(), mVpnListenerB);
        bindService(new Intent(this, connectionB.getClass()), connectionB, Context.BIND_AUTO_CREATE);
    }

    /**
     * Order matters here: the "Main" fragment and the drawer items must exist before EEADetect or
     * the state listeners touch them, and the static instance must be set before the ad setup
     * below.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        FragmentManager fm = getSupportFragmentManager();
        // The "Main" tag is what both state listeners and onBackPressed look up to find the home
        // fragment.
        fm.beginTransaction().replace(R.id.mainFrame, new FragmentMain(), "Main").commit();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        connectState = false;
        // gdprNav must be found before EEADetect finishes, because its onPostExecute shows or
        // hides this item.
        gdprNav = navigationView.getMenu().findItem(R.id.nav_gdpr);
        updateNav = navigationView.getMenu().findItem(R.id.nav_update);
        gdprSwitch = gdprNav.getActionView().findViewById(R.id.gdpr_switcher);
        // The switch starts from the stored "PERSONALIZED" value, false if none is stored, and
        // each toggle writes the new value straight back.
        gdprSwitch.setChecked(StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false));
        gdprSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StrongSwanApplication.gdprPrefs.edit().putBoolean("PERSONALIZED", true).apply();
                } else {
                    StrongSwanApplication.gdprPrefs.edit().putBoolean("PERSONALIZED", false).apply();
                }
            }
        });

        // If either VPN service class is running, isConnectedVpn is set and EEADetect is skipped,
        // so the stored EEA flags keep their last written values.
        if (isMyServiceRunning("org.strongswan.android.logic.CharonVpnService") || isMyServiceRunning("com.github.shadowsocks.bg.VpnService")) {
            isConnectedVpn = true;
        }
        if(!isConnectedVpn){
            new MainActivity.EEADetect().execute();
        }
        // Bind VPN service
        if (StrongSwanApplication.getCurrentType().equals("A")) {
            // Any type other than "A" is bound through the B path here.
            bindServiceA();
        } else {
            bindServiceB();
        }

        // GDPR

        gdprUserPersonalized = false;
        // Starts from stored flags only; the EEADetect started above may later replace gdprUser
        // from its background thread.
        gdprUser = false;
        if (StrongSwanApplication.gdprPrefs.getBoolean("EEA", false)) {
            gdprUser = true;
            if (StrongSwanApplication.gdprPrefs.getBoolean("answered", false)) {
                gdprUserPersonalized = StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false);
            }
        }
        // 99 is the default passed to getInt, so it marks a "line" value never stored; on first
        // run the value becomes 0.
        if (StrongSwanApplication.adsNet.getInt("line", 99) == 99) {
            StrongSwanApplication.adsNet.edit().putInt("line", 0).apply();
        }

        // Until these assignments run, getInstance and getActivity return the earlier value, or
        // null on first creation. The ad requests below read getInstance.
        MainActivity.instance = this;
        MainActivity.mActivity = this;
        AdsInit.init(this);
        AdsInterstitial.init(this);
        // With no current country yet, randomServer is asked to pick one, so later code that reads
        // getCurrentCountry can find one.
        if (StrongSwanApplication.getCurrentCountry() == null) {
            StrongSwanApplication.randomServer();
        }
        // The toast only informs the user; creation goes on without a network.
        if (!ConnectionStatus.isConnected(this)) {
            Toast.makeText(StrongSwanApplication.getContext(), StrongSwanApplication.getContext().getString(R.string.error_connection_status), Toast.LENGTH_SHORT).show();
        }
        // Update checks run against the store listing and show their result as a notification
        // rather than a dialog.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setDisplay(Display.NOTIFICATION)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY).start();
        AppList.UpdateExcludedApps();
    }


    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returns null whenever the VpnStateService is not bound.
     */
    public VpnStateService getServiceA() {
        return mServiceA;
    }

    public BaseService.State getStateB() {
        return stateB;
    }

    /**
     * With ad true, only an interstitial is shown and no connection starts. With ad false, the
     * next interstitial is loaded, the shared connect state is set, and consent is handled; the
     * country is read again from StrongSwanApplication in onActivityResult rather than taken from
     * the argument.
     */
    public void connectA(Country currentCountry, Boolean ad) {
        if (ad) {
            connectState = true;
            AdsInterstitial.showInterstitial();
        } else {
            AdsInterstitial.loadInterstitial();
            StrongSwanApplication.setConnectState(true);
            Intent intent;
            try {
                // An exception from prepare ends the attempt quietly, after the shared connect
                // state was already set to true.
                intent = VpnService.prepare(this);
            } catch (Exception ignored) {
                return;
            }
            if (intent != null) {
                try {
                    // The user's answer comes back through onActivityResult. If no activity can handle the intent, the attempt
                    // ends here with no callback.
                    startActivityForResult(intent, PREPARE_VPN_SERVICE);
                } catch (ActivityNotFoundException ignored) {

                }
            } else {
                // VpnService.prepare returns null once the user has already granted VPN consent.
                // The result is then handled at once, reusing the PREPARE_VPN_SERVICE path that the
                // system consent screen would otherwise trigger.
                onActivityResult(PREPARE_VPN_SERVICE, RESULT_OK, null);
            }
        }
    }

    /**
     * Returns at once with no network. If the shared connect state is already set, the current
     * server is swapped in through reconnectB instead. Otherwise it follows the same ad-first,
     * two-call pattern as connectA.
     */
    public void connectB(Country currentCountry, Boolean ad) {
        if (!ConnectionStatus.isConnected(StrongSwanApplication.getContext())) {
            return;
        }
        if (StrongSwanApplication.getConnectState()) {
            reconnectB();
        } else {
            if (ad) {
                connectState = true;
                AdsInterstitial.showInterstitial();
            } else {
                AdsInterstitial.loadInterstitial();
                StrongSwanApplication.setConnectState(true);
                Profile profile = new Profile();
                // Per-app routing applies only when RoutePrefs "all" is false. Enabled package
                // names are joined with a newline after each, so enabled apps "a.b" and "c.d" give
                // "a.b\nc.d\n"; with no enabled apps, proxyApps is turned off instead.
                if (!StrongSwanApplication.RoutePrefs.getBoolean("all", true)) {
                    List<AppList> applications = AppList.getEnabled();
                    if (applications.size() < 1) {
                        try {
                            profile.setProxyApps(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        StringBuilder list = new StringBuilder();
                        for (int i = 0; i < applications.size(); i++) {
                            try {
                                list.append(applications.get(i).getPkg()).append('\n');
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        profile.setIndividual(list.toString());
                        profile.setProxyApps(true);
                    }
                }
                profile.setPlugin("v2ray-plugin;tls;host=vpn-host.example;loglevel=none");
                // The profile id is fixed at 1; disconnectB clears the profile table so the next
                // connect can create it again.
                profile.setId(1);
                profile.setName(currentCountry.country);
                profile.setHost(currentCountry.host);
                profile.setRemotePort(currentCountry.port);
                // The stored country password is run through Encrypt.decode before it goes into
                // the profile.
                profile.setPassword(Encrypt.decode(StrongSwanApplication.getContext(), currentCountry.password));
                profile.setMethod(currentCountry.method);
                profile.setRemoteDns("1.1.1.1");
                profile.setDirty(true);
                Log.d("PROF", profile.getName());
                try {
                    // createProfile returns the saved profile, and its id is what switchProfile
                    // selects; on SQLException the switch is skipped, but the service is still
                    // started below.
                    profile = ProfileManager.INSTANCE.createProfile(profile);
                    Core.INSTANCE.switchProfile(profile.getId());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                Core.INSTANCE.startService();
            }
        }
    }

    /**
     * Receives VPN consent results for the A path and core start results; any other request code
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PREPARE_VPN_SERVICE:
                Country pendingConnection = StrongSwanApplication.getCurrentCountry();
                // A connection starts only if consent was granted and both a current country and a
                // bound VpnStateService exist; otherwise nothing happens.
                if (resultCode == RESULT_OK && pendingConnection != null) {
                    if (mServiceA != null) {
                        this.mServiceA.connect(pendingConnection);
                    }
                }
                break;
            // On RESULT_OK the core service is started; any other result starts nothing.
            case REQUEST_CONNECT:
                if (resultCode == RESULT_OK) {
                    Core.INSTANCE.startService();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing unless CharonVpnService is running. With ad false the shared state is left for
     * the listener's DISABLED case to clear; with ad true it is cleared here and an interstitial
     * is shown.
     */
    public void disconnectA(Boolean ad) {
        if (isMyServiceRunning("org.strongswan.android.logic.CharonVpnService")) {
            if (mServiceA != null) {
                this.mServiceA.disconnect();
            }
            if (ad) {
                StrongSwanApplication.setConnectState(false);
                AdsInterstitial.showInterstitial();
            }
        }
    }

    /**
     * Stops the core service only if it runs, but clears the stored profiles in all cases, so the
     * next connectB starts from an empty table.
     */
    public void disconnectB(Boolean ad) {
        if (isMyServiceRunning("com.github.shadowsocks.bg.VpnService")) {
            Core.INSTANCE.stopService();
        }
        try {
            ProfileManager.INSTANCE.clear();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (ad) {
            StrongSwanApplication.setConnectState(false);
            AdsInterstitial.showInterstitial();
        }
    }

    /**
     * Runs the ad-free disconnect and then the ad-free connect, so the consent check through
     * VpnService.prepare runs again.
     */
    public void reconnectA() {
        disconnectA(false);
        connectA(StrongSwanApplication.getCurrentCountry(), false);
    }

    /**
     * Builds the same profile as connectB from the current country, then calls reloadService
     * instead of startService so the new profile takes effect in place. Returns early with no
     * network.
     */
    public void reconnectB() {
        if (!ConnectionStatus.isConnected(StrongSwanApplication.getContext())) {
            return;
        }
        Profile profile = new Profile();
        if (!StrongSwanApplication.RoutePrefs.getBoolean("all", true)) {
            List<AppList> applications = AppList.getEnabled();
            if (applications.size() < 1) {
                try {
                    profile.setProxyApps(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < applications.size(); i++) {
                    try {
                        list.append(applications.get(i).getPkg()).append('\n');
                        Log.d("FILTER", "Add : " + applications.get(i).getPkg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                profile.setIndividual(list.toString());
                profile.setProxyApps(true);
            }
        }
        profile.setPlugin("v2ray-plugin;tls;host=vpn-host.example;loglevel=none");
        profile.setId(1);
        // requireNonNull throws NullPointerException here if no current country is set, before any
        // profile is saved.
        profile.setName(Objects.requireNonNull(StrongSwanApplication.getCurrentCountry()).country);
        profile.setHost(Objects.requireNonNull(StrongSwanApplication.getCurrentCountry()).host);
        profile.setRemotePort(Objects.requireNonNull(StrongSwanApplication.getCurrentCountry()).port);
        profile.setPassword(Encrypt.decode(StrongSwanApplication.getContext(), Objects.requireNonNull(StrongSwanApplication.getCurrentCountry()).password));
        profile.setMethod(Objects.requireNonNull(StrongSwanApplication.getCurrentCountry()).method);
        profile.setRemoteDns("1.1.1.1");
        profile.setDirty(true);
        try {
            profile = ProfileManager.INSTANCE.createProfile(profile);
            Core.INSTANCE.switchProfile(profile.getId());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        Core.INSTANCE.reloadService();
    }

    /**
     * Shows the consent dialog on the static mActivity; any Throwable is only logged, so a failed
     * dialog does not stop the caller.
     */
    public void showDialog(){
        Log.d("GDPR","Show dialog func");
        try{
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.showConfirmDialog(mActivity);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so each task holds this activity, and results land on its fields and menu
     * items.
     */
    @SuppressLint("StaticFieldLeak")
    public class EEADetect extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fetches the check URL from resources and reads the JSON boolean
         * "is_request_in_eea_or_unknown", so {"is_request_in_eea_or_unknown": true} gives true. A
         * null response, a bad JSON body or a missing key gives false.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                String r = Req.get(getResources().getString(R.string.eea_check_url));
                if (r != null) {
                    JSONObject json = new JSONObject(r);
                    gdprUser = json.getBoolean("is_request_in_eea_or_unknown");
                    return gdprUser;
                } else {
                    gdprUser = false;
                    return false;
                }
            } catch (Exception e) {
                gdprUser = false;
                return false;
            }
        }

        /**
         * Runs on the main thread. True shows the consent item, ticks it if "PERSONALIZED" is
         * stored, saves "EEA" and opens the dialog. False hides the item and stores EEA false with
         * PERSONALIZED and answered true, using one edit and apply for each key.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                gdprNav.setVisible(true);
                if (StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false)) {
                    gdprNav.setChecked(true);
                }
                StrongSwanApplication.gdprPrefs.edit().putBoolean("EEA", true).apply();
                showDialog();
            } else {
                gdprNav.setVisible(false);
                StrongSwanApplication.gdprPrefs.edit().putBoolean("EEA", false).apply();
                StrongSwanApplication.gdprPrefs.edit().putBoolean("PERSONALIZED", true).apply();
                StrongSwanApplication.gdprPrefs.edit().putBoolean("answered", true).apply();
            }
        }
    }

    /**
     * Each screen item replaces the fragment in mainFrame with a new instance under a fixed tag;
     * the drawer is closed afterwards, and true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new FragmentMain(), "Main").commit();
        } else if (id == R.id.nav_servers) {
            // With no current country, the list screen is not opened; a list refresh is requested
            // and an error toast is shown instead.
            if (StrongSwanApplication.getCurrentCountry() == null) {
                StrongSwanApplication.UpdateList();
                Toast.makeText(StrongSwanApplication.getContext(), StrongSwanApplication.getContext().getString(R.string.error_servers_list), Toast.LENGTH_SHORT).show();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new FragmentCountry(), "CountryList").commit();
            }
        } else if (id == R.id.nav_apps) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new FragmentApps(), "AppsList").commit();
        } else if (id == R.id.nav_connection) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new FragmentConnection(), "Connections").commit();
        } else if (id == R.id.nav_help) {
            FragmentManager fm = getSupportFragmentManager();
            // Help works as a toggle: if Help is shown, the fragment it replaced is put back;
            // otherwise the visible fragment is remembered and Help takes its place.
            if (!(getSupportFragmentManager().findFragmentByTag("Help") == null)) {
                if (this.lastFragment != null) {
                    // The saved instance is reattached under its saved tag; if nothing was visible
                    // when Help opened, Help stays on screen.
                    fm.beginTransaction().replace(R.id.mainFrame, lastFragment, lastFragmentTag).commit();
                }
            } else {
                this.lastFragment = this.getVisibleFragment();
                // The tag is kept apart: the fragment manager clears it once the fragment is removed.
                this.lastFragmentTag = lastFragment != null ? lastFragment.getTag() : null;
                fm.beginTransaction().replace(R.id.mainFrame, new FragmentHelp(), "Help").commit();
            }
        } else if (id == R.id.nav_policy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.policy_url))));
        } else if (id == R.id.nav_more) {
            Intent intent;
            try {
                // The store app link is tried first; if starting it throws, for example when no
                // app handles the market scheme, the web page for the same developer id is opened
                // instead.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + getString(R.string.developer_id)));
                startActivity(intent);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.developer_id)));
                startActivity(intent);
            }
        } else if (id == R.id.nav_update) {
            Intent intent;
            try {
                // Same fallback as above, using this app's package name to open its own store
                // listing.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + StrongSwanApplication.getContext().getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + StrongSwanApplication.getContext().getPackageName()));
                startActivity(intent);
            }
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Analytics session and ad state are paused and resumed in step with the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        YandexMetrica.pauseSession(this);
        AdsTools.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        YandexMetrica.resumeSession(this);
        AdsTools.onResume(this);
    }

    @Override
    public void onDestroy() {
        // Only the back end of the current type is unbound; a type that is neither "A" nor "B"
        // unbinds nothing. Unbinding happens before super.onDestroy.
        if (StrongSwanApplication.getCurrentType().equals("A")) {
            unbindServiceA();
        }else if (StrongSwanApplication.getCurrentType().equals("B")) {
            unbindServiceB();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From any screen other than "Main", back returns to a new Main fragment instead of
        // leaving.
        if ((getSupportFragmentManager().findFragmentByTag("Main") == null)) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.mainFrame, new FragmentMain(), "Main").commit();
        } else {
            // On Main with an empty back stack, an exit dialog is shown; super.onBackPressed is
            // never called, so back alone does not close the app.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.exit_dialog, null);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                builder.setView(view);
                builder.setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // finishAffinity finishes this activity and those below it in the task
                        // that share its affinity.
                        finishAffinity();
                    }
                });
                builder.setNegativeButton(getString(R.string.exit_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {

                    }
                });
                builder.show();
            }
        }
    }

    public void unbindServiceA() {
        try {
            // Unbinding does not call onServiceDisconnected, so the listener is removed here.
            if (mServiceA != null) {
                mServiceA.unregisterListener(mVpnListenerA);
            }
            // unbindService throws if the connection is not bound, for example when the type was
            // switched after binding; the catch logs it and goes on.
            unbindService(mServiceConnectionA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unbindServiceB() {
        try {
            // Pending messages on handlerB are dropped and the connection made on the application
            // context is closed before unbinding, so no callback reaches this activity after destroy.
            handlerB.removeCallbacksAndMessages(null);
            connectionB.disconnect(StrongSwanApplication.getContext());
            // Like in unbindServiceA, an unbind with no matching bind only logs the exception.
            unbindService(connectionB);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
