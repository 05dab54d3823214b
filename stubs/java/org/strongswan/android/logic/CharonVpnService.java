// Stand-in for strongSwan's CharonVpnService: the service that the VpnStateService stand-in starts
// and stops. It runs no tunnel.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CharonVpnService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
