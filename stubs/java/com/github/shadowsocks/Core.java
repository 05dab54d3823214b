// Stand-in for shadowsocks-android's Core. The tunnel itself is a device and is not rebuilt:
// starting the service reports Connecting then Connected with the switched profile to every
// connected ShadowsocksConnection, and stopping it reports Stopped.
package com.github.shadowsocks;

import android.app.Application;
import android.content.Intent;

import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.bg.VpnService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import kotlin.reflect.KClass;

public final class Core {
    public static final Core INSTANCE = new Core();

    public Application app;
    public Profile profile;
    public BaseService.State state = BaseService.State.Idle;

    public void init(Application app, KClass<?> configureClass) {
        this.app = app;
    }

    public void switchProfile(long id) {
        profile = ProfileManager.INSTANCE.getProfile(id);
    }

    public void startService() {
        app.startService(new Intent(app, VpnService.class));
        report(BaseService.State.Connecting);
        report(BaseService.State.Connected);
    }

    public void reloadService() {
        startService();
    }

    public void stopService() {
        app.stopService(new Intent(app, VpnService.class));
        report(BaseService.State.Stopped);
    }

    private void report(BaseService.State state) {
        this.state = state;
        for (ShadowsocksConnection connection : ShadowsocksConnection.connected) {
            connection.callback.stateChanged(state, profile == null ? null : profile.getName(), null);
        }
    }
}
