// Stand-in for shadowsocks-android's BaseService: only its states.
package com.github.shadowsocks.bg;

public final class BaseService {
    public enum State {
        Idle, Connecting, Connected, Stopping, Stopped
    }
}
