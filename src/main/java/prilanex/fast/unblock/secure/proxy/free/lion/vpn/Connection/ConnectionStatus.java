/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStatus {
    public static boolean isConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connec =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or a null active network both leave the result false.
        if (connec != null) {
            NetworkInfo networkInfo = connec.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return connected;
    }
}
