package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' app install ad: a native ad with an icon. */
public class NativeAppInstallAd extends NativeAd {

    private final Image icon;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image, Image icon) {
        super(headline, body, callToAction, image);
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
