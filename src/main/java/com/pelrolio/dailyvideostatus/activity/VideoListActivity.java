/*
 * Shows a paged, vertically scrolling list of videos for the category named in the launching
 * intent. onCreate sets up the views and calls loadVideos, which clears the shared videoList,
 * shows a blocking progress dialog and posts a form request. In each JSON response the last
 * element holds the next-page link and the earlier elements become VideoItem rows for
 * AdsVideoAdapter. The adapter's load-more callback shows a placeholder row for a second and then
 * calls loadNextPage, which appends to the same list and updates nextPageUrl. The "ads" extra
 * decides whether ad marker rows and a back-press interstitial are added.
 */
package com.pelrolio.dailyvideostatus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.adapters.AdsVideoAdapter;
import com.pelrolio.dailyvideostatus.adapters.CategoryAdapter;
import com.pelrolio.dailyvideostatus.model.Callback;
import com.pelrolio.dailyvideostatus.model.VideoItem;
import com.pelrolio.dailyvideostatus.utility.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends AppCompatActivity {
    String category;
    private AdsVideoAdapter adapter;
    public static String encodedVideoListUrl = AdsVideoAdapter.encodedVideosUrl;
    ArrayList<VideoItem> videoList = new ArrayList<>();
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    private RelativeLayout retryLayout;
    private FloatingActionButton scrollTopButton;
    /**
     * Starts empty. While it stays empty, the contains check in the load-more callback is true, so
     * no next page is requested until a response sets it.
     */
    private String nextPageUrl = "";
    /**
     * Counts entries from the first page only and is passed to the adapter. It is incremented even
     * when title conversion throws and no item was added.
     */
    private int loadedCount = 0;
    private boolean adsEnabled;
    /**
     * Holds the URL of the latest next-page request. It is compared with nextPageUrl to avoid
     * asking for the same page twice, and cleared on each fresh first load.
     */
    private String lastLoadedUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        // A missing extra means ads are off.
        adsEnabled = getIntent().getBooleanExtra("ads", false);
        // Used for the title, the search type and the POST body, so the intent is expected to
        // supply it.
        category = getIntent().getStringExtra("category");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category+" Video Status");
        recyclerView = (RecyclerView) findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(VideoListActivity.this));
        retryLayout = (RelativeLayout) findViewById(R.id.tapToretrying);
        scrollTopButton = (FloatingActionButton) findViewById(R.id.bottom_top);

        // The first page always comes from a fixed URL; the category is sent in the request body,
        // not the URL.
        loadVideos(AppController.videoListUrl);

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole first-page load, which clears the list and rebuilds the
                // adapter.
                loadVideos(AppController.videoListUrl);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The SearchView is built in code with the action bar's themed context and attached as the
        // menu item's action view.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search");

        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setActionView(searchItem, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting opens FavoriteVideo in search mode, with the lowercased category as
                // the type.
                Intent intent = new Intent(VideoListActivity.this, FavoriteVideo.class);
                intent.putExtra("title", "Search Result");
                intent.putExtra("event", "search");
                intent.putExtra("type", category.toLowerCase());
                intent.putExtra("keyword", query);
                startActivity(intent);
                // Returning false lets the SearchView also run its default submit handling after
                // the item collapses.
                searchItem.collapseActionView();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Both handlers return true, so expanding and collapsing are never blocked.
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

    private void loadVideos(String url) {
        videoList.clear();
        loadedCount = 0;
        lastLoadedUrl = "";

        // A new non-cancelable dialog is made on each call and dismissed on success, on a parse
        // failure and on a network error.
        progressDialog = new ProgressDialog(VideoListActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                retryLayout.setVisibility(View.GONE);

                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // Stops one element early because the last element holds next-page data; with
                    // 11 elements, indexes 0 to 9 become videos and index 10 is read for "next".
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        try {
                            // The title's characters are turned back into ISO-8859-1 bytes and
                            // decoded as UTF-8, which restores UTF-8 text that had been read as
                            // Latin-1.
                            videoList.add(new VideoItem(
                                    object.getString("id"),
                                    new String(object.getString("title").getBytes("ISO-8859-1"), "UTF-8"),
                                    object.getString("thumb"),
                                    object.getString("url")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ++loadedCount;

                    }

                    // Get Next Page Link
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                    // With a "next" link, an "ADS" marker row is put after the page when ads are
                    // on, and spaces in the link become %20. Without one, nextPageUrl keeps its
                    // previous value.
                    if (!jsonObject.isNull("next")) {
                        if(adsEnabled)
                            videoList.add(new VideoItem("ADS"));
                        nextPageUrl = jsonObject.getString("next").replaceAll(" ", "%20");
                    }


                    scrollTopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    });

                    // The adapter gets the live videoList, so later appends by loadNextPage reach
                    // it through notify calls.
                    adapter = new AdsVideoAdapter(scrollTopButton, recyclerView, VideoListActivity.this, videoList, loadedCount, adsEnabled);
                    progressDialog.dismiss();
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    adapter.setLoadMoreListener(new Callback() {
                        @Override
                        public void onComplete() {
                            // A null entry serves as a temporary loading row. It is shown at once
                            // and removed after 1000 ms, before the next page is requested.
                            videoList.add(null);
                            adapter.notifyItemInserted(videoList.size() - 1);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoList.remove(videoList.size() - 1);
                                    // After the removal, size equals the removed row's former
                                    // index; for a list of 21 with the null at 20, size becomes
                                    // 20.
                                    adapter.notifyItemRemoved(videoList.size());

                                    // Skips the request when this URL was already requested. When
                                    // nextPageUrl is empty, contains("") is true, so nothing is
                                    // loaded.
                                    if (!lastLoadedUrl.contains(nextPageUrl)) {
                                        loadNextPage(nextPageUrl);
                                    }

                                }
                            }, 1000);
                        }
                    });
                } catch (JSONException | IllegalStateException e1) {
                    // A bad or unexpected response shows the retry layout instead of the list.
                    e1.printStackTrace();
                    retryLayout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                retryLayout.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form fields are the CategoryAdapter class's simple name, a fixed "videos"
                // tag and the category.
                params.put("swag", CategoryAdapter.class.getSimpleName());
                params.put("tag", "videos");
                params.put("category", category);
                return params;
            }
        };
        // The request goes on the app-wide Volley queue, whose listeners run on the main thread,
        // so views can be touched directly.
        AppController.getInstance().addToRequestQueue(request);

    }

    //Next Page Load
    public void loadNextPage(String nextPageUrl) {
        // Set before sending, so load-more triggers that fire while this request is in flight fail
        // the contains check and are skipped.
        lastLoadedUrl = nextPageUrl;
        StringRequest request = new StringRequest(Request.Method.POST, nextPageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                retryLayout.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        try {
                            videoList.add(new VideoItem(
                                    object.getString("id"),
                                    new String(object.getString("title").getBytes("ISO-8859-1"), "UTF-8"),
                                    object.getString("thumb"),
                                    object.getString("url")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Get Next Page Link
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                    if (!jsonObject.isNull("next")) {
                        // The ad row is added only if the page held at least one video, so a page
                        // with only the link adds no ad.
                        if(adsEnabled && jsonArray.length() > 1)
                            videoList.add(new VideoItem("ADS"));
                        VideoListActivity.this.nextPageUrl = jsonObject.getString("next").replaceAll(" ", "%20");
                    }

                    adapter.notifyDataSetChanged();
                    // Lets the adapter fire its load-more callback again once the new rows are in
                    // place.
                    adapter.resetLoading();


                } catch (JSONException e1) {
                    // Parse errors are only logged; the retry layout stays hidden and resetLoading
                    // is not called.
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                retryLayout.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("swag", CategoryAdapter.class.getSimpleName());
                params.put("tag", "videos");
                params.put("category", category);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow behaves the same as the back key, including the interstitial.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is requested after the normal back handling has run, and only when ads
        // are enabled.
        if(adsEnabled)
            AppController.showInterstitialAd();
    }
}
