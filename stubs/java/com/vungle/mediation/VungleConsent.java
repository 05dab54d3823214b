// Stand-in for the Vungle mediation adapter's consent: it keeps the status it is given.
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {
    public static Vungle.Consent consent;

    public static void updateConsentStatus(Vungle.Consent status, String version) {
        consent = status;
    }
}
