/*
 * Shows the ad-consent form and stores the user's answer in gdprPrefs. showConfirmDialog builds
 * the form with the policy URL and both the personalized and non-personalized options, then starts
 * loading it. The form is shown only from the loaded callback, which is why it is kept in a field
 * the listener can reach. Closing it with either choice sets PERSONALIZED to match and answered to
 * true.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.app.Activity;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import org.strongswan.android.logic.StrongSwanApplication;

public class ConfirmDialog {
    public ConsentForm form;

    public void showConfirmDialog(Activity activity) {
        URL privacyUrl = null;
        try {
            // If the policy_url resource is malformed, the exception is only logged and the
            // builder receives a null URL.
            privacyUrl = new URL(activity.getResources().getString(R.string.policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d("DIALOG", "Consent form loaded successfully.");
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d("DIALOG", "Consent form was displayed.");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d("DIALOG", "Consent form was closed: "+consentStatus.toString());
                        // Any other status, such as UNKNOWN, writes nothing, so answered keeps its
                        // previous value.
                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            StrongSwanApplication.gdprPrefs.edit().putBoolean("PERSONALIZED", false).apply();
                            StrongSwanApplication.gdprPrefs.edit().putBoolean("answered", true).apply();
                        }
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            StrongSwanApplication.gdprPrefs.edit().putBoolean("PERSONALIZED", true).apply();
                            StrongSwanApplication.gdprPrefs.edit().putBoolean("answered", true).apply();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d("DIALOG", "Error: "+errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous, so showConfirmDialog returns before the form appears.
        form.load();
    }
}
