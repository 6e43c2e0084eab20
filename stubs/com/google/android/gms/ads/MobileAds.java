/**
 * Stand-in for the Google Mobile Ads SDK entry point (no ad is ever filled).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // No ad network here: nothing to initialise.
    }
}
