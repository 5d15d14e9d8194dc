/*
 * On each token refresh, reads the current messaging token and the SIM's country code, then POSTs
 * both with the app's package name to AppController.tokenUrl through Volley. Only the success
 * listener writes to default shared preferences, storing the token and a true "notif" flag, so a
 * failed post leaves the stored values as they were. The token and country sit in fields so that
 * the anonymous request's getParams can read them when the queue sends the request, after this
 * method has returned.
 */
package com.pelrolio.dailyvideostatus.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrolio.dailyvideostatus.utility.AppController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    String token;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String country;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        preferences = PreferenceManager.getDefaultSharedPreferences(MyFirebaseInstanceIDService.this);
        editor = preferences.edit();

        // The token is read after the preferences editor is set up, and the response listener
        // stores this same value once the server has accepted it.
        token = FirebaseInstanceId.getInstance().getToken();

        Log.e("DEBUG", "onTokenRefresh");

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country code is upper-cased before sending; for example "us" becomes "US".
        country = tm.getSimCountryIso().toUpperCase();

        StringRequest request = new StringRequest(Request.Method.POST, AppController.tokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                editor.putBoolean("notif", true);
                editor.putString("token", token);
                editor.apply();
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
                headers.put("packagename", getPackageName());
                return headers;
            }
        };

        // A new queue is built on each refresh instead of using AppController's shared queue. This
        // service's own context is passed in.
        RequestQueue queue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy());
        queue.add(request);
    }
}
