// Stand-in for strongSwan's LocalCertificateKeyStoreProvider: a security provider with no
// services, as the stand-in tunnel uses no certificates.
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "Local certificate key store (stand-in)");
    }
}
