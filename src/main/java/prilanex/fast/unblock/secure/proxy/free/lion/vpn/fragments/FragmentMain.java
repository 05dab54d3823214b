/*
 * Drives the app's home screen: it builds the layout, wires its buttons to navigation, VPN connect
 * and disconnect, and a rate-the-app prompt, then paints the connect button from the live tunnel
 * state. The screen reads and writes static state on StrongSwanApplication: the current country,
 * the type "A" or "B", the connect flag and the rate preferences. onCreateView writes the connect
 * flag from the service state first, and the connect button's click handler later reads that flag
 * to choose between connecting and disconnecting. The rate prompt can appear only when the user
 * taps to disconnect after a long enough session.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yandex.metrica.YandexMetrica;

import java.util.concurrent.TimeUnit;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection.Connect;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Country;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.jetbrains.annotations.NotNull;
import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.VpnStateService;

/**
 * Every view is looked up again in each onCreateView, so the public fields point at the views of
 * the most recently created layout.
 */
public class FragmentMain extends Fragment {
    /**
     * Set to this at the end of onCreateView, so it stays null until the view has been built once.
     */
    public FragmentMain fm;
    public AppCompatButton connectButton;
    public AppCompatButton geoButton;
    public AppCompatButton appsButton;
    public AppCompatButton connectionButton;
    /**
     * Hidden by each of the three rate buttons and made visible only from the disconnect path of
     * the connect button.
     */
    public LinearLayout rateLayout;
    public AppCompatButton rateButtonYes;
    public AppCompatButton rateButtonLater;
    public AppCompatButton rateButtonNever;

    /**
     * The touch listener set below needs the lint suppression because it swaps the background
     * without calling performClick itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Relies on MainActivity exposing a static instance that is already set by the time this
        // fragment builds its view.
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.setTitle(R.string.app_name);

        connectButton = view.findViewById(R.id.main_connect_button);
        geoButton = view.findViewById(R.id.main_button_geo);
        appsButton = view.findViewById(R.id.main_button_apps);
        connectionButton = view.findViewById(R.id.main_button_connection);
        rateLayout = view.findViewById(R.id.rate_layout);
        rateButtonYes = view.findViewById(R.id.rate_button_yes);
        rateButtonLater = view.findViewById(R.id.rate_button_later);
        rateButtonNever = view.findViewById(R.id.rate_button_never);

        geoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null country is taken to mean the server list is not loaded, so the list is
                // refreshed and the country picker is not opened.
                if(StrongSwanApplication.getCurrentCountry()==null){
                    StrongSwanApplication.UpdateList();
                    Toast.makeText( StrongSwanApplication.getContext(), StrongSwanApplication.getContext().getString(R.string.error_servers_list), Toast.LENGTH_SHORT).show();
                } else {
                    FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                    fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fTrans.replace(R.id.mainFrame, new FragmentCountry(), "CountryList").commit();
                }

            }
        });

        // Unlike the connection button, this handler does not check the fragment manager for null
        // before using it.
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.mainFrame, new FragmentApps(),"Shops").commit();
            }
        });

        connectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null)
                    fragmentManager
                            .beginTransaction().replace(R.id.mainFrame, new FragmentConnection(),"Connections")
                            .commit();
            }
        });

        // Which branch runs depends on the connect flag that onCreateView set from the tunnel
        // state, not on the text of the button.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true flag covers both connecting and connected, so a tap during connecting
                // also goes down the disconnect path.
                if (StrongSwanApplication.getConnectState()) {
                    // A "yes" or "never" answer ends the prompt for good. Without "later", only
                    // the session length is checked. With "later", at least 25 full hours must
                    // also have passed since that answer.
                    if (! StrongSwanApplication.ratePrefs.getBoolean("yes", false)
                            && ! StrongSwanApplication.ratePrefs.getBoolean("never", false)) {
                        if (! StrongSwanApplication.ratePrefs.getBoolean("later",false)) {
                            if (longConnection()) {
                                rateLayout.setVisibility(View.VISIBLE);
                                YandexMetrica.reportEvent("Rate Layout","{\"event\":\"show\"}");
                            }
                        } else {
                            if (rateLaterTimeout() && longConnection()) {
                                rateLayout.setVisibility(View.VISIBLE);
                                YandexMetrica.reportEvent("Rate Layout","{\"event\":\"show\"}");
                            }
                        }
                    }
                    // The disconnect runs whether or not the prompt was shown, so the prompt
                    // appears while the tunnel is going down.
                    Connect connect = new Connect();
                    connect.disconnectVpn();
                }
                else {
                    Connect connect = new Connect();
                    connect.connectVpn(true);
                }
            }
        });
        // Swaps in a pressed background on touch down and puts the saved one back on touch up.
        connectButton.setOnTouchListener(new View.OnTouchListener() {
            // Holds the background from the last ACTION_DOWN so that ACTION_UP can restore the
            // exact drawable that was showing.
            Drawable prev;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    prev = connectButton.getBackground();
                    connectButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_gr));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    connectButton.setBackground(prev);
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires on the same tap.
                return false;
            }
        });

        rateButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is stored before the store page opens, so the prompt is not shown
                // again even if the page fails to open.
                StrongSwanApplication.ratePrefs.edit().putBoolean("yes", true).apply();
                rateLayout.setVisibility(View.GONE);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + StrongSwanApplication.getContext().getPackageName())));
                }
                catch (Exception e) {//If no market app is there, open google play from browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + StrongSwanApplication.getContext().getPackageName())));
                }
                YandexMetrica.reportEvent("Rate Layout","{\"event\":\"yes\"}");
            }
        });

        rateButtonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and its timestamp are written in two separate edits. rateLaterTimeout
                // reads only the timestamp, and a value of 0 there means "no timestamp".
                StrongSwanApplication.ratePrefs.edit().putBoolean("later", true).apply();
                StrongSwanApplication.ratePrefs.edit().putLong("later_ts", System.currentTimeMillis()).apply();
                rateLayout.setVisibility(View.GONE);
                YandexMetrica.reportEvent("Rate Layout","{\"event\":\"later\"}");
            }
        });

        rateButtonNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the prompt for good, because the check in the connect handler rejects any
                // state where "never" is true.
                StrongSwanApplication.ratePrefs.edit().putBoolean("never", true).apply();
                rateLayout.setVisibility(View.GONE);
                YandexMetrica.reportEvent("Rate Layout","{\"event\":\"never\"}");
            }
        });

        // Published only after every listener is attached, so getInstance returns a fragment whose
        // buttons are already wired.
        fm = this;
        Country country = StrongSwanApplication.getCurrentCountry();
        TextView textView = view.findViewById(R.id.main_connect_button_text);
        // With no country, the label keeps its text from the layout. Otherwise the country and
        // city show on two lines.
        if (country != null) {
            textView.setText(country.country + "\n" + country.city);
        }
        TextView textView2 = view.findViewById(R.id.main_connect_button_text2);
        // Type "A" takes its state from the service the activity holds. If that service is null,
        // neither the button nor the connect flag is touched.
        if (StrongSwanApplication.getCurrentType().equals("A")){
            VpnStateService serviceA = mainActivity.getServiceA();
            if (serviceA !=null) {
                // Each case sets the colour, background, text and connect flag together, so the
                // look of the button and the flag that decides the next tap stay in step.
                switch (serviceA.getState()) {
                    case CONNECTING:
                        connectButton.setTextColor(getResources().getColor(R.color.warning_text));
                        connectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_o));
                        connectButton.setText(getText(R.string.btn_connecting));
                        StrongSwanApplication.setConnectState(true);
                        break;
                    case CONNECTED:
                        connectButton.setTextColor(getResources().getColor(R.color.material_green_700));
                        connectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_g));
                        connectButton.setText(getText(R.string.btn_connected));
                        StrongSwanApplication.setConnectState(true);
                        break;
                    case DISCONNECTING:
                        // button state is left unchanged while disconnecting
                        break;
                    // Any state without its own case falls through here to the disconnected look
                    // and a false flag, which makes the next tap connect.
                    case DISABLED:
                    default:
                        connectButton.setTextColor(getResources().getColor(R.color.disconnect));
                        connectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
                        connectButton.setText(getText(R.string.btn_disconnected));
                        StrongSwanApplication.setConnectState(false);
                }
            }
        }
        // Type "B" reads an enum state from the activity itself. It has the same four outcomes as
        // type "A", with Stopping playing the part of DISCONNECTING.
        if (StrongSwanApplication.getCurrentType().equals("B")) {
            switch (mainActivity.getStateB()) {
                case Connecting:
                    connectButton.setTextColor(getResources().getColor(R.color.warning_text));
                    connectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_o));
                    connectButton.setText(getText(R.string.btn_connecting));
                    StrongSwanApplication.setConnectState(true);
                    break;
                case Connected:
                    connectButton.setTextColor(getResources().getColor(R.color.material_green_700));
                    connectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_g));
                    connectButton.setText(getText(R.string.btn_connected));
                    StrongSwanApplication.setConnectState(true);
                    break;
                case Stopping:
                    // button state is left unchanged while stopping
                    break;
                case Stopped:
                case Idle:
                default:
                    connectButton.setTextColor(getResources().getColor(R.color.disconnect));
                    connectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
                    connectButton.setText(getText(R.string.btn_disconnected));
                    StrongSwanApplication.setConnectState(false);
            }
        }

        return view;
    }

    /**
     * Returns fm, so callers get null until this fragment's onCreateView has run.
     */
    public FragmentMain getInstance() {
        return fm;
    }

    public AppCompatButton getConnectButton() {
        return connectButton;
    }

    public AppCompatButton getGeoButton() {
        return geoButton;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when a "later" timestamp exists and more than 24 whole hours have passed
     * since it.
     */
    private boolean rateLaterTimeout() {
        long thenTs = StrongSwanApplication.ratePrefs.getLong("later_ts", 0L);
        if (thenTs != 0L) {
            long nowTs = System.currentTimeMillis();
            long diffMs = nowTs - thenTs;
            // toHours truncates, so the test needs a full 25 hours. For example, a gap of 24h59m
            // gives 24, which is not above 24, so the method returns false.
            if (TimeUnit.MILLISECONDS.toHours(diffMs) > 24L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a start time is recorded (not zero) and more than 10 whole minutes
     * have passed since it.
     */
    private boolean longConnection() { //10 minutes
        long startTime = StrongSwanApplication.getConnectionTime();
        if (startTime != 0L) {
            long currentTime = System.currentTimeMillis();
            long diffMs = currentTime - startTime;
            // toMinutes truncates, so the session must reach 11 full minutes. For example, 10m59s
            // gives 10 and fails the test, while 11m00s gives 11 and passes it.
            if (TimeUnit.MILLISECONDS.toMinutes(diffMs) > 10L) {
                return true;
            }
        }
        return false;
    }
}
