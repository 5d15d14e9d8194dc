/*
 * Turns incoming push data messages into one of three notifications, picked by the "type" data
 * field, and handles the buttons on those notifications. Every notification is posted under id 0,
 * so a new one replaces whatever is showing, and the nested receiver cancels id 0 after it acts.
 * The Copy button has no payload and relies on the static copyText, while the store button carries
 * its package in an "id" extra. The "promotion" path downloads its icon on an AsyncTask and posts
 * from onPostExecute. The "image" path downloads its picture inline, inside onMessageReceived.
 */
package com.pelrolio.dailyvideostatus.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pelrolio.dailyvideostatus.R;
import com.pelrolio.dailyvideostatus.activity.MainActivity;
import com.pelrolio.dailyvideostatus.activity.VideoScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String tag = "FIrebase Msg";
    String type;
    static String packageName = "com.hindishayari.breakupshayarihindi";
    /**
     * Text of the latest plain notification. When "COPYI" fires, the receiver copies this field,
     * so each new plain message changes what Copy will paste.
     */
    static String copyText = "";
    static int counter = 0;

    /**
     * Dispatches on the "type" value, and any type outside the three cases posts nothing. The lint
     * suppression covers the blocking bitmap download on the image path, which runs on the thread
     * that delivers the message.
     */
    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        counter = 0;
        type = remoteMessage.getData().get("type");

        switch (type) {
            case "image":
                // The image path stores "url" in the static packageName. It downloads the picture
                // from the "package" value and passes "url" on, where it decides what a tap opens.
                packageName = remoteMessage.getData().get("url");
                showImageNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("title"), downloadBitmap(remoteMessage.getData().get("package")), remoteMessage.getData().get("url"));
                break;
            case "promotion":
                // The promotion path hands title, message, icon address and package to the task.
                // The empty array only fills execute's varargs, because the task works from its
                // own fields.
                new ImageDownloadTask(MyFirebaseMessagingService.this, remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("icon"), remoteMessage.getData().get("package")).execute(new String[0]);
                break;
            case "notification":
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
                break;
        }
    }

    /**
     * Posts a text notification. A tap reopens MainActivity, and its Copy action broadcasts
     * "COPYI" to this app's receiver, which copies copyText.
     */
    private void showNotification(String title, String text) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this tap intent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // This has to be set before the notification is posted, because the Copy broadcast carries
        // no text and the receiver reads this static field instead.
        copyText = text;

        Intent intent2 = new Intent("COPYI");
        // setPackage keeps the broadcast inside this app, so only its own receiver gets it.
        intent2.setPackage(getPackageName());
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT reuses the broadcast PendingIntent under request code 0 rather than
        // adding a new one for each message.
        PendingIntent pIntent1 = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .addAction(R.drawable.ic_content_copy_black_24dp, "Copy", pIntent1)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Picks the tap target from url. A value containing "com." is treated as a package and opens
     * the store through the "NOTIFICATION" broadcast. Any other non-empty value opens
     * VideoScreenActivity with it, and an empty value opens MainActivity. For example,
     * "com.example.app" takes the first branch and "clip.mp4" the second.
     */
    private void showImageNotification(String text, String title, Bitmap bm, String url) {
        PendingIntent pIntent;
        if (url.contains("com.")) {
            packageName = url;
            Intent intent = new Intent("NOTIFICATION");
            intent.setPackage(getPackageName());
            intent.putExtra("id", url);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching broadcast
            // PendingIntent, so the "id" it delivers is this message's url and not an earlier one.
            pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (!url.isEmpty()) {
            // open video screen
            Intent intent = new Intent(this, VideoScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("flag", "notif");
            pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bm))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Downloads the promotion icon off the main thread, then posts the styled notification back on
     * the main thread. Its packageName field hides the outer static one; showStyledNotification
     * copies the value across.
     */
    private class ImageDownloadTask extends AsyncTask {
        Context context;
        String title;
        String message;
        String packageName;
        String imageUrl;

        public ImageDownloadTask(Context context, String title, String message, String imageUrl, String packageName) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.packageName = packageName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[] given to execute, so the cast holds. downloadImage ignores
            // that array and reads imageUrl instead.
            return downloadImage((String[]) params);
        }

        /**
         * Runs on the main thread. If the download failed, bitmap is null and is passed through
         * unchanged.
         */
        protected void onPostExecute(Object bitmap) {
            onImageLoaded((Bitmap) bitmap);
        }


        protected Bitmap downloadImage(String... params) {

            // The address is "http:" followed by the icon value. A MalformedURLException or
            // IOException is logged and null is returned.
            try {
                URL url = new URL("http:" + imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onImageLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            showStyledNotification(title, message, bitmap, packageName);
        }
    }

    /**
     * Posts the promotion notification with the downloaded bitmap as its large icon. A tap opens
     * MainActivity, and the "Open in Play Store" action broadcasts "NOTIFICATION" with the package
     * in its "id" extra. It uses the framework Notification.Builder, and the TargetApi annotation
     * marks that priority, big-text style and actions need Jelly Bean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showStyledNotification(String title, String text, Bitmap bm, String pn) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Intent intent2 = new Intent("NOTIFICATION");
        intent2.setPackage(getPackageName());
        // The package is also written to the static field, but the receiver reads it from the
        // extra.
        packageName = pn;
        intent2.putExtra("id", packageName);

        // FLAG_UPDATE_CURRENT on request code 0 refreshes the "id" extra, so the button opens this
        // promotion's package.
        PendingIntent pIntent1 = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder stylishNotification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setLargeIcon(bm)
                .addAction(R.drawable.ic_send_black_24dp, "Open in Play Store", pIntent1)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, stylishNotification.build());
    }

    /**
     * Fetches and decodes an image on the calling thread. Any exception, such as a malformed or
     * null address or a network failure, is logged and null is returned.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        URL url;
        InputStream is;

        Bitmap icon = null;

        try {
            url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            icon = BitmapFactory.decodeStream(is);
            is.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Shows a "Copied" toast, then puts the text on the primary clipboard as plain text, replacing
     * whatever was there before.
     */
    public static void copyToClipboard(Context context, String text) {
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Wish", text);
        clipboard.setPrimaryClip(clip);

    }

    /**
     * Opens the store page for appPackage after 100 ms, using a Handler tied to the calling
     * thread's Looper, so the caller must be on a Looper thread such as the receiver's main
     * thread. If no app handles the market: scheme, it falls back to the web store page through an
     * "Open With" chooser. NEW_TASK is needed because the context may be a receiver context rather
     * than an Activity.
     */
    public static void openPlayStore(final Context context, final String appPackage) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // open play store with package name
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    Intent chooser = Intent.createChooser(intent, "Open With");
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(chooser);
                }
            }
        }, 100);
    }

    /**
     * Called with id 0, the id that every notification in this class is posted under.
     */
    public static void cancelNotification(Context context, final int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

    /**
     * Handles the notification buttons. "COPYI" copies copyText and "NOTIFICATION" opens the store
     * for the "id" extra; both then dismiss notification 0, and any other action is ignored.
     */
    public static class ActionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "COPYI":
                    copyToClipboard(context, copyText);
                    cancelNotification(context, 0);
                    break;
                case "NOTIFICATION":
                    openPlayStore(context, intent.getStringExtra("id"));
                    cancelNotification(context, 0);
                    break;
            }
        }
    }
}
