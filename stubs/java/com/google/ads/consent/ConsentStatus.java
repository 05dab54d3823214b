// Stand-in for Google's consent SDK: the consent answers.
package com.google.ads.consent;

public enum ConsentStatus {
    NON_PERSONALIZED, PERSONALIZED
}
