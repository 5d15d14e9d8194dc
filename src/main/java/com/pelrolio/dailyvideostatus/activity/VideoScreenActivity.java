/*
 * Plays the video at the "url" extra in a VideoView and links a favorite toggle to a
 * FavoritesStore entry keyed by the "vid" extra. Five buttons share one click listener. A click
 * passes the storage-permission check first, then saveVideo either reuses a file of the same name
 * in the Downloads folder or fetches it on a background thread, and onSaved routes the saved path
 * by the id of the button clicked. The progressDialog field is shared between saveVideo and the
 * task's onPostExecute. Back also starts MainActivity for notification intents, and shows an
 * interstitial when the "ad" extra was true.
 */
package com.pelrolio.dailyvideostatus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.adapters.FavoritesStore;
import com.pelrolio.dailyvideostatus.utility.AppController;
import com.pelrolio.dailyvideostatus.utility.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Plays one video and keeps it as a favorite, saves it to storage and shares the saved file. The
 * lists put "vid", "title", "thumb", "url" and "ad"; an image notification puts only "url",
 * "title" and "flag" = "notif".
 */
public class VideoScreenActivity extends AppCompatActivity {

    /**
     * Copied from the intent extras in onCreate; videoId and thumb stay null for a notification
     * intent, which carries neither.
     */
    String videoId, title, thumb, url;
    /**
     * False when the "ad" extra is absent, so a notification open never shows the interstitial.
     */
    boolean showAd;
    FavoritesStore favoriteStore;
    View rootLayout;
    /**
     * Set anew by each saveVideo call that must download, and dismissed by that download's
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_screen);
        videoId = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        url = getIntent().getStringExtra("url");
        showAd = getIntent().getBooleanExtra("ad", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        rootLayout = findViewById(R.id.videoScreen);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();

        favoriteStore = new FavoritesStore(this);
        ToggleButton favoriteButton = (ToggleButton) findViewById(R.id.favorite);
        // A video opened from a notification has no id to be kept under.
        if (videoId == null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            // The stored state is set before the listener below is attached, so this setChecked
            // does not write back to the store.
            favoriteButton.setChecked(favoriteStore.isFavorite(videoId));
        }
        favoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // thumb and url come from the extras so the stored entry can later be listed
                    // and replayed; the last argument is null here.
                    favoriteStore.add(videoId, title, thumb, url, null);
                } else {
                    favoriteStore.remove(videoId);
                }
            }
        });

        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this returns false the click ends here, so the user has to click again once
                // storage access is granted.
                if (AppUtils.checkStoragePermission(VideoScreenActivity.this)) {
                    saveVideo(view.getId());
                }
            }
        };
        // download, whatsapp, facebook, instagram and share all run saveVideo; only onSaved tells
        // them apart by view id.
        for (int id : new int[]{R.id.download, R.id.whatsapp, R.id.facebook, R.id.instagram, R.id.share}) {
            findViewById(id).setOnClickListener(saveListener);
        }
    }

    /**
     * Downloads the video once into the Downloads folder, then hands the saved file to the button
     * that asked for it.
     */
    private void saveVideo(final int buttonId) {
        // The name is the URL's last path segment, for example .../files/v305.mp4 becomes
        // Downloads/v305.mp4, so every button reuses one file per video name.
        final File file = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(url).getLastPathSegment());
        // An existing file counts as saved, which is why a failed download deletes its partial
        // file below.
        if (file.exists()) {
            onSaved(file.getPath(), buttonId);
            return;
        }

        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Creates the Downloads folder if needed, because FileOutputStream fails when the
                // parent folder does not exist.
                file.getParentFile().mkdirs();
                try (InputStream input = new URL(url).openStream();
                     OutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream; n is the count
                    // actually read, so only that part of the buffer is written.
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        output.write(buffer, 0, n);
                    }
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a half-written file so the exists check in saveVideo does not later
                    // hand it on as complete.
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                progressDialog.dismiss();
                if (saved) {
                    // Only a fresh download goes through AppUtils.scanMediaFile; a file found
                    // already saved goes straight to onSaved.
                    AppUtils.scanMediaFile(VideoScreenActivity.this, file.getPath());
                    onSaved(file.getPath(), buttonId);
                } else {
                    Toast.makeText(VideoScreenActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * The download button, like any id not listed here, only gets a toast with the saved path.
     */
    private void onSaved(String path, int buttonId) {
        switch (buttonId) {
            case R.id.whatsapp:
                AppUtils.shareToWhatsapp(this, path, rootLayout, "video/*");
                break;
            case R.id.facebook:
                AppUtils.shareToFacebook(this, path, rootLayout, "video/*");
                break;
            case R.id.instagram:
                AppUtils.shareToInstagram(this, path, rootLayout, "video/*");
                break;
            case R.id.share:
                // The generic share gets no root view, unlike the app-specific shares above.
                AppUtils.shareVideo(this, path, null, "video/*");
                break;
            default:
                Toast.makeText(this, "Saved to " + path, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, is reported as consumed by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, back leads to the home screen instead of out of the app.
        if ("notif".equals(getIntent().getStringExtra("flag"))) {
            // Started before super.onBackPressed finishes this activity, so MainActivity opens in
            // its place.
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
        // Shown after the screen is left, and only when the "ad" extra was true.
        if (showAd)
            AppController.showInterstitialAd();
    }
}
