/*
 * Robolectric tests of the push-message service that pass hand-built RemoteMessages straight to a
 * freshly created NService and inspect the NotificationManager shadow. A shared helper checks the
 * title, text and GameBoard content intent of the one posted notification. The picture test first
 * uploads a profile photo through the fake backend, so the image URL has something to serve. The
 * last test reruns the application's onCreate and reads Firebase Messaging internals by
 * reflection.
 */
package com.obralix.otajmatka.pnotif;

import static com.obralix.otajmatka.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;
import com.obralix.otajmatka.secondstep.GameBoard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class NServiceTest {

    /**
     * Takes an image URL, which may be null, and returns the single posted notification after the
     * checks that every notification message must pass.
     */
    private static Notification receive(String image) {
        Bundle data = new Bundle();
        // The gcm.n. keys give the message a notification part. The data-only test below leaves
        // them out and expects nothing to be posted.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Results");
        data.putString("gcm.n.body", "Morning Star 128-14-347");
        data.putString("gcm.n.image", image);
        Robolectric.buildService(NService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Exactly one notification is expected, so the helper is called at most once per test.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Results", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Morning Star 128-14-347", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GameBoard.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    @Test
    public void messagePostsNotificationThatOpensGameBoard() {
        assertNull(receive(null).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        Bundle data = new Bundle();
        data.putString("result", "Morning Star 128-14-347");
        Robolectric.buildService(NService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void imageMessageShowsPictureFetchedFromServer() throws Exception {
        // The record is live and is changed by the upload. The copy lets the fields that the
        // profile update rewrites be put back afterwards.
        JSONObject user = backend.user("1");
        JSONObject saved = new JSONObject(user.toString());
        HttpURLConnection post = (HttpURLConnection) new URL("https://service.example/api/customer.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("type=update_profile&id=1&photo=" + URLEncoder.encode(
                "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==", "UTF-8")).getBytes());
        assertEquals(200, post.getResponseCode());
        // Restores dob, facebook, address and photo from the copy so later tests see user 1 as
        // before, while the picture is still fetched from its upload path below.
        for (String k : new String[]{"dob", "facebook", "address", "photo"}) {
            user.put(k, saved.get(k));
        }
        Notification n = receive("https://service.example/back_end/upload/customer/1.png");
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The big picture must have the uploaded image's 3 by 2 size, which ties it to the upload
        // above.
        assertEquals(3, picture.getWidth());
        assertEquals(2, picture.getHeight());
    }

    @Test
    public void applicationTurnsAutoInitOnAndSubscribesToGames() {
        // Turning auto-init off first makes the later true reading come from the onCreate call
        // below.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        RuntimeEnvironment.getApplication().onCreate();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        assertTrue(messaging.isAutoInitEnabled());
        // topicsSubscriberTask and pendingOperations are private Firebase Messaging fields read
        // through ReflectionHelpers. The task must complete before its result can be read.
        Task<?> subscriber = ReflectionHelpers.getField(messaging, "topicsSubscriberTask");
        Waits.until(subscriber::isComplete);
        Map<String, ?> pending = ReflectionHelpers.getField(subscriber.getResult(), "pendingOperations");
        Waits.until(() -> {
            // The map is read under its own lock because the wait polls it while another thread
            // may be adding entries. The wait ends once an operation keyed S!games is pending.
            synchronized (pending) {
                return pending.containsKey("S!games");
            }
        });
    }
}
