/*
 * Static helpers shared by the screens. They cover the rate-prompt flag, store and developer page
 * links, storage permission and media scanning, sharing a local video file to a chosen app or a
 * chooser, network checks, feedback mail, keyboard hiding and sharing the app. The main data path
 * is loadVideos: it POSTs a tag and optional search fields to AppController.videoListUrl through
 * the shared queue, turns the JSON array into VideoItem objects, and sets a new VideoAdapter on
 * the RecyclerView. The retry and empty layouts are shown or hidden according to the result.
 */
package com.pelrolio.dailyvideostatus.utility;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.adapters.VideoAdapter;
import com.pelrolio.dailyvideostatus.adapters.CategoryAdapter;
import com.pelrolio.dailyvideostatus.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AppUtils {


    public static final String[] storagePermissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Decoded into AppController.tokenUrl during application startup.
     */
    public static String encodedTokenUrl = "aHR0cDovL2FwcHMud2h5cGh5aW5mb3RlY2guY29tL0FwcFNjcmFwcGVyL2FwcFNjcmFwcGVyLnBocA==";

    public static void setDontShowAgain(Context context, Boolean dontshowagain) {
        SharedPreferences.Editor editor = context.getSharedPreferences("rate_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("dontshowagain", dontshowagain);
        editor.apply();
    }

    /**
     * Read from the "rate_pref" file, which is separate from the default preferences. A missing
     * key counts as false.
     */
    public static Boolean getDontShowAgain(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("rate_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("dontshowagain", false);

    }

    /**
     * Tries the market: scheme first and, if no app handles it, falls back to the web page in a
     * chooser. NEW_TASK lets a context that is not an Activity start either one.
     */
    public static void openPlayStore(Context context, String appPackage) {

        // open play store with package name
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, "Open With");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    /**
     * Adds no NEW_TASK flag, so this needs an Activity context. The fallback sends the same page
     * through a chooser.
     */
    public static void openDeveloperPage(Context context, String devpage) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + devpage)));
        } catch (android.content.ActivityNotFoundException ex) {
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + devpage)), "Open In"));
        }
    }

    /**
     * Returns true only when both storage permissions are already held. Otherwise it starts a
     * request with code 1010 and returns false, so the caller has to act again once the permission
     * result arrives.
     */
    public static boolean checkStoragePermission(Activity activity) {

        boolean granted = false;
        if (EasyPermissions.hasPermissions(activity, storagePermissions)) {
            granted = true;
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.app_name) + " need to access Storege Permission", 1010, storagePermissions);
        }

        return granted;
    }

    /**
     * Asks the media scanner to index the file at path, so that it appears in the media store.
     */
    public static void scanMediaFile(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The three share helpers follow one pattern. If the target package is installed, the file
     * goes straight to that app and true is returned; otherwise a snackbar is shown (when parent
     * is not null) and false is returned.
     */
    public static boolean shareToFacebook(Context context, String url, View parent, String type) {
        boolean isShare = false;
        if (isPackageInstalled(context, "com.facebook.katana")) {
            shareVideo(context, url, "com.facebook.katana", type);
            isShare = true;
        } else {
            showSnackbar(parent, context.getString(R.string.facebook_not_installed));
        }
        return isShare;
    }

    public static boolean shareToInstagram(Context context, String url, View parent, String type) {
        boolean isShare = false;
        if (isPackageInstalled(context, "com.instagram.android")) {
            shareVideo(context, url, "com.instagram.android", type);
            isShare = true;
        } else {
            showSnackbar(parent, context.getString(R.string.instagram_not_installed));
        }
        return isShare;
    }

    public static boolean shareToWhatsapp(Context context, String url, View parent, String type) {
        boolean isShare = false;
        if (isPackageInstalled(context, "com.whatsapp")) {
            shareVideo(context, url, "com.whatsapp", type);
            isShare = true;
        } else {
            showSnackbar(parent, context.getString(R.string.whatsapp_not_installed));
        }
        return isShare;
    }

    /**
     * PackageManager throws NameNotFoundException for a package that is not installed, and that is
     * the false case.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Wraps the file path in a content URI under the authority packageName + ".myfileprovider";
     * the path must lie inside the provider's configured paths. A null app opens a chooser instead
     * of targeting one package, and an ActivityNotFoundException is only logged.
     */
    public static void shareVideo(Context context, String url, String app, String type) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            Uri outUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".myfileprovider", new File(url));

            // setFlags replaces every earlier flag with just the read grant, which lets the
            // receiving app open outUri.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, outUri);
            share.putExtra(Intent.EXTRA_TEXT, "Shared from :- http://share.example/app");
            if (app != null) {
                share.setPackage(app);
                context.startActivity(share);
            } else {
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share_using)));
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * means no network.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a non-cancelable progress dialog and dismisses it on both success and error. A body of
     * "null" shows the empty layout with an empty adapter. A body such as
     * [{"id":"1","title":"A","thumb":"t.jpg","url":"v.mp4"}] becomes a single VideoItem with
     * status "NO". A parse error, including a missing key in any object, shows the retry layout
     * and keeps the old adapter.
     */
    public static void loadVideos(final Activity activity, final RecyclerView recyclerView, final RelativeLayout retryLayout, final RelativeLayout emptyLayout, final String tag, final String type, final String keyword) {

        // A new list for each call, so results never mix with an earlier load.
        final ArrayList<VideoItem> videos = new ArrayList<>();

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, AppController.videoListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // Both layouts are hidden first so that only the one matching this response ends
                // up visible.
                retryLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                // The trim lets surrounding whitespace or a newline still match the literal
                // "null".
                if (response.trim().equals("null")) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    videos.clear();
                    VideoAdapter adapter = new VideoAdapter(activity, videos);
                    recyclerView.setAdapter(adapter);
                } else {
                    try {
                        JSONArray array = new JSONArray(response);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            videos.add(new VideoItem(json.getString("id"), json.getString("title"), json.getString("thumb"), json.getString("url")));
                        }

                        VideoAdapter adapter = new VideoAdapter(activity, videos);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the retry layout is shown, and the list stays
                // as it was.
                retryLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                // the adapter's class name is sent as a request value
                headers.put("swag", CategoryAdapter.class.getSimpleName());
                headers.put("tag", tag);

                // type and keyword travel together: when type is null neither is sent, only swag
                // and tag.
                if (type != null) {
                    headers.put("type", type);
                    headers.put("keyword", keyword);
                }

                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens a mail chooser with the app name in brackets after the subject; for example "Bug"
     * becomes "Bug [AppName]".
     */
    public static void sendFeedback(Activity activity, String feedback) {

        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, feedback + " [" + activity.getString(R.string.app_name) + "]");
        email.putExtra(Intent.EXTRA_TEXT, "");
        activity.startActivity(Intent.createChooser(email, "Choose App"));
    }

    /**
     * Uses the window token of the focused view, and does nothing when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shares a fixed text containing the app's store link through a chooser.
     */
    public static void shareApp(Activity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        String shareBody = "\nHey, I have found Awesome Application, It will let you share Daily new whatsapp status videos.\n\n" +
                "https://play.google.com/store/apps/details?id=com.pelrolio.dailyvideostatus";

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sendIntent, "Choose one"));
    }

    /**
     * A null parent skips the snackbar without error, so callers with no view can pass null.
     */
    private static void showSnackbar(View parent, String message) {
        if (parent != null) {
            Snackbar.make(parent, message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
