/*
 * Shows the static help screen, setting the activity title to the help string.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.jetbrains.annotations.NotNull;

public class FragmentHelp extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // SET TITLE
        MainActivity.getInstance().setTitle(R.string.menu_help);

        // Passing false leaves the view unattached, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
