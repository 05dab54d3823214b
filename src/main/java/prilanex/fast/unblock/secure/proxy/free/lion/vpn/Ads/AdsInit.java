package prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads;

import android.app.Activity;

import com.adcolony.sdk.AdColonyAppOptions;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.List;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

public class AdsInit {

    /**
     * Consent is set on every network first, then test devices, and only then is the SDK picked by
     * "line" started, so it starts with these settings.
     */
    public static void init(Activity activity) {

        AdColonyAppOptions adColonyOptions = AdColonyMediationAdapter.getAppOptions();

        // Consent is given on every network by default
        adColonyOptions.setGDPRConsentString("1"); // Indicate that the user has given consent
        adColonyOptions.setGDPRRequired(true); // Indicate that GDPR applies to the current user
        IronSource.setConsent(true);
        Tapjoy.setUserConsent("1");
        MetaData consentMeta = new MetaData(activity);
        consentMeta.set("gdpr.consent", true);
        consentMeta.commit();
        VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");

        IronSource.shouldTrackNetworkState(activity, true); // Indicate that the SDK can track network state

        List<String> testDeviceIds = Arrays.asList("35D23F4A80681C3D858811307BB40F75");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // EEA user who chose non-personalized ads: withdraw consent on every network
        if (StrongSwanApplication.gdprPrefs.getBoolean("EEA", false)
                && StrongSwanApplication.gdprPrefs.getBoolean("answered", false)
                && StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false) == false) {
            IronSource.setConsent(false);
            Tapjoy.setUserConsent("0");
            adColonyOptions.setGDPRConsentString("0"); // Indicate that the user has not given consent
            // Committed again because the earlier commit carried the opted-in value.
            consentMeta.set("gdpr.consent", false);
            consentMeta.commit();
            VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
        }

        // Only one SDK is started. The ad classes read the same "line" key, so they use the SDK
        // started here.
        switch (StrongSwanApplication.adsNet.getInt("line", 0)) {
            case 0:
                MobileAds.initialize(activity);
                break;

            case 1:
                IronSource.init(activity, activity.getString(R.string.ironsource_app_key));
                break;
        }
    }
}
