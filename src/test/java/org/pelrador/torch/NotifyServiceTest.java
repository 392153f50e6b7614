/*
 * Feeds data messages straight into NotifyService's onMessageReceived and reads back what it
 * posted through Robolectric's NotificationManager shadow. The title field has four ~ parts: the
 * screen to open, the shown title, the address stored in url.txt, and a number used as both
 * notification id and channel id. A title with fewer parts or a non-numeric id posts nothing.
 * Further tests cover the icons, a big picture fetched from a local HTTP server, and the log from
 * the token callback.
 */
package org.pelrador.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    private NotifyService service;
    private NotificationManager manager;

    @Before
    public void createService() {
        Host.startFirebase();
        service = Robolectric.setupService(NotifyService.class);
        manager = service.getSystemService(NotificationManager.class);
    }

    /** Delivers a data message as Firebase Messaging would, and returns the notification it posted. */
    private Notification push(String title, String image, int id) {
        // Only data fields are set, with no notification payload, so everything posted is built by
        // the service.
        RemoteMessage.Builder message = new RemoteMessage.Builder("1000000000@fcm.googleapis.com")
                .addData("title", title).addData("body", "Offers inside");
        if (image != null) {
            message.addData("image", image);
        }
        service.onMessageReceived(message.build());
        // Looks the notification up by the id named in the title's last part; null when nothing
        // was posted under it.
        return shadowOf(manager).getNotification(id);
    }

    private String opens(Notification notification) {
        // The content intent is a PendingIntent whose saved Intent names the screen a tap would
        // open.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void websitePushStoresTheLinkAndPostsANotificationThatOpensWebsite() {
        Notification notification = push("Website~Big sale~https://offers.example/sale~7", null, 7);

        assertEquals("https://offers.example/sale", Website.readUrl(service));
        assertEquals("Big sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Offers inside", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("7", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("7"));
        assertEquals(R.drawable.round, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // With no image field there is no big picture, though the large icon is still set.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(Website.class.getName(), opens(notification));
    }

    @Test
    public void otherPushOpensMainActivity() {
        // A first part other than Website sends the tap to MainActivity here.
        Notification notification = push("MainActivity~Hello~none~8", null, 8);

        assertEquals(MainActivity.class.getName(), opens(notification));
    }

    @Test
    public void malformedTitleIsDroppedWithoutANotification() {
        push("Website~Big sale", null, 0);
        // Three parts instead of four, then a non-numeric id: each is dropped.
        push("Website~Big sale~https://offers.example/sale~seven", null, 0);

        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void bigPictureIsFetchedOverHttp() throws IOException {
        // The app's own round2 drawable serves as a real PNG to fetch.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/round2.png"));
        // Port 0 lets the system choose a free loopback port, which is read back to build the
        // image address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sale.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/sale.png";
            Notification notification = push("Website~Big sale~https://offers.example/sale~9", image, 9);

            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void newTokenLogsTheInstanceIdOutcome() throws InterruptedException {
        service.onNewToken("token");

        // The outcome arrives asynchronously, so this polls up to 100 times at 100 ms, about ten
        // seconds, idling the main looper each round to deliver callbacks.
        for (int i = 0; i < 100 && !failed(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Under Robolectric the instance id lookup is expected to fail, and only that logged
        // failure is checked.
        assertTrue(failed());
    }

    private static boolean failed() {
        // Needs the exact message under the tag ContentValues.
        return ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(log -> log.msg.equals("getInstanceId failed"));
    }
}
