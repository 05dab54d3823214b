/*
 * Starts, stops and restarts the VPN by dispatching on the current server type from
 * StrongSwanApplication. Type "A" goes to MainActivity's connectA, disconnectA or reconnectA, type
 * "B" goes to the B variants, and any other type calls neither. Connect and reconnect first need a
 * current country. Without one, they call UpdateList, show a server-list error toast and return.
 * Connect and disconnect also show a toast when the device has no active network.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection;

import android.widget.Toast;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

public class Connect {

    /**
     * promptAuth is passed unchanged to connectA or connectB.
     */
    public void connectVpn(Boolean promptAuth) {
        // With no current country, UpdateList is called and the method returns before any connect
        // method runs.
        if (StrongSwanApplication.getCurrentCountry() == null) {
            StrongSwanApplication.UpdateList();
            Toast toast = Toast.makeText(StrongSwanApplication.getContext(),
                    StrongSwanApplication.getContext().getString(R.string.error_servers_list),
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (StrongSwanApplication.getCurrentType().equals("A")) {
            MainActivity.getInstance().connectA(StrongSwanApplication.getCurrentCountry(), promptAuth);
        }

        if (StrongSwanApplication.getCurrentType().equals("B")) {
            MainActivity.getInstance().connectB(StrongSwanApplication.getCurrentCountry(), promptAuth);
        }

        // The network check runs after the connect call, so the toast only warns and does not stop
        // the attempt.
        if (!ConnectionStatus.isConnected(StrongSwanApplication.getContext())) {
            Toast toast = Toast.makeText(StrongSwanApplication.getContext(),
                    StrongSwanApplication.getContext().getString(R.string.error_connection_status),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void disconnectVpn() {
        if (StrongSwanApplication.getCurrentType().equals("A")) {
            MainActivity.getInstance().disconnectA(true);
        }

        if (StrongSwanApplication.getCurrentType().equals("B")) {
            MainActivity.getInstance().disconnectB(true);
        }

        // As in connectVpn, the check comes after the disconnect call has already been made.
        if (!ConnectionStatus.isConnected(StrongSwanApplication.getContext())) {
            Toast toast = Toast.makeText(StrongSwanApplication.getContext(),
                    StrongSwanApplication.getContext().getString(R.string.error_connection_status),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Unlike connectVpn, this shows no toast when the network is down.
     */
    public void reconnectVpn() {
        if (StrongSwanApplication.getCurrentCountry() == null) {
            StrongSwanApplication.UpdateList();
            Toast toast = Toast.makeText(StrongSwanApplication.getContext(),
                    StrongSwanApplication.getContext().getString(R.string.error_servers_list),
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (StrongSwanApplication.getCurrentType().equals("A")) {
            MainActivity.getInstance().reconnectA();
        }

        if (StrongSwanApplication.getCurrentType().equals("B")) {
            MainActivity.getInstance().reconnectB();
        }
    }

}
