// Stand-in for shadowsocks-android's AIDL service interface: the state as an index of
// BaseService.State.values().
package com.github.shadowsocks.aidl;

import android.os.RemoteException;

public interface IShadowsocksService {
    int getState() throws RemoteException;
}
