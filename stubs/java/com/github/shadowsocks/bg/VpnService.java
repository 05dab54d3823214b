// Stand-in for shadowsocks-android's VpnService: the service that the Core stand-in starts and
// stops. It runs no tunnel.
package com.github.shadowsocks.bg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VpnService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
