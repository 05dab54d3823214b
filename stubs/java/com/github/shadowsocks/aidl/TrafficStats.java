// Stand-in for shadowsocks-android's TrafficStats; the stand-in tunnel reports no traffic.
package com.github.shadowsocks.aidl;

public class TrafficStats {
}
