/*
 * Shows a banner ad from one of two networks, picked by the integer "line" in
 * StrongSwanApplication.adsNet (0 for AdMob, 1 for IronSource), and later tears it down.
 * showBanner stores the views it finds or creates in static fields, and destroyBanner reads the
 * same fields.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

public class AdsBanner {

    public static AdView admobBannerView;
    public static FrameLayout ironsourceBannerContainer;
    /**
     * Replaced on each line-1 call to showBanner, after the previous layout has been destroyed.
     */
    public static IronSourceBannerLayout ironsourceBannerLayout;

    public static void destroyBanner() {
        if (admobBannerView != null)
            admobBannerView.destroy();
        if (ironsourceBannerLayout != null)
            IronSource.destroyBanner(ironsourceBannerLayout);
    }

    public static void showBanner (Activity activity, View view) {
        // A missing key reads as 0. Any value other than 0 or 1 matches no case, so no banner is
        // shown.
        switch (StrongSwanApplication.adsNet.getInt("line", 0)) {
            case 0:
                // The passed view must contain this id, because the result is used without a null
                // check.
                admobBannerView = view.findViewById(R.id.adView);
                admobBannerView.setVisibility(View.VISIBLE);
                admobBannerView.loadAd(AdsTools.makeAdmobRequest());
                break;

            case 1:
                if (ironsourceBannerLayout != null)
                    IronSource.destroyBanner(ironsourceBannerLayout);
                ironsourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
                ironsourceBannerContainer = view.findViewById(R.id.bannerContainer);
                ironsourceBannerContainer.setVisibility(View.VISIBLE);
                // The newly created IronSource layout is added into the existing container before
                // loading starts.
                ironsourceBannerContainer.addView(ironsourceBannerLayout);
                IronSource.loadBanner(ironsourceBannerLayout);
                break;
        }
    }
}
