package com.library.shared.sharedsdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.storiessdk.managers.AdUnitKeysManager;

import trimmer.story.com.storytrimmer.R;

/**
 * Interstitial ads for one activity, with the ids that AdUnitKeysManager holds. A debuggable app
 * runs in debug mode, where the test devices are named in each ad request.
 */
public class AdUnitUtils {

    private Activity activity;
    private InterstitialAd interstitialAd;

    public AdUnitUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean getDebugMode() {
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void setupInterstitialAdView() {
        AdUnitKeysManager keys = AdUnitKeysManager.getInstance();
        MobileAds.initialize(activity, keys.getAdAppId());
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(keys.getInterstitialAdUnitId());
        AdRequest.Builder request = new AdRequest.Builder();
        if (getDebugMode()) {
            request.addTestDevice(keys.getPixelXlTestDeviceId()).addTestDevice(keys.getSamsungTabletTestDeviceId());
        }
        interstitialAd.loadAd(request.build());
    }

    /**
     * Shows the interstitial when one has loaded and the full version is not bought.
     */
    public void showInterstitialAdView() {
        boolean purchased = new SharedPreferencesManager(activity).getBooleanPreference(
                activity.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED));
        if (interstitialAd != null && interstitialAd.isLoaded() && !purchased) {
            interstitialAd.show();
        }
    }
}
