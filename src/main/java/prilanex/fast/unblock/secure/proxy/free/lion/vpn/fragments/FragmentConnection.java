/*
 * Lets the user choose between connection type A and type B using two switches that behave as a
 * pair, where exactly one stays on. The choice is stored in ConnType as "type_a" and "type_b".
 * Turning one switch on turns the other off, tells the main activity to drop the other type's
 * connection and swap the bound service, records the current type, and picks a random country.
 * Turning a switch off while the other is also off turns it straight back on, so the pair is never
 * both off.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.tools.countryUpdate;

import org.strongswan.android.logic.StrongSwanApplication;

public class FragmentConnection extends Fragment {


    public SwitchCompat switch_a;
    public SwitchCompat switch_b;
    /**
     * These mirror the stored flags after the normalisation in initComponent.
     */
    public Boolean type_a;
    public Boolean type_b;

    private void initComponent(View view) {

        switch_a = view.findViewById(R.id.switch_type_a);
        switch_b = view.findViewById(R.id.switch_type_b);

        // With nothing stored, the defaults give B on and A off.
        type_b = StrongSwanApplication.ConnType.getBoolean("type_b", true);
        type_a = StrongSwanApplication.ConnType.getBoolean("type_a",false);

        // If both flags are false, this falls back to B and saves that choice.
        if(type_a==false && type_b==false){
            type_a=false;
            type_b=true;
            StrongSwanApplication.ConnType.edit().putBoolean("type_b", type_b).apply();
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", type_a).apply();
            switch_a.setChecked(false);
            switch_b.setChecked(true);
        }

        // A takes priority. For example, if both are stored as true, this block clears type_b, so
        // the B block below is skipped and only A ends up on.
        if(type_a) {
            type_b=false;
            StrongSwanApplication.ConnType.edit().putBoolean("type_b", type_b).apply();
            switch_a.setChecked(true);
            switch_b.setChecked(false);
        }

        // This block runs only when A is off, because the block above clears type_b whenever A is
        // on.
        if(type_b) {
            type_a=false;
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", type_a).apply();
            switch_a.setChecked(false);
            switch_b.setChecked(true);
        }

        // The listeners are attached only after the switches are set from storage, so restoring
        // the state never triggers a disconnect or a service swap.
        switch_a.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    type_b=false;
                    StrongSwanApplication.ConnType.edit().putBoolean("type_b", type_b).apply();
                    StrongSwanApplication.ConnType.edit().putBoolean("type_a", true).apply();
                    // This fires switch_b's listener with isChecked false. Because switch_a is
                    // already on, that listener leaves everything as it is.
                    switch_b.setChecked(false);

                    // SILENT MODE
                    MainActivity.getInstance().disconnectB(false);
                    // The B connection is dropped first, then service B is unbound, and only then
                    // is service A bound.
                    MainActivity.getInstance().unbindServiceB();
                    MainActivity.getInstance().bindServiceA();
                    // NEED RANDOM COUNTRY
                    StrongSwanApplication.setCurrentType("A");
                    // The random country is picked after the current type is set to "A".
                    countryUpdate update = new countryUpdate();
                    update.selectRandomCountry();

                } else {
                    // CHECK TYPE B
                    if(!switch_b.isChecked()){
                        // A & B must not both be off, keep A on
                        type_a = true;
                        StrongSwanApplication.ConnType.edit().putBoolean("type_a", type_a).apply();
                        // This call is made from switch_a's own listener, and CompoundButton does
                        // not deliver a nested change from inside its listener, so turning the
                        // switch back on does not run the switch-to-A path again.
                        switch_a.setChecked(true);

                    }
                }
            }
        });


        switch_b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // SILENT MODE
                    type_a=false;
                    StrongSwanApplication.ConnType.edit().putBoolean("type_a", type_a).apply();
                    StrongSwanApplication.ConnType.edit().putBoolean("type_b", true).apply();
                    // This fires switch_a's listener with isChecked false. Because switch_b is
                    // already on, that listener does nothing.
                    switch_a.setChecked(false);

                    MainActivity.getInstance().disconnectA(false);
                    MainActivity.getInstance().unbindServiceA();
                    MainActivity.getInstance().bindServiceB();
                    // NEED RANDOM COUNTRY
                    StrongSwanApplication.setCurrentType("B");
                    countryUpdate update = new countryUpdate();
                    update.selectRandomCountry();

                } else {
                    // This mirrors the A side. If A is not on, unchecking B is undone, so one type
                    // always stays selected.
                    if(!switch_a.isChecked()){
                        // A & B must not both be off, keep B on
                        type_b = true;
                        StrongSwanApplication.ConnType.edit().putBoolean("type_b", type_b).apply();
                        switch_b.setChecked(true);
                    }
                }
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // SET TITLE
        MainActivity.getInstance().setTitle(R.string.menu_connection);

        View view = inflater.inflate(R.layout.fragment_connection, container, false);

        initComponent(view);

        return view;
    }

}
