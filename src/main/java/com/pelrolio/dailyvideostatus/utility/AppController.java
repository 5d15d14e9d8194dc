/*
 * Application subclass set up once per process. It starts crash reporting, keeps itself in a
 * static field, prepares an interstitial ad and decodes two Base64 server addresses into static
 * fields that other classes read. getInstance, the shared queue and both URLs are usable only
 * after onCreate has run. The queue is created on first use and serves every request passed to
 * addToRequestQueue, and the static ad helpers reload a fresh ad whenever one is closed.
 */
package com.pelrolio.dailyvideostatus.utility;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.activity.VideoListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private static InterstitialAd interstitialAd;

    public static String videoListUrl;
    public static String tokenUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        VolleyLog.DEBUG = false;

        instance = this;

        // The ad is stored statically so that the static show and load helpers can reach it
        // without an instance.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));

        try {
            // Both values are Base64 constants held in other classes. The catch exists only
            // because the String constructor declares a checked exception.
            videoListUrl = new String(Base64.decode(VideoListActivity.encodedVideoListUrl, Base64.DEFAULT), "UTF-8");
            tokenUrl = new String(Base64.decode(AppUtils.encodedTokenUrl, Base64.DEFAULT), "UTF-8");
            // a setting points the app at another server, such as the stand-in in stubs/
            videoListUrl = System.getProperty("videoListUrl", videoListUrl);
            tokenUrl = System.getProperty("tokenUrl", tokenUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Starts loading right away, so an ad may already be ready the first time
        // showInterstitialAd is called.
        loadInterstitialAd();
    }

    public static void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Sends the same three form fields as the token service, but through the shared queue. Success
     * and error are both ignored.
     */
    public static void registerDevice(final String token, final String country, final String packagename) {

        StringRequest request = new StringRequest(Request.Method.POST, AppController.tokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                headers.put("country", country);
                headers.put("packagename", packagename);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Shows the ad only if it has finished loading; otherwise nothing is shown on this call. The
     * listener is set on every call, so each close starts a new load for the next call.
     */
    public static void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Created once, from the application context, so the queue is not tied to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
