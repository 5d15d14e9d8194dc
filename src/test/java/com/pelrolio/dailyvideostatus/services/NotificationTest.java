package com.pelrolio.dailyvideostatus.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrolio.dailyvideostatus.StandInTest;
import com.pelrolio.dailyvideostatus.activity.MainActivity;
import com.pelrolio.dailyvideostatus.activity.VideoScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Jobs 8-10: the notification switch, token refresh, push messages and their actions. */
public class NotificationTest extends StandInTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same token the app's services read, since the FirebaseInstanceId stub hands out
     * one instance with one random token per process; server.devices is keyed by it.
     */
    final String token = FirebaseInstanceId.getInstance().getToken();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Arguments alternate key and value, so receive("type","image","title","X") makes the map
     * {type=image, title=X}, and an odd count throws on the missing value. The service is called
     * directly, as the push host would call it.
     */
    Notification receive(String... data) throws Exception {
        Map<String, String> message = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) message.put(data[i], data[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        waitFor(() -> posted() != null);
        return posted();
    }

    /**
     * Only id 0 is read, so this gives null before anything is posted and again once the app
     * cancels that notification.
     */
    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Reads the intent kept in the content PendingIntent through Robolectric's shadow, without
     * sending it.
     */
    Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Each call sets up a fresh MainActivity through create, start and resume, so the menu
     * reflects the current network state.
     */
    Menu drawer() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((android.support.design.widget.NavigationView) home.findViewById(com.pelrolio.dailyvideostatus.R.id.navbar)).getMenu();
    }

    @Test
    public void switchRegistersWithTheSimCountryAndDeletes() throws Exception {
        // The SIM reports lowercase in, but the registration form must carry it upper-cased as IN.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        SwitchCompat notifications = (SwitchCompat) drawer().findItem(4).getActionView();
        assertFalse(notifications.isChecked());
        notifications.setChecked(true);
        waitFor(() -> server.devices.containsKey(token));
        assertEquals("IN", server.devices.get(token).get("country"));
        assertTrue(preferences.getBoolean("notif", false));

        notifications.setChecked(false);
        waitFor(() -> !server.devices.containsKey(token));
        assertFalse(preferences.getBoolean("notif", true));
    }

    @Test
    public void noSwitchWithoutNetwork() throws Exception {
        // With a null active network, the drawer is built without the switch item but still holds
        // item 5.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Menu drawer = drawer();
        assertNull(drawer.findItem(4));
        assertNotNull(drawer.findItem(5));
    }

    @Test
    public void tokenRefreshRegistersAndKeepsTheToken() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // Called directly, as Firebase would on a new token. The wait is on the notif preference,
        // and by then the token must be stored and registered.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitFor(() -> preferences.getBoolean("notif", false));
        assertEquals(token, preferences.getString("token", null));
        assertEquals("DE", server.devices.get(token).get("country"));
        assertEquals("com.pelrolio.dailyvideostatus", server.devices.get(token).get("packagename"));
    }

    @Test
    public void textNotificationCopiesItsTextFromItsAction() throws Exception {
        Notification notification = receive("type", "notification", "title", "Good morning", "message", "Have a nice day");
        assertEquals("Good morning", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Copy", notification.actions[0].title);
        // Firing Copy must both fill the clipboard and cancel the notification; the wait is on the
        // cancel.
        notification.actions[0].actionIntent.send();
        waitFor(() -> posted() == null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Have a nice day", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void imageNotificationOpensTheStoreTheVideoOrHome() throws Exception {
        Notification store = receive("type", "image", "title", "New app", "message", "Try it",
                "package", server.url("/files/love.png"), "url", "com.example.app");
        assertNotNull(store.extras.get(Notification.EXTRA_PICTURE));
        store.contentIntent.send();
        waitFor(() -> posted() == null && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.app", shadowOf(app).getNextStartedActivity().getDataString());

        // A url naming a video file must open VideoScreenActivity with that url, the title and the
        // flag notif.
        Intent video = target(receive("type", "image", "title", "Lonely Road", "message", "Watch",
                "package", server.url("/files/sad.png"), "url", server.url("/files/v301.mp4")));
        assertEquals(VideoScreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url("/files/v301.mp4"), video.getStringExtra("url"));
        assertEquals("Lonely Road", video.getStringExtra("title"));
        assertEquals("notif", video.getStringExtra("flag"));

        Intent home = target(receive("type", "image", "title", "Hello", "message", "Hi",
                "package", server.url("/files/sad.png"), "url", ""));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void promotionFetchesItsIconAndOffersTheStore() throws Exception {
        Notification promotion = receive("type", "promotion", "title", "Our new app", "message", "Free today",
                "icon", server.url("/files/funny.png").substring("http:".length()), "package", "com.example.promo");
        assertNotNull(promotion.getLargeIcon());
        assertEquals("Open in Play Store", promotion.actions[0].title);
        assertEquals("com.example.promo", shadowOf(promotion.actions[0].actionIntent).getSavedIntent().getStringExtra("id"));
    }
}
