// Stand-in for the Pangle mediation adapter of Google Mobile Ads (com.google.ads.mediation:pangle): keeps the consent value.
package com.google.ads.mediation.pangle;

public final class PangleMediationAdapter {
    private static int paConsent = -1;

    private PangleMediationAdapter() {}

    /** 1: personalised ads allowed, 0: not. */
    public static void setPAConsent(int consent) {
        paConsent = consent;
    }
}
