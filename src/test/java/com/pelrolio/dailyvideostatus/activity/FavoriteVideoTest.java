/*
 * Drives FavoriteVideo in its three uses: search results opened by intent extras, the Latest and
 * Popular lists reached through the home drawer, and the favorites list read from a
 * FavoritesStore. Each test builds the activity with Robolectric, points it at the local server
 * through AppController, and polls with waitFor until rows are laid out. fromDrawer and firstTitle
 * are also used by VideoScreenTest.
 */
package com.pelrolio.dailyvideostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.StandInTest;
import com.pelrolio.dailyvideostatus.adapters.FavoritesStore;
import com.pelrolio.dailyvideostatus.utility.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4-6: search results, the latest and popular lists, and My Favorite. */
public class FavoriteVideoTest extends StandInTest {

    /**
     * Only builds and resumes the activity; the list loads afterwards, so callers wait for their
     * own condition.
     */
    static ActivityController<FavoriteVideo> open(String event, String type, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteVideo.class)
                .putExtra("title", "Search Result").putExtra("event", event)
                .putExtra("type", type).putExtra("keyword", keyword);
        return Robolectric.buildActivity(FavoriteVideo.class, intent).setup();
    }

    /** Opens a drawer entry of the home screen and waits for its list. */
    static FavoriteVideo fromDrawer(int item) throws Exception {
        MainActivity home = HomeTest.home();
        // The selection makes home start an activity; started(home) hands that intent to a fresh
        // FavoriteVideo, as the drawer would open it.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(item));
        final FavoriteVideo list = Robolectric.buildActivity(FavoriteVideo.class, HomeTest.started(home)).setup().get();
        // getChildCount counts laid-out rows, so this waits until at least one row is on screen,
        // which firstTitle needs.
        waitFor(() -> list.recyclerView.getAdapter() != null && list.recyclerView.getChildCount() > 0);
        return list;
    }

    static String firstTitle(FavoriteVideo list) {
        return ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString();
    }

    @Test
    public void latestAndPopularListTheServersVideos() throws Exception {
        FavoriteVideo latest = fromDrawer(1);
        assertEquals("Latest Videos", latest.getSupportActionBar().getTitle());
        // The server's whole latest list, nine videos.
        assertEquals(9, latest.recyclerView.getAdapter().getItemCount());
        assertEquals("Goodbye Train", firstTitle(latest));
        FavoriteVideo popular = fromDrawer(2);
        assertEquals("Popular Videos", popular.getSupportActionBar().getTitle());
        assertEquals("Cat Meets Cucumber", firstTitle(popular));
    }

    @Test
    public void searchFillsTheKeywordReloadsAndClosesOnCollapse() throws Exception {
        FavoriteVideo search = open("search", "all", "rain").get();
        waitFor(() -> search.recyclerView.getChildCount() == 2);
        MenuBuilder menu = new MenuBuilder(search);
        // The options menu is inflated into a MenuBuilder so the SearchView can be reached
        // directly.
        search.onCreateOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The keyword extra is put into the search box.
        assertEquals("rain", searchView.getQuery().toString());

        // the server answers null where nothing matches
        searchView.setQuery("snow", true);
        waitFor(() -> search.emptyLayout.isShown());
        assertEquals(0, search.recyclerView.getAdapter().getItemCount());

        menu.findItem(R.id.search).collapseActionView();
        // Collapsing the search item finishes the screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void errorShowsRetryAndRetryLoads() throws Exception {
        // An unknown path makes the list request fail; the URL field is static, so it is put back
        // before the retry and for later tests.
        AppController.videoListUrl = server.url("/missing");
        FavoriteVideo search = open("search", "funny", "a").get();
        waitFor(() -> search.retryLayout.isShown());
        AppController.videoListUrl = server.url("/list");
        search.retryLayout.performClick();
        waitFor(() -> search.recyclerView.getChildCount() == 2);
    }

    @Test
    public void myFavoriteListsTheStoreAgainOnResume() throws Exception {
        ActivityController<FavoriteVideo> controller = open("favorite", null, null);
        FavoriteVideo favorites = controller.get();
        // Relies on the store being empty at the start of the test.
        assertTrue(favorites.emptyLayout.isShown());

        new FavoritesStore(favorites).add("301", "Lonely Road", server.url("/files/sad.png"), server.url("/files/v301.mp4"), null);
        // The store is read again on resume, so the entry added directly shows only after pause
        // and resume.
        controller.pause().resume();
        waitFor(() -> favorites.recyclerView.getChildCount() == 1);
        assertEquals(View.GONE, favorites.emptyLayout.getVisibility());
        assertEquals("Lonely Road", firstTitle(favorites));
    }
}
