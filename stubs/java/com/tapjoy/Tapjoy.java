// Stand-in for the Tapjoy ad SDK: it keeps the consent it is given.
package com.tapjoy;

public class Tapjoy {
    public static String userConsent;

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }
}
