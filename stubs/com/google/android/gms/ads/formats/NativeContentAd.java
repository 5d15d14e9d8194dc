package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' content ad. */
public class NativeContentAd extends NativeAd {

    /**
     * Public here; the library's class is abstract.
     */
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        super(headline, body, callToAction, image);
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
