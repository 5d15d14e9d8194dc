/*
 * Home screen that fetches the category list with a Volley POST, shows it through CategoryAdapter,
 * and offers a tap-to-retry layout whenever the request or the parsing fails. A navigation drawer
 * built in code opens FavoriteVideo for the latest, popular or favorite lists and handles sharing,
 * rating and a notification switch. The toolbar search opens FavoriteVideo in search mode with the
 * typed keyword. The banner ad is shown or hidden according to the outcome of each category load,
 * and the ad flag from the response is passed on to the adapter. Back first closes an open drawer,
 * then may show a rate prompt before the app exits.
 */
package com.pelrolio.dailyvideostatus.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.adapters.CategoryAdapter;
import com.pelrolio.dailyvideostatus.model.VideoItem;
import com.pelrolio.dailyvideostatus.utility.AppController;
import com.pelrolio.dailyvideostatus.utility.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    RecyclerView recyclerView;
    ArrayList<VideoItem> categories;

    AdView bannerAd;
    FloatingActionButton fab;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * One editor serves the whole activity; the notification switch writes through it and calls
     * apply() after each change.
     */
    SharedPreferences.Editor preferencesEditor;

    private RelativeLayout retryLayout;
    /**
     * showAds carries over between reloads: a response without an ad field keeps the previous
     * value, which starts as false.
     */
    private boolean showAds = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();

        bannerAd = (AdView) findViewById(R.id.bannerAds);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawaerlayout);
        navigationView = (NavigationView) findViewById(R.id.navbar);
        navigationView.setNavigationItemSelectedListener(this);

        // syncState draws the drawer icon to match the current state, and registering the toggle
        // as a listener keeps the icon in step as the drawer opens and closes.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        // set up FAB
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The FAB pulses around its own centre between 90% and full size. With a repeat count of 2
        // in REVERSE mode it plays three 1000 ms passes (grow, shrink, grow), about 3 seconds in
        // all, and ends at full size.
        ScaleAnimation scale = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(1000); // animation duration time
        scale.setInterpolator(new LinearInterpolator());
        scale.setFillAfter(false);
        scale.setRepeatCount(2);
        scale.setRepeatMode(Animation.REVERSE);
        fab.startAnimation(scale);

        recyclerView = (RecyclerView) findViewById(R.id.rv_category);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        retryLayout = (RelativeLayout) findViewById(R.id.tapToretrying);

        // The first load starts before the retry listener is attached; a failure only shows
        // retryLayout, and a tap on it starts the same load again.
        loadCategories();

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareApp(MainActivity.this);
            }
        });

        // The item ids are the cases matched in onNavigationItemSelected, and the order values set
        // the top-to-bottom layout. Group 0 is checkable with a single selection, so only one of
        // the four list entries is highlighted at a time.
        Menu menu = navigationView.getMenu();
        menu.add(0, 0, 100, "Home").setIcon(R.drawable.ic_home_black_24dp);
        menu.add(0, 1, 200, "Latest Videos").setIcon(R.drawable.ic_latest);
        menu.add(0, 2, 300, "Popular Videos").setIcon(R.drawable.ic_popular);
        menu.add(0, 3, 400, "My Favorite").setIcon(R.drawable.ic_favorite_black_24dp);
        menu.setGroupCheckable(0, true, true);

        // The notification item and its switch exist only when the network is up at creation time;
        // without a connection id 4 is never added and the menu goes straight from My Favorite to
        // Share App.
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            menu.add(1, 4, 500, "Notification").setIcon(R.drawable.ic_notification);

            SwitchCompat actionView = new SwitchCompat(this);
            // The switch starts from the stored "notif" flag, which is false if it was never
            // written.
            actionView.setChecked(preferences.getBoolean("notif", false));
            actionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        preferencesEditor.putBoolean("notif", true);
                        // Turning the switch on registers the device token with the SIM's
                        // upper-cased country code; turning it off sends "delete" in that position
                        // instead.
                        String country = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
                        AppController.registerDevice(FirebaseInstanceId.getInstance().getToken(), country, getPackageName());
                    } else {
                        preferencesEditor.putBoolean("notif", false);
                        AppController.registerDevice(FirebaseInstanceId.getInstance().getToken(), "delete", getPackageName());
                    }
                    preferencesEditor.apply();
                }
            });
            // findItem(4) finds the item only inside this branch, where it was just added.
            menu.findItem(4).setActionView(actionView);
        }

        menu.add(2, 5, 600, "Share App").setIcon(R.drawable.ic_share_black_24dp);
        menu.add(2, 6, 700, "Rate and Review").setIcon(R.drawable.ic_rate_review_black_24dp);
        menu.add(2, 7, 800, "More Apps").setIcon(R.drawable.ic_more_black_24dp);

        navigationView.setCheckedItem(0);
    }

    private void loadCategories() {
        // A new dialog is made for each load and cannot be cancelled, so the screen stays blocked
        // until one of the two listeners dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest request = new StringRequest
                (Request.Method.POST, AppController.videoListUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                bannerAd.setVisibility(View.VISIBLE);
                                retryLayout.setVisibility(View.GONE);
                                // The list is rebuilt from scratch on each success, so a retry
                                // never duplicates categories.
                                categories = new ArrayList<>();

                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // the last element carries the ad flag, the others are categories
                                    JSONObject obj = jsonArray.getJSONObject(jsonArray.length() - 1);

                                    // parseBoolean gives true only for "true" in any letter case;
                                    // any other value turns ads off.
                                    if (obj.opt("ad") != null)
                                        showAds = Boolean.parseBoolean(obj.getString("ad"));

                                    // For example, an array of four objects gives categories from
                                    // indexes 0 to 2 and the flag from index 3. An empty array
                                    // asks for index -1, which throws JSONException and shows the
                                    // retry layout.
                                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Each category object needs both "category" and "image";
                                        // a missing key makes get() throw, and the whole load
                                        // falls into the retry state.
                                        categories.add(new VideoItem(String.valueOf(jsonObject.get("category")), String.valueOf(jsonObject.get("image"))));
                                    }
                                    recyclerView.setAdapter(new CategoryAdapter(MainActivity.this, categories, showAds));
                                    progressDialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    retryLayout.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network failure the banner is hidden too; the next
                                // successful load makes it visible again.
                                retryLayout.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                                bannerAd.setVisibility(View.GONE);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("swag", CategoryAdapter.class.getSimpleName());
                        params.put("tag", "category");
                        return params;
                    }
                };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Rate Now opens the store page and suppresses future prompts but keeps the activity open.
     * Later only closes the dialog and finishes the activity, so the prompt comes back on the next
     * exit attempt.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate " + getString(R.string.app_name))
                .setMessage("If you enjoy using " + getString(R.string.app_name)
                        + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openPlayStore(MainActivity.this, getPackageName());
                        AppUtils.setDontShowAgain(getApplicationContext(), true);
                        dialog.dismiss();

                    }
                }).setNeutralButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back exits without a prompt only after the rate dialog has been suppressed; until then,
        // each back press with the drawer closed shows the dialog instead.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else if (!AppUtils.getDontShowAgain(getApplicationContext()))
            showRateDialog();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Home (0) and Notification (4) have no case: choosing Home only closes the drawer, and
        // the notification item is driven by its switch.
        switch (item.getItemId()) {
            case 1:
                openVideoList(String.valueOf(item.getTitle()), "latest");
                break;

            case 2:
                openVideoList(String.valueOf(item.getTitle()), "popular");
                break;

            case 3:
                openVideoList(String.valueOf(item.getTitle()), "favorite");
                break;

            case 5:
                AppUtils.shareApp(this);
                break;

            case 6:
                AppUtils.openPlayStore(this, getPackageName());
                break;

            case 7:
                AppUtils.openDeveloperPage(this, "Photo+Frames+Collection");
                break;
        }
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Only title and event are sent, so FavoriteVideo sees null type and keyword extras and passes
     * them on to loadVideos for the latest and popular lists.
     */
    void openVideoList(String title, String event) {
        Intent intent = new Intent(MainActivity.this, FavoriteVideo.class);
        intent.putExtra("title", title);
        intent.putExtra("event", event);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        // Both items are made visible here; FavoriteVideo inflates the same menu without doing so.
        menu.findItem(R.id.feedback).setVisible(true);
        menu.findItem(R.id.requestvideo).setVisible(true);

        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search");
        // COLLAPSE_ACTION_VIEW lets the search field fold back to an icon, which the submit
        // handler does through collapseActionView.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query opens FavoriteVideo in search mode with type "all", and that
                // screen expands its own search field prefilled with the query.
                Intent intent = new Intent(MainActivity.this, FavoriteVideo.class);
                intent.putExtra("title", "Search Result");
                intent.putExtra("event", "search");
                intent.putExtra("type", "all");
                intent.putExtra("keyword", query);
                startActivity(intent);
                // Collapsing after launch leaves the home toolbar in its plain state for when the
                // user comes back; unlike in FavoriteVideo, collapsing here does not finish the
                // activity.
                searchItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.feedback:
            case R.id.requestvideo:
                // Both items share one handler, and only the item's title passed to sendFeedback
                // tells them apart.
                AppUtils.sendFeedback(this, String.valueOf(item.getTitle()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for another screen resets the drawer highlight to Home, so the list that was
        // opened does not stay marked after returning.
        navigationView.setCheckedItem(0);
    }
}
