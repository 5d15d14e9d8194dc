package com.pelrolio.dailyvideostatus.utility;

import a.a.a.a.c;

import android.app.Application;
import android.util.Base64;

import com.a.a.a.i;
import com.a.a.a.j;
import com.a.a.k;
import com.a.a.l;
import com.a.a.m;
import com.a.a.r;
import com.a.a.s;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.activity.VideoListActivity;
import com.google.android.gms.ads.g;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AppController extends Application {

    private static AppController instance;
    private l requestQueue;
    private static g interstitialAd;

    public static String videoListUrl;
    public static String tokenUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        c.a(this, new com.c.a.a_2());
        s.b = false;

        instance = this;

        interstitialAd = new g(this);
        interstitialAd.a(getString(R.string.full));

        try {
            videoListUrl = new String(Base64.decode(VideoListActivity.encodedVideoListUrl, Base64.DEFAULT), "UTF-8");
            tokenUrl = new String(Base64.decode(AppUtils.encodedTokenUrl, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadInterstitialAd();
    }

    public static void loadInterstitialAd() {
        interstitialAd.a(new com.google.android.gms.ads.c.a_2().a());
    }

    public static void registerDevice(final String token, final String country, final String packagename) {

        // 1 = POST
        i request = new i(1, AppController.tokenUrl, new m.b<String>() {
            @Override
            public void a(String response) {
            }
        }, new m.a_2() {
            @Override
            public void a(r error) {

            }
        }) {
            @Override
            protected Map<String, String> l() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                headers.put("country", country);
                headers.put("packagename", packagename);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);

    }

    public static void showInterstitialAd() {

        if (interstitialAd.a()) {
            interstitialAd.b();
        }

        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            public void b() {
                super.b();
                loadInterstitialAd();
            }
        });
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public l getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j.a(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(k<T> req) {
        getRequestQueue().a(req);
    }
}
