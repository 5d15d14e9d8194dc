package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Mobile Ads' NativeAd: the texts and image that both kinds of ad hold. */
public abstract class NativeAd {

    private final CharSequence headline, body, callToAction;
    private final Image image;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.image = image;
    }

    /**
     * Always a new controller reporting no video, whereas the library's controller reflects the
     * ad's media.
     */
    public VideoController getVideoController() {
        return new VideoController();
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public static class Image {

        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
