// Stand-in for shadowsocks-android's ShadowsocksConnection: connect registers the callback with
// the Core stand-in, which reports the tunnel's states to it.
package com.github.shadowsocks.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

import java.util.ArrayList;
import java.util.List;

public class ShadowsocksConnection implements ServiceConnection {
    public static final List<ShadowsocksConnection> connected = new ArrayList<>();

    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }

    public Callback callback;

    public ShadowsocksConnection(Handler handler, boolean listenForDeath) {
    }

    /**
     * The callback gets onServiceConnected at once, with a null component and binder, instead of
     * after the asynchronous service bind that the library's connection performs.
     */
    public void connect(Context context, Callback callback) {
        this.callback = callback;
        if (!connected.contains(this)) {
            connected.add(this);
        }
        onServiceConnected(null, null);
    }

    public void disconnect(Context context) {
        connected.remove(this);
        callback = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (callback != null) {
            callback.onServiceConnected(new IShadowsocksService() {
                @Override
                public int getState() {
                    return Core.INSTANCE.state.ordinal();
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}
