package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.adcolony.sdk.AdColonyAppOptions;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.navigation.NavigationView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.strongswan.android.logic.StrongSwanApplication;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Ads.AdsTools;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdsTest {

    @After
    public void nonEea() {
        // eea is static and would otherwise carry over into the next test, so it is reset after
        // each one.
        StubServer.eea = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest AlertDialog, given as a DialogInterface.BUTTON_* constant,
     * then settles the looper.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void eeaUserIsAskedAndTheAnswerIsStored() throws Exception {
        StubServer.eea = true;
        MainActivity activity = Host.start().get();
        // The dialog appears only after the EEA answer comes back, so the test waits for it before
        // checking the menu and preferences.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_gdpr).isVisible());
        assertTrue(StrongSwanApplication.gdprPrefs.getBoolean("EEA", false));
        // Declining stores PERSONALIZED as false and marks the question answered.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", true));
        assertTrue(StrongSwanApplication.gdprPrefs.getBoolean("answered", false));

        CompoundButton gdprSwitch = activity.gdprSwitch;
        // The switch writes PERSONALIZED on each change, in either direction.
        gdprSwitch.setChecked(true);
        assertTrue(StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false));
        gdprSwitch.setChecked(false);
        assertFalse(StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", true));

        // a restart as an EEA user without personalized ads: consent withdrawn, npa=1 asked
        Host.start();
        // Waits until the dialog is showing again after the restart; the SDK consent values are
        // checked while it is still open.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Each SDK is given its opted-out value in its own form: a boolean, "0" strings, a
        // committed metadata flag or an enum.
        assertEquals("1", AdsTools.makeAdmobRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertFalse(IronSource.consent);
        assertEquals("0", Tapjoy.userConsent);
        assertEquals("0", AdColonyMediationAdapter.getAppOptions().gdprConsentString);
        assertEquals(false, MetaData.committed.get("gdpr.consent"));
        assertEquals(Vungle.Consent.OPTED_OUT, VungleConsent.consent);

        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false));
    }

    @Test
    public void nonEeaUserCountsAsPersonalized() throws Exception {
        MainActivity activity = Host.start().get();
        // A non-EEA user is never asked, so the test waits on the stored answered flag instead of
        // a dialog.
        Host.idleUntil(() -> StrongSwanApplication.gdprPrefs.getBoolean("answered", false));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_gdpr).isVisible());
        assertFalse(StrongSwanApplication.gdprPrefs.getBoolean("EEA", true));
        assertTrue(StrongSwanApplication.gdprPrefs.getBoolean("PERSONALIZED", false));
        assertNull(ShadowDialog.getLatestDialog());
        // With no extras bundle, the AdMob request is personalized. AdColony still gets
        // gdprRequired true, with consent "1".
        assertNull(AdsTools.makeAdmobRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertTrue(IronSource.consent);
        assertEquals("1", Tapjoy.userConsent);
        AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
        assertEquals("1", options.gdprConsentString);
        assertTrue(options.gdprRequired);
        assertEquals(true, MetaData.committed.get("gdpr.consent"));
        assertEquals(Vungle.Consent.OPTED_IN, VungleConsent.consent);
    }

    @Test
    public void ironSourceLineShowsAdThenConnectsAndShowsBanner() throws Exception {
        StrongSwanApplication.adsNet.edit().putInt("line", 1).apply();
        MainActivity activity = Host.start().get();
        assertEquals(activity.getString(R.string.ironsource_app_key), IronSource.appKey);
        assertTrue(IronSource.isInterstitialReady());
        activity.findViewById(R.id.main_connect_button).performClick();
        idle();
        // The connect goes ahead once the interstitial is done, and the activity's held-back
        // connectState flag is cleared.
        assertTrue(StrongSwanApplication.getConnectState());
        assertFalse(activity.connectState);

        activity.findViewById(R.id.main_connect_button).performClick();
        idle();
        // The geo screen puts an IronSource banner into bannerContainer and hides adView.
        activity.findViewById(R.id.main_button_geo).performClick();
        idle();
        ViewGroup banner = activity.findViewById(R.id.bannerContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof IronSourceBannerLayout);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // a ready ad that fails to show still lets the held-back connect go ahead
        activity.onBackPressed();
        idle();
        assertTrue(IronSource.isInterstitialReady());
        // showFails is switched back off right after the click, so later shows succeed again.
        IronSource.showFails = true;
        activity.findViewById(R.id.main_connect_button).performClick();
        idle();
        IronSource.showFails = false;
        assertTrue(StrongSwanApplication.getConnectState());
        assertFalse(activity.connectState);
    }
}
