package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Stand-in for Google Mobile Ads' native AdLoader: each load hands one plain ad to the listener
 * set for its kind, install and content ads taking turns, then tells the ad listener it loaded.
 */
public class AdLoader {

    private static int loads;
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Unlike the library, which fetches over the network and may fail, this ignores the request
     * and ad unit and always succeeds at once. It alternates install and content ads through a
     * count shared by every loader.
     */
    public void loadAd(AdRequest request) {
        NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.rgb(255, 167, 38)));
        if (builder.installListener != null && (loads++ % 2 == 0 || builder.contentListener == null)) {
            builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd("An app to try",
                    "A plain app ad from the stand-in", "Install", image, new NativeAd.Image(new ColorDrawable(Color.rgb(30, 136, 229)))));
        } else if (builder.contentListener != null) {
            builder.contentListener.onContentAdLoaded(new NativeContentAd("Something to read",
                    "A plain content ad from the stand-in", "Open", image));
        }
        if (builder.adListener != null)
            builder.adListener.onAdLoaded();
    }

    public static class Builder {

        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
