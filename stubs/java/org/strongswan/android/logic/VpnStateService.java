// Stand-in for strongSwan's VpnStateService. The IPsec tunnel is a device and is not rebuilt:
// connect starts CharonVpnService and reports CONNECTING then CONNECTED to the listeners,
// disconnect stops it and reports DISABLED.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Country;

public class VpnStateService extends Service {
    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private State state = State.DISABLED;
    private Country country;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    /**
     * This stub always reports NO_ERROR, and its ErrorState has no other value, unlike strongSwan,
     * whose error state can report failures such as authentication or lookup errors.
     */
    public ErrorState getErrorState() {
        return ErrorState.NO_ERROR;
    }

    public Country getCountry() {
        return country;
    }

    public void connect(Country country) {
        this.country = country;
        startService(new Intent(this, CharonVpnService.class));
        setState(State.CONNECTING);
        setState(State.CONNECTED);
    }

    public void disconnect() {
        stopService(new Intent(this, CharonVpnService.class));
        setState(State.DISABLED);
    }

    private void setState(State state) {
        this.state = state;
        for (VpnStateListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged();
        }
    }
}
