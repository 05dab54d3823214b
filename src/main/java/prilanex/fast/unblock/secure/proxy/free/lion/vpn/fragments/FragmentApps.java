/*
 * Shows the installed apps in a list, with a checkbox that chooses between routing every app and
 * routing only the apps picked in the list. The checkbox state is kept in RoutePrefs under "all",
 * and each app's pick is kept in AppsPrefs under its package name; both are written as soon as
 * they change. makeClickable and makeNotClickable swap the adapter's item listener, so taps only
 * toggle picks while "all" is off. Any change sets changed, and onDestroy reconnects the VPN if
 * something changed while the main activity reports a live connection.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.AdapterAppsList;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.AppList;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection.Connect;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

public class FragmentApps extends Fragment {


    public RecyclerView recyclerView;
    public AdapterAppsList mAdapter;
    /**
     * Set to false by initComponent, set to true by the checkbox listener and by item taps, and
     * read by onDestroy to decide whether to reconnect.
     */
    public Boolean changed;

    private void initComponent(View view) {

        changed = false;


        CheckBox cb = view.findViewById(R.id.route_enabled);

        // The default of true means that on a first run, with nothing stored, every app is routed
        // and the list starts dimmed.
        Boolean all = StrongSwanApplication.RoutePrefs.getBoolean("all", true);

        recyclerView = view.findViewById(R.id.recyclerViewApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterAppsList(getContext(), AppList.getInstalledApps());
        recyclerView.setAdapter(mAdapter);

        // all apps routed: app list is dimmed and not selectable
        if (all) {
            // This is called before the listener below is attached, so restoring the saved state
            // neither sets changed nor writes the preference again.
            cb.setChecked(true);
            recyclerView.setAlpha(0.5f);
            makeNotClickable();
        } else {
            makeClickable();
        }

        // Each toggle stores the new "all" value and switches the list between dimmed and inert at
        // 0.5 alpha and fully visible and tappable at 1.0 alpha.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                if (cb.isChecked()) {
                    Log.d("ROUTE", "TRUE");
                    StrongSwanApplication.RoutePrefs.edit().putBoolean("all", true).apply();
                    recyclerView.setAlpha(0.5f);
                    makeNotClickable();
                } else {
                    Log.d("ROUTE", "FALSE");
                    StrongSwanApplication.RoutePrefs.edit().putBoolean("all", false).apply();
                    recyclerView.setAlpha(1f);
                    makeClickable();
                }
            }
        });
    }

    private void makeClickable(){
        mAdapter.setOnItemClickListener(new AdapterAppsList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AppList obj, int position) {
                changed = true;
                Snackbar.make(view, obj.getName(), Snackbar.LENGTH_SHORT).show();
                LinearLayout lyt_parent = view.findViewById(R.id.lyt_parent);

                // This toggles the stored pick. For example, the first tap on an app with no entry
                // reads false, so it stores true and paints the row with enable_app. A second tap
                // reads true, stores false and clears the background.
                if(StrongSwanApplication.AppsPrefs.getBoolean(obj.getPkg(), false)){
                    // UnSet
                    StrongSwanApplication.AppsPrefs.edit().putBoolean(obj.getPkg(),false).apply();
                    // Resource id 0 removes the background, which un-highlights the row.
                    lyt_parent.setBackgroundResource(0);
                }
                else{
                    // SET
                    StrongSwanApplication.AppsPrefs.edit().putBoolean(obj.getPkg(),true).apply();
                    lyt_parent.setBackgroundColor(getResources().getColor(R.color.enable_app));
                }
            }
        });
        recyclerView.setClickable(true);
    }

    private void makeNotClickable(){
        // An empty listener replaces the picking listener, so taps on rows do nothing while all
        // apps are routed.
        mAdapter.setOnItemClickListener(new AdapterAppsList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AppList obj, int position) {
            }
        });
        recyclerView.setClickable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // SET TITLE
        MainActivity.getInstance().setTitle(R.string.menu_apps);

        View view = inflater.inflate(R.layout.fragment_apps, container, false);

        initComponent(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // A reconnect happens only when both a setting changed during this visit and a VPN is up;
        // otherwise teardown just continues.
        if (changed && MainActivity.getInstance().isConnectedVpn) {
            // RECONECT
            Connect cc = new Connect();
            cc.reconnectVpn();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
