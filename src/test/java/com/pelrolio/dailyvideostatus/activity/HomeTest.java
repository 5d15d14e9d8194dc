/*
 * Checks MainActivity: launching, loading categories from the server set in StandInTest, the error
 * and retry path, the drawer and floating-button intents, the options menu, and the back sequence
 * with its rate dialog. home() builds and resumes the activity and waits until it shows either a
 * list or the retry view, so tests for both outcomes share it. started(home) takes the intents the
 * activity starts one at a time, and waitForDrawerShut advances the drawer's slide by hand.
 * FavoriteVideoTest reuses home and started.
 */
package com.pelrolio.dailyvideostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.StandInTest;
import com.pelrolio.dailyvideostatus.utility.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2 and 11-14: the start, the home categories, the drawer, FAB, menu, back and banner. */
public class HomeTest extends StandInTest {

    static MainActivity home() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either outcome ends the wait: the adapter is set on success, and the retry view shows on
        // failure.
        waitFor(() -> home.recyclerView.getAdapter() != null || home.findViewById(R.id.tapToretrying).isShown());
        return home;
    }

    /** Runs the drawer's slide, as drawing would, until it is shut. */
    static void waitForDrawerShut(final MainActivity home) throws Exception {
        waitFor(() -> {
            // computeScroll moves the drawer's settling animation on a step, as a draw pass would;
            // without it the drawer would never report itself shut.
            home.drawerLayout.computeScroll();
            return !home.drawerLayout.isDrawerOpen(Gravity.START);
        });
    }

    static Intent started(MainActivity home) {
        // getNextStartedActivity removes the intent it returns, so each call gives the next one
        // started, or null when none is left.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startsWithCategoriesFromTheSetServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = home();
        // The system properties set in startServer reach these static fields.
        assertEquals(server.url("/list"), AppController.videoListUrl);
        assertEquals(server.url("/token"), AppController.tokenUrl);
        assertEquals("Status Clips", home.toolbar.getTitle());
        // The banner's first child is a TextView reading "Ad".
        assertEquals("Ad", ((TextView) home.bannerAd.getChildAt(0)).getText());
        assertTrue(home.fab.isShown());
        // the last element, the ad flag, is no row
        assertEquals(3, home.recyclerView.getAdapter().getItemCount());
        TextView third = home.recyclerView.getChildAt(2).findViewById(R.id.tv_category);
        assertEquals("Sad Songs", third.getText());
        ImageView image = home.recyclerView.getChildAt(2).findViewById(R.id.iv_category);
        // The category image loads asynchronously, so the test waits for a drawable.
        waitFor(() -> image.getDrawable() != null);

        home.recyclerView.getChildAt(2).performClick();
        Intent list = started(home);
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Sad Songs", list.getStringExtra("category"));
        // A category row opens its list with the ads extra true.
        assertTrue(list.getBooleanExtra("ads", false));
    }

    @Test
    public void networkErrorShowsRetryAndRetryLoads() throws Exception {
        AppController.videoListUrl = server.url("/missing");
        MainActivity home = home();
        View retry = home.findViewById(R.id.tapToretrying);
        assertTrue(retry.isShown());
        // The banner is hidden while the load has failed and shown again after a successful retry.
        assertEquals(View.GONE, home.bannerAd.getVisibility());

        AppController.videoListUrl = server.url("/list");
        retry.performClick();
        waitFor(() -> home.recyclerView.getAdapter() != null);
        assertFalse(retry.isShown());
        assertEquals(View.VISIBLE, home.bannerAd.getVisibility());
    }

    @Test
    public void anAnswerThatIsNoJsonShowsRetryAndOneWithNoAdFlagLoads() throws Exception {
        // A PNG served in place of the list cannot be parsed, and this must end in the retry view
        // with the progress dialog closed.
        AppController.videoListUrl = server.url("/files/love.png");
        MainActivity home = home();
        assertTrue(home.findViewById(R.id.tapToretrying).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppController.videoListUrl = server.url("/files/no-ad-flag.json");
        // List JSON without the trailing ad flag still loads, here as one row.
        MainActivity adless = home();
        assertEquals(1, adless.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void drawerAndFabShareRateAndMoreApps() throws Exception {
        MainActivity home = home();
        home.fab.performClick();
        // The FAB starts a chooser; the share intent itself is its EXTRA_INTENT.
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.pelrolio.dailyvideostatus"));

        // Drawer item ids 5, 6 and 7 start a share chooser, the store page of this app and the
        // developer page.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(5));
        assertEquals(Intent.ACTION_CHOOSER, started(home).getAction());
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(6));
        assertEquals("market://details?id=com.pelrolio.dailyvideostatus", started(home).getDataString());
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(7));
        assertTrue(started(home).getDataString().endsWith("developer?id=Photo+Frames+Collection"));

        home.drawerLayout.openDrawer(Gravity.START, false);
        // Item 0 starts nothing and only closes the drawer, which was opened without animation.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(0));
        waitForDrawerShut(home);
        assertEquals(null, started(home));
    }

    @Test
    public void optionsMenuSendsMailAndSearchesAll() throws Exception {
        MainActivity home = home();
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.requestvideo));
        Intent mail = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Request Video [Status Clips]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("rain", true);
        Intent search = started(home);
        assertEquals(FavoriteVideo.class.getName(), search.getComponent().getClassName());
        assertEquals("Search Result", search.getStringExtra("title"));
        assertEquals("all", search.getStringExtra("type"));
        assertEquals("rain", search.getStringExtra("keyword"));
    }

    @Test
    public void backClosesDrawerThenAsksToRateUntilRated() throws Exception {
        MainActivity home = home();
        home.drawerLayout.openDrawer(Gravity.START, false);
        // The first back with the drawer open only closes the drawer.
        home.onBackPressed();
        waitForDrawerShut(home);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // The neutral button of the rate dialog lets the app finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(home::isFinishing);

        // A fresh home still asks, since the neutral answer records nothing.
        MainActivity again = home();
        again.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The positive answer opens the store page and keeps the activity open.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rate.isShowing());
        assertEquals("market://details?id=com.pelrolio.dailyvideostatus", started(again).getDataString());
        assertFalse(again.isFinishing());
        // Once rated, back finishes at once, without a dialog.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
