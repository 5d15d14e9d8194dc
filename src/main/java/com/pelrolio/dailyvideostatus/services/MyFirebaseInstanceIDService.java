package com.pelrolio.dailyvideostatus.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.a.a.a.i;
import com.a.a.a.j;
import com.a.a.d;
import com.a.a.l;
import com.a.a.m;
import com.a.a.r;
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
    public void a() {
        super.a();
        preferences = PreferenceManager.getDefaultSharedPreferences(MyFirebaseInstanceIDService.this);
        editor = preferences.edit();

        token = FirebaseInstanceId.a().c();

        Log.e("DEBUG", "onTokenRefresh");

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        country = tm.getSimCountryIso().toUpperCase();

        // 1 = POST
        i request = new i(1, AppController.tokenUrl, new com.a.a.m.b<String>() {
            @Override
            public void a(String response) {
                editor.putBoolean("notif", true);
                editor.putString("token", token);
                editor.apply();
            }
        }, new com.a.a.m.a_2() {
            @Override
            public void a(r error) {

            }
        }) {
            @Override
            protected Map<String, String> l() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                headers.put("country", country);
                headers.put("packagename", getPackageName());
                return headers;
            }
        };

        l queue = j.a(this);
        request.a(new d(2500, 1, 1.0f));
        queue.a(request);
    }
}
