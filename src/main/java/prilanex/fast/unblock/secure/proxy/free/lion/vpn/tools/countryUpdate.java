package prilanex.fast.unblock.secure.proxy.free.lion.vpn.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.logic.StrongSwanApplication;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Country;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Req;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments.FragmentCountry;

/**
 * Loads the server list into sListA (type "A") and sListB (type "B") and picks the current server.
 */
public class countryUpdate {

    /**
     * Fetches the list in the background; the lists are refilled on the main thread when it
     * arrives and stay as they were when the request fails.
     */
    public void Update() {
        new UpdateTask(false).execute();
    }

    /**
     * Puts a random server of the current type into currentCountry. With that list empty, the list
     * is loaded first and the choice is made once it arrives.
     */
    public void selectRandomCountry() {
        List<Country> list = currentList();
        if (list.isEmpty()) {
            new UpdateTask(true).execute();
            return;
        }
        Country country = list.get(new Random().nextInt(list.size()));
        StrongSwanApplication.setCurrentCountry(country);
        // The main screen shows the new server at once when it is up.
        MainActivity activity = MainActivity.getInstance();
        Fragment main = activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag("Main");
        View view = main == null ? null : main.getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.main_connect_button_text)).setText(country.country + "\n" + country.city);
        }
    }

    private static List<Country> currentList() {
        return "A".equals(StrongSwanApplication.getCurrentType()) ? StrongSwanApplication.getListA() : StrongSwanApplication.getListB();
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateTask extends AsyncTask<Void, Void, List<Country>> {
        private final boolean select;

        UpdateTask(boolean select) {
            this.select = select;
        }

        @Override
        protected List<Country> doInBackground(Void... voids) {
            String body = Req.get(StrongSwanApplication.getContext().getString(R.string.servers_url) + StrongSwanApplication.getnToken());
            if (body == null) {
                return null;
            }
            try {
                JSONArray arr = new JSONArray(body);
                List<Country> countries = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    List<Integer> ports = new ArrayList<>();
                    JSONArray p = o.optJSONArray("ports");
                    for (int j = 0; p != null && j < p.length(); j++) {
                        ports.add(p.getInt(j));
                    }
                    countries.add(new Country(o.optString("id"), o.optString("flag"), o.optString("country"),
                            o.optString("host"), o.optString("password"), o.optInt("port", 443), ports,
                            o.optString("method"), o.optString("city"), o.optString("type"), o.optString("user"),
                            o.optString("country_code"), o.optInt("load", 100)));
                }
                return countries;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Country> countries) {
            if (countries == null) {
                return;
            }
            // Filled in place: adapters keep references to these lists.
            StrongSwanApplication.getListA().clear();
            StrongSwanApplication.getListB().clear();
            for (Country country : countries) {
                if (country.type.equals("A")) {
                    StrongSwanApplication.getListA().add(country);
                } else if (country.type.equals("B")) {
                    StrongSwanApplication.getListB().add(country);
                }
            }
            MainActivity activity = MainActivity.getInstance();
            Fragment list = activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag("CountryList");
            if (list instanceof FragmentCountry && ((FragmentCountry) list).mAdapter != null) {
                ((FragmentCountry) list).mAdapter.notifyDataSetChanged();
            }
            if (select && !currentList().isEmpty()) {
                selectRandomCountry();
            }
        }
    }
}
