package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' VideoController: the stand-in's native ads hold no video. */
public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
