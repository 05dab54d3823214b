// Stand-in for the AdColony ad SDK's options: it keeps the consent it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public String gdprConsentString;
    public boolean gdprRequired;

    public void setGDPRConsentString(String consent) {
        gdprConsentString = consent;
    }

    public void setGDPRRequired(boolean required) {
        gdprRequired = required;
    }
}
