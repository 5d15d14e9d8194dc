/*
 * Exercises VideoListActivity against the local server: paged loading of a category, the ad rows
 * between pages, the interstitial on leaving when the ads extra is true, the scroll-to-top button,
 * the retry path and search. open builds the activity and waits for either a list or the retry
 * view. requested counts the server's logged requests for a category and page, and statuses
 * flattens the list into its item statuses. The server and its request log are static and shared
 * across tests, so tests clear the log or count only their own category.
 */
package com.pelrolio.dailyvideostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.StandInTest;
import com.pelrolio.dailyvideostatus.model.VideoItem;
import com.pelrolio.dailyvideostatus.utility.AppController;

import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 3, category videos with paging, and the native ad rows and interstitial of job 14. */
public class VideoListTest extends StandInTest {

    static VideoListActivity open(String category, boolean ads) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("category", category).putExtra("ads", ads);
        final VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        waitFor(() -> list.recyclerView.getAdapter() != null || list.findViewById(R.id.tapToretrying).isShown());
        return list;
    }

    static long requested(String page) {
        // Counts by the prefix "/list?category=", so the page argument must be written as it goes
        // on the wire, for example "Sad%20Songs&page=4".
        return server.requests.stream().filter(request -> request.startsWith("/list?category=" + page)).count();
    }

    static String statuses(VideoListActivity list) {
        StringBuilder statuses = new StringBuilder();
        // Called only after the waits see no null entry in videoList.
        for (VideoItem item : list.videoList) statuses.append(item.getStatus()).append(' ');
        return statuses.toString().trim();
    }

    @Test
    public void pagesLoadOnceEachWithAnAdRowAfterEachPageOfVideos() throws Exception {
        // Earlier tests of the class may already have asked for these pages.
        server.requests.clear();
        VideoListActivity list = open("Sad Songs", true);
        assertEquals("Sad Songs Video Status", list.getSupportActionBar().getTitle());
        // the links' spaces go out as %20; the page past the end links to itself
        final int[] scrolls = {0};
        Callable<Boolean> scrolledToPageFour = () -> {
            // Polls alternate between the last and the first row (counter 0 goes to the end, 1
            // goes to the top), so the list keeps reaching its end and each end-of-list check runs
            // again.
            list.recyclerView.scrollToPosition(scrolls[0]++ % 2 == 0 ? list.videoList.size() - 1 : 0);
            // Done once page 4 has been asked for exactly once and videoList holds no null entry.
            return requested("Sad%20Songs&page=4") == 1 && !list.videoList.contains(null);
        };
        waitFor(scrolledToPageFour);
        // Thirty more scroll rounds, each polled once because the condition is always true, must
        // not repeat any page request.
        for (int i = 0; i < 30; i++) waitFor(() -> scrolledToPageFour.call() || true);
        // Pages of two, two and one videos, each followed by one ads row; page 4 adds nothing.
        assertEquals("NO NO ADS NO NO ADS NO ADS", statuses(list));
        assertEquals(1, requested("Sad%20Songs&page=2"));
        assertEquals(1, requested("Sad%20Songs&page=3"));
        assertEquals(1, requested("Sad%20Songs&page=4"));
        assertEquals("Lonely Road", list.videoList.get(0).getTitle());

        list.onBackPressed();
        // Leaving with ads on shows the interstitial, which appears here as a toast.
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        // Runs the main looper once more before the second screen opens.
        waitFor(() -> true);
        open("Love", true).onBackPressed();
        // Each of the two screens opened with ads shows one interstitial toast on back.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void noAdRowsNorInterstitialWithAdsOff() throws Exception {
        VideoListActivity list = open("Love", false);
        waitFor(() -> requested("Love&page=2") == 1 && !list.videoList.contains(null));
        // With ads off, no ads row follows the two Love videos.
        assertEquals("NO NO", statuses(list));
        list.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void adRowsBindAnInstallAndAContentAd() throws Exception {
        VideoListActivity list = open("Love", true);
        RecyclerView.Adapter adapter = list.recyclerView.getAdapter();
        // View type 2 is the ad row; the two holders get an install ad and a content ad in either
        // order, so the test tells them apart by adInstall.
        View first = adapter.createViewHolder(list.recyclerView, 2).itemView;
        View second = adapter.createViewHolder(list.recyclerView, 2).itemView;
        assertEquals(View.VISIBLE, first.getVisibility());
        View install = first.findViewById(R.id.adInstall) != null ? first : second;
        View content = install == first ? second : first;
        assertNotNull(((ImageView) install.findViewById(R.id.nv_adLogo)).getDrawable());
        assertNotNull(content.findViewById(R.id.adContent));
        assertNotEquals("", ((TextView) content.findViewById(R.id.nv_adHeadLine)).getText().toString());
    }

    @Test
    public void scrollTopButtonShowsFromTheTenthRowAndScrollsUp() throws Exception {
        VideoListActivity list = open("Love", false);
        // Thirty rows are added directly so the list is long enough to scroll past its tenth row.
        for (int i = 0; i < 30; i++) list.videoList.add(new VideoItem("x" + i, "More " + i, server.url("/files/love.png"), ""));
        list.recyclerView.getAdapter().notifyDataSetChanged();
        list.recyclerView.scrollToPosition(25);
        View top = list.findViewById(R.id.bottom_top);
        // At row 25, past the tenth, the button appears; a click scrolls back up and hides it.
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        top.performClick();
        waitFor(() -> top.getVisibility() == View.GONE);
    }

    @Test
    public void errorShowsRetryAndRetryLoads() throws Exception {
        // The failing URL is restored before the retry, so the retry loads the two Funny videos.
        AppController.videoListUrl = server.url("/missing");
        VideoListActivity list = open("Funny", false);
        View retry = list.findViewById(R.id.tapToretrying);
        assertTrue(retry.isShown());
        AppController.videoListUrl = server.url("/list");
        retry.performClick();
        waitFor(() -> list.videoList.size() == 2);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void anAnswerThatIsNoJsonShowsRetry() throws Exception {
        AppController.videoListUrl = server.url("/files/love.png");
        VideoListActivity list = open("Funny", false);
        assertTrue(list.findViewById(R.id.tapToretrying).isShown());
        // The progress dialog must be dismissed even when parsing fails.
        assertFalse(list.progressDialog.isShowing());
    }

    @Test
    public void retryAfterAFailedNextPageLoadsThatPageAgain() throws Exception {
        VideoListActivity list = open("Love", false);
        // The port is kept so a new server can answer at the same URL as the first.
        int port = URI.create(server.url("/")).getPort();
        server.stop();
        // With the server stopped, the next-page request fails and the retry view shows.
        waitFor(() -> list.findViewById(R.id.tapToretrying).isShown());
        // The static field now holds the new server, whose request log starts empty and which
        // stopServer later stops.
        server = new StandInServer(true, port);
        list.findViewById(R.id.tapToretrying).performClick();
        // Retry asks for the failed page 2.
        waitFor(() -> requested("Love&page=2") == 1);
    }

    @Test
    public void searchOpensResultsForThisCategory() throws Exception {
        VideoListActivity list = open("Sad Songs", false);
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("rain", true);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(FavoriteVideo.class.getName(), search.getComponent().getClassName());
        // The category goes out lowercased as the search type.
        assertEquals("sad songs", search.getStringExtra("type"));
        assertEquals("rain", search.getStringExtra("keyword"));
    }
}
