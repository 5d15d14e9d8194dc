/*
 * Shows one list of videos chosen by the launching intent's extras. When the event extra contains
 * "favorite", the list comes from the local FavoritesStore; otherwise AppUtils.loadVideos fetches
 * it using the event, type and keyword extras. The same branch runs in onCreate and again from the
 * retry layout's click handler, and onResume rebuilds the favorites list so changes made on other
 * screens show up on return. For search events the action bar opens with an expanded search field
 * prefilled with the keyword; submitting reloads with the new keyword, and collapsing the field
 * closes the screen.
 */
package com.pelrolio.dailyvideostatus.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.adapters.FavoritesStore;
import com.pelrolio.dailyvideostatus.adapters.VideoAdapter;
import com.pelrolio.dailyvideostatus.utility.AppController;
import com.pelrolio.dailyvideostatus.utility.AppUtils;

public class FavoriteVideo extends AppCompatActivity {

    /**
     * keyword starts from the intent extra and is null when the launcher sets none, as the drawer
     * lists from MainActivity do; it is passed on to loadVideos as it stands.
     */
    String title, keyword;
    FavoritesStore favoriteStore;
    RecyclerView recyclerView;
    RelativeLayout retryLayout;
    RelativeLayout emptyLayout;
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        AppUtils.hideKeyboard(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = getIntent().getStringExtra("title");
        keyword = getIntent().getStringExtra("keyword");
        getSupportActionBar().setTitle(title);

        favoriteStore = new FavoritesStore(this);

        // loadVideos receives both layouts along with the list so it can switch the retry and
        // empty states itself; in favorites mode only emptyLayout is toggled here.
        retryLayout = (RelativeLayout) findViewById(R.id.tapToretrying);
        emptyLayout = (RelativeLayout) findViewById(R.id.no_more_data);
        recyclerView = (RecyclerView) findViewById(R.id.rv_favorite);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The retry handler repeats the loading branch from the end of onCreate, so a change to
        // one copy must be mirrored in the other.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event extra has to be present, because contains() is called on it directly
                // here and in onCreate, onResume and onCreateOptionsMenu.
                if (!getIntent().getStringExtra("event").contains("favorite")) {
                    AppUtils.loadVideos(FavoriteVideo.this, recyclerView, retryLayout, emptyLayout,
                            getIntent().getStringExtra("event"), getIntent().getStringExtra("type"), keyword);
                } else {
                    // An empty store only shows emptyLayout and leaves whatever adapter the list
                    // already has.
                    if (favoriteStore.getFavorites().size() != 0) {
                        emptyLayout.setVisibility(View.GONE);
                        adapter = new VideoAdapter(FavoriteVideo.this, favoriteStore.getFavorites());
                        recyclerView.setAdapter(adapter);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if (!getIntent().getStringExtra("event").contains("favorite")) {
            AppUtils.loadVideos(FavoriteVideo.this, recyclerView, retryLayout, emptyLayout,
                    getIntent().getStringExtra("event"), getIntent().getStringExtra("type"), keyword);
        } else {
            if (favoriteStore.getFavorites().size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setAdapter(new VideoAdapter(this, favoriteStore.getFavorites()));
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only favorites are refreshed on resume; fetched lists keep whatever loadVideos last set.
        // A fresh read of the store makes an item unfavorited elsewhere drop out of the list here.
        if (getIntent().getStringExtra("event").contains("favorite")) {
            if (favoriteStore.getFavorites().size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                adapter = new VideoAdapter(this, favoriteStore.getFavorites());
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated only for search events; other events get no menu items
        // beyond the Up arrow.
        if (getIntent().getStringExtra("event").contains("search")) {
            getMenuInflater().inflate(R.menu.search, menu);
            final MenuItem searchItem = menu.findItem(R.id.search);

            final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchView.setQueryHint("Search");
            searchView.setFocusable(true);
            searchItem.setActionView(searchView);
            // The item is focused and expanded at once, and the query is set without submitting,
            // so the incoming keyword is ready to edit without starting a second load.
            searchView.requestFocusFromTouch();
            searchItem.expandActionView();
            searchView.setQuery(keyword, false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // A new query keeps the original event and type and changes only the keyword,
                    // which a retry then reloads. The title stays as it was.
                    keyword = query;
                    AppUtils.loadVideos(FavoriteVideo.this, recyclerView, retryLayout, emptyLayout,
                            getIntent().getStringExtra("event"), getIntent().getStringExtra("type"), keyword);
                    AppUtils.hideKeyboard(FavoriteVideo.this);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });

            // closing the search view leaves the screen
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    finish();
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, so it also triggers the interstitial ad; every item is
                // reported as handled.
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppController.showInterstitialAd();
    }

}
