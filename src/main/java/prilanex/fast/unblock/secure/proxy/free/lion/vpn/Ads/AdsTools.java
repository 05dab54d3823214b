/*
 * Forwards activity pause and resume events to the IronSource SDK and builds AdMob ad requests
 * that follow the stored GDPR choice.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.ironsource.mediationsdk.IronSource;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;

import org.strongswan.android.logic.StrongSwanApplication;

public class AdsTools {

    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public static AdRequest makeAdmobRequest() { // NPA
        AdRequest.Builder builder = new AdRequest.Builder();
        // For an EEA user who has not chosen personalized ads, the request carries the AdMob "npa"
        // extra set to "1", which asks for non-personalized ads. Every other user gets a plain
        // request.
        if (StrongSwanApplication.gdprPrefs.getBoolean("EEA", false) && !MainActivity.getInstance().gdprUserPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            return builder.addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else {
            return builder.build();
        }
    }

}
