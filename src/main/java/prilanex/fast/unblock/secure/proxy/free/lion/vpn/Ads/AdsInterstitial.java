package prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Connection.Connect;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

/**
 * Shows full-screen ads only while no VPN is up. A connect held back for an ad goes ahead once the
 * ad closes or none is ready.
 */
public class AdsInterstitial {

    public static InterstitialAd admobInterstitial;

    /**
     * Sets up the interstitial for the selected network and preloads one, unless a VPN is already
     * connected.
     */
    public static void init(Activity activity) {

        switch (StrongSwanApplication.adsNet.getInt("line", 0)) {
            case 0:
                admobInterstitial = new InterstitialAd(activity);
                admobInterstitial.setAdUnitId(activity.getString(R.string.admob_interstitial_id));
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // connectState marks a connect held back until the ad closed. It is
                        // cleared before connecting so the connect runs once. Otherwise, while
                        // still disconnected, the next ad is preloaded.
                        if (MainActivity.getInstance().connectState) {
                            MainActivity.getInstance().connectState = false;
                            new Connect().connectVpn(false);
                        } else if (!StrongSwanApplication.getConnectState())
                            admobInterstitial.loadAd(AdsTools.makeAdmobRequest());
                    }
                });
                if (!StrongSwanApplication.getConnectState())
                    admobInterstitial.loadAd(AdsTools.makeAdmobRequest());
                break;

            case 1:
                IronSource.setInterstitialListener(ironSourceInterstitialListener);
                if (!StrongSwanApplication.getConnectState())
                    IronSource.loadInterstitial();
                break;
        }
    }

    /**
     * Only the close and show-failed events have work to do. Every other callback is left empty.
     */
    public static InterstitialListener ironSourceInterstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {
        }

        /**
         * invoked when there is no Interstitial Ad available after calling load function.
         * @param error - A IronSourceError Object which represents the reason of loadInterstitial's fail to be called.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
        }

        /**
         * Invoked when the Interstitial Ad Unit is opened.
         */
        @Override
        public void onInterstitialAdOpened() {
        }

        /**
         * Invoked when the ad is closed and the user is about to return to the application.
         */
        @Override
        public void onInterstitialAdClosed() {
            // Same flow as the AdMob listener: start the pending connect once, or else preload
            // another ad.
            if (MainActivity.getInstance().connectState) {
                MainActivity.getInstance().connectState = false;
                new Connect().connectVpn(false);
            } else if (!StrongSwanApplication.getConnectState())
                IronSource.loadInterstitial();
        }

        /**
         * Invoked when the Interstitial Ad cannot be shown after all.
         * @param error - A IronSourceError Object which represents the reason of showInterstitial's fail to be called.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            // No close event follows, so a held-back connect goes ahead here.
            if (MainActivity.getInstance().connectState) {
                MainActivity.getInstance().connectState = false;
                new Connect().connectVpn(false);
            }
        }

        /**
         * Invoked when the end user clicked on the interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {
        }

        /**
         * Invoked when the Interstitial Ad was shown successfully.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {
        }
    };

    /**
     * Preloads an ad if none is ready. On network 0 with no ad object yet, init creates one and
     * already starts loading, so nothing more is done here.
     */
    public static void loadInterstitial() {

        switch (StrongSwanApplication.adsNet.getInt("line", 0)) {
            case 0:
                if (admobInterstitial == null) {
                    init(MainActivity.getActivity());
                    break;
                }
                if (!admobInterstitial.isLoaded()) {
                    admobInterstitial.loadAd(AdsTools.makeAdmobRequest());
                }
                break;

            case 1:
                if (!IronSource.isInterstitialReady())
                    IronSource.loadInterstitial();
                break;
        }
    }

    /**
     * Never shows an ad while connected. If no ad is ready, a new load starts and a pending
     * connect goes ahead right away instead of waiting for a close event.
     */
    public static void showInterstitial() {

        final String LOG_TAG = "INT!!!!";
        Log.d(LOG_TAG,"SHOW");

        if (StrongSwanApplication.getConnectState()) {
            return; // if connected - do not show any Interstitial Ads
        }

        switch (StrongSwanApplication.adsNet.getInt("line", 0)) {
            case 0:
                // init sets admobInterstitial only when "line" is 0, which is the case on this
                // branch.
                if (admobInterstitial == null) {
                    init(MainActivity.getActivity());
                }
                if (admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else {
                    admobInterstitial.loadAd(AdsTools.makeAdmobRequest());
                    if (MainActivity.getInstance().connectState) {
                        MainActivity.getInstance().connectState = false;
                        new Connect().connectVpn(false);
                    }
                }
                break;

            case 1:
                if (IronSource.isInterstitialReady()) {
                    // Anything thrown while showing is printed and swallowed, so it does not reach
                    // the caller.
                    try {
                        IronSource.showInterstitial();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    IronSource.loadInterstitial();
                    if (MainActivity.getInstance().connectState) {
                        MainActivity.getInstance().connectState = false;
                        new Connect().connectVpn(false);
                    }
                }
                break;
        }

    }

}
