/*
 * Lists the servers for the current connection type and connects to one when tapped. The list
 * comes from StrongSwanApplication, and the ConnType flags decide whether list A or list B is
 * used. Tapping a row sets the current country, asks Connect to connect, and replaces the main
 * frame with FragmentMain. Pulling to refresh calls UpdateList, builds a new adapter and attaches
 * the tap listener again. A banner ad is shown only while no VPN is connected.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.AdapterCountryList;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads.AdsBanner;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection.Connect;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Country;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

public class FragmentCountry extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    public AdapterCountryList mAdapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public AdView mAdView;

    private void initComponent(View view) {

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        mAdapter = new AdapterCountryList(getContext(), StrongSwanApplication.getListB());

        if(StrongSwanApplication.ConnType.getBoolean("type_a", false)){
            mAdapter = new AdapterCountryList(getContext(), StrongSwanApplication.getListA());
        }

        if(StrongSwanApplication.ConnType.getBoolean("type_b", false)){
            mAdapter = new AdapterCountryList(getContext(), StrongSwanApplication.getListB());
        }


        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterCountryList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Country obj, int position) {

                StrongSwanApplication.setCurrentCountry(obj);

                Connect cc = new Connect();
                cc.connectVpn(false);

                // getFragmentManager returns null when the fragment is not attached, and in that
                // case navigation back to the main screen is skipped.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().replace(R.id.mainFrame, new FragmentMain(), "Main").commit();
                }

            }
        });

        // Init SWIPE VIEW
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // This fragment is its own refresh listener, so a pull runs onRefresh below.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // LOAD ADS
        if (!MainActivity.getInstance().isConnectedVpn) {
            // The banner is loaded only when the main activity reports no VPN connection.
            AdsBanner.showBanner(MainActivity.getActivity(), view);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // SET TITLE
        MainActivity.getInstance().setTitle(R.string.menu_servers);

        View view = inflater.inflate(R.layout.fragment_country, container, false);

        initComponent(view);

        return view;
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);


        // Update List
        StrongSwanApplication.UpdateList();

        // Refresh ONLY IN FRAGMENT Country
        if(StrongSwanApplication.ConnType.getBoolean("type_a", false)){
            // Unlike initComponent, there is no default here. If neither flag is true, mAdapter
            // keeps the adapter it already had and is attached again.
            mAdapter = new AdapterCountryList(getContext(), StrongSwanApplication.getListA());

        }
        if(StrongSwanApplication.ConnType.getBoolean("type_b", false)){
            mAdapter = new AdapterCountryList(getContext(), StrongSwanApplication.getListB());

        }

        // Each new adapter starts with no tap listener, so the listener has to be set again after
        // every refresh.
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterCountryList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Country obj, int position) {


                StrongSwanApplication.setCurrentCountry(obj);

                Connect cc = new Connect();
                cc.connectVpn(false);

                if (getFragmentManager() != null) {

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Tapping a row after a refresh uses a fade transition, while the path set up
                    // in initComponent replaces the fragment without one.
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.replace(R.id.mainFrame, new FragmentMain(), "Main").commit();
                }

            }
        });

        // The spinner is turned off as soon as the calls above return.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
