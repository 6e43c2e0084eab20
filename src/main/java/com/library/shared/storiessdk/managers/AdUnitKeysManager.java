/*
 * Keeps ad identifiers and test device ids in one process-wide object, so code that sets them once
 * can read them anywhere through getInstance. Every value starts as null and stays null until its
 * setter is called, and nothing here checks or loads them.
 */
package com.library.shared.storiessdk.managers;

public class AdUnitKeysManager {

    /**
     * Created lazily by getInstance, which is synchronized so that two concurrent first calls
     * cannot build two instances.
     */
    private static AdUnitKeysManager instance = null;
    /**
     * These fields are package-private, so classes in this package can read and write them without
     * going through the accessors.
     */
    String interstitialAdUnitId;
    String smartBannerAdUnitId;
    String adAppId;
    String adUnitIdGalleryScreenSmartBanner;
    String adUnitIdHomeScreenSmartBanner;
    String testAdUnitIdBanner;
    String pixelXlTestDeviceId;
    String samsungTabletTestDeviceId;

    private AdUnitKeysManager() {
    }

    synchronized public static AdUnitKeysManager getInstance() {
        if (instance == null) {
            instance = new AdUnitKeysManager();
        }

        return instance;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    public String getSmartBannerAdUnitId() {
        return smartBannerAdUnitId;
    }

    public void setSmartBannerAdUnitId(String smartBannerAdUnitId) {
        this.smartBannerAdUnitId = smartBannerAdUnitId;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public void setAdUnitIdGalleryScreenSmartBanner(String adUnitIdGalleryScreenSmartBanner) {
        this.adUnitIdGalleryScreenSmartBanner = adUnitIdGalleryScreenSmartBanner;
    }

    public void setAdUnitIdHomeScreenSmartBanner(String adUnitIdHomeScreenSmartBanner) {
        this.adUnitIdHomeScreenSmartBanner = adUnitIdHomeScreenSmartBanner;
    }

    public void setTestAdUnitIdBanner(String testAdUnitIdBanner) {
        this.testAdUnitIdBanner = testAdUnitIdBanner;
    }

    public String getPixelXlTestDeviceId() {
        return pixelXlTestDeviceId;
    }

    public void setPixelXlTestDeviceId(String pixelXlTestDeviceId) {
        this.pixelXlTestDeviceId = pixelXlTestDeviceId;
    }

    public String getSamsungTabletTestDeviceId() {
        return samsungTabletTestDeviceId;
    }

    public void setSamsungTabletTestDeviceId(String samsungTabletTestDeviceId) {
        this.samsungTabletTestDeviceId = samsungTabletTestDeviceId;
    }
}
