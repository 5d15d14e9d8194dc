/*
 * Exercises VideoScreenActivity with the intent a list row starts and with a hand-made
 * notification intent. fromRow opens Latest Videos through the home drawer and taps its first row.
 * screen builds and resumes the activity, and sent takes the next started intent, unwrapping a
 * chooser. The tests cover playback and title, the favorite toggle as seen from My Favorite, the
 * permission-gated download and the reuse of the saved file by later shares, and back from a
 * notification.
 */
package com.pelrolio.dailyvideostatus.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.StandInTest;
import com.pelrolio.dailyvideostatus.adapters.FavoritesStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** Job 7: the video screen, opened from a row of a list or from a notification. */
public class VideoScreenTest extends StandInTest {

    /** The intent that a tap on the first row of Latest Videos ("Goodbye Train") starts. */
    static Intent fromRow() throws Exception {
        FavoriteVideo latest = FavoriteVideoTest.fromDrawer(1);
        // The tap makes the list start VideoScreenActivity; the intent is kept rather than run, so
        // a test can open the screen from it more than once.
        latest.recyclerView.getChildAt(0).performClick();
        return shadowOf(latest).getNextStartedActivity();
    }

    static VideoScreenActivity screen(Intent intent) {
        return Robolectric.buildActivity(VideoScreenActivity.class, intent).setup().get();
    }

    static Intent sent(VideoScreenActivity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Generic shares come wrapped in ACTION_CHOOSER and app-specific ones are started
        // directly, so both are read the same way.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void showsTheTitleAndPlaysTheRowsVideo() throws Exception {
        VideoScreenActivity screen = screen(fromRow());
        assertEquals("Goodbye Train", screen.getSupportActionBar().getTitle());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals(server.url("/files/v305.mp4"), video.getVideoURIString());
        // Playback was started in onCreate.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // a row opens the screen with ads on: leaving shows the interstitial
        screen.onBackPressed();
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteToggleAddsToAndRemovesFromMyFavorite() throws Exception {
        Intent row = fromRow();
        ToggleButton favorite = screen(row).findViewById(R.id.favorite);
        assertFalse(favorite.isChecked());
        // performClick toggles the button and fires its listener, which adds the video to the
        // store.
        favorite.performClick();
        // Drawer item 3 is My Favorite.
        FavoriteVideo favorites = FavoriteVideoTest.fromDrawer(3);
        assertEquals("Goodbye Train", FavoriteVideoTest.firstTitle(favorites));
        // The id is matched whole: "30" is not a favorite, though "305" is.
        assertFalse(new FavoritesStore(favorites).isFavorite("30"));

        ToggleButton again = screen(row).findViewById(R.id.favorite);
        // A new screen for the same video reads the stored favorite and starts checked.
        assertTrue(again.isChecked());
        again.performClick();
        assertFalse(new FavoritesStore(favorites).isFavorite("305"));
    }

    @Test
    public void downloadsOnceBehindThePermissionAndSharesTheSavedFile() throws Exception {
        VideoScreenActivity screen = screen(fromRow());
        screen.findViewById(R.id.share).performClick();
        // Without storage permission the click only leads to a permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.share).performClick();
        // The download runs on a background thread, and the share intent appears only after
        // onPostExecute.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = sent(screen);
        // The generic share names no app package.
        assertNull(share.getPackage());
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelrolio.dailyvideostatus.myfileprovider", uri.getAuthority());
        // The first broadcast the app sent carries the saved file's path as its data, which the
        // test reads back.
        File saved = new File(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData().getPath());
        // The file holds exactly what the server served for v305.mp4.
        assertEquals("stand-in video 305\n", new String(Files.readAllBytes(saved.toPath())));
        assertTrue(uri.getPath().endsWith("v305.mp4"));

        // saved already: the share goes out at once, with no second download
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With WhatsApp installed, its share is addressed to that package; the file already
        // exists, so the intent is there at once.
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        screen.findViewById(R.id.whatsapp).performClick();
        assertEquals("com.whatsapp", sent(screen).getPackage());

        screen.findViewById(R.id.instagram).performClick();
        // Instagram is not installed, so a snackbar appears instead of an intent.
        waitFor(() -> screen.findViewById(android.support.design.R.id.snackbar_text) != null);
        TextView snackbar = screen.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Instagram is not installed", snackbar.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fromANotificationBackLeadsHome() throws Exception {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), VideoScreenActivity.class)
                .putExtra("url", server.url("/files/v101.mp4")).putExtra("title", "Rainy Day Together").putExtra("flag", "notif");
        VideoScreenActivity screen = screen(notification);
        // With no vid, the toggle is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.favorite).getVisibility());
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // With no ad extra, no interstitial toast appears.
        assertNull(ShadowToast.getLatestToast());
    }
}
