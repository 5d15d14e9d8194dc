package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: a plain request that the stand-in ads take. */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
