// Stand-in for shadowsocks-android's Profile: the fields that the app sets.
package com.github.shadowsocks.database;

public class Profile {
    public long id;
    public String name;
    public String host;
    /**
     * In this stub the fields start at Java defaults (port 0, null method). This is unlike
     * shadowsocks-android's Profile, which gives them defaults such as port 8388.
     */
    public int remotePort;
    public String password;
    public String method;
    public String remoteDns;
    public String plugin;
    public boolean proxyApps;
    public String individual = "";
    public boolean dirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRemoteDns(String remoteDns) {
        this.remoteDns = remoteDns;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void setProxyApps(boolean proxyApps) {
        this.proxyApps = proxyApps;
    }

    public void setIndividual(String individual) {
        this.individual = individual;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
