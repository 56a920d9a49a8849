package com.cyvetra.magnetapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import appserver.AppServer;
import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.utils.Urls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Starts the server stand-in once and points the app at it before Urls is first read; each test
 * starts with an empty server. AsyncTasks' background parts wait in a queue that settle() runs
 * after the main looper, so that, as on a device, the network answers after the UI's own work.
 */
public abstract class AppTestBase {

    protected static AppServer server;
    /** An address nothing listens on: a Urls field set to it fails as a lost network does. */
    protected static final String NO_NETWORK = "http://127.0.0.1:1/";
    private final Map<Field, Object> urls = new HashMap<>();
    protected Application app;
    private final Queue<Runnable> background = new ConcurrentLinkedQueue<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = AppServer.start(0);
            System.setProperty("magnet.baseUrl", server.baseUrl());
        }
        server.reset();
        for (Field url : Urls.class.getFields()) {
            urls.put(url, url.get(null));
        }
        // The broadcast manager outlives each test's activities: start each test without their receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void restoreUrls() throws Exception {
        for (Map.Entry<Field, Object> url : urls.entrySet()) {
            url.getKey().set(null, url.getValue());
        }
    }

    /** One call to the server, as another device makes it; fields are name, value, name, value... */
    protected JSONObject call(String call, String... fields) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(server.answer(call, form));
    }

    /** Signs a user in on the server; returns the user id. */
    protected String register(String fbId, String name) throws Exception {
        return call("loginUser", "facebook_id", fbId, "user_name", name, "device_id", "device-" + fbId)
                .getJSONObject("loginUser").getString("user_id");
    }

    /** Signs a user in on the server and on this device, as the start screen leaves it. */
    protected String signIn(String fbId, String name) throws Exception {
        String userId = register(fbId, name);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", userId)
                .putString("fb_id", fbId).putString("fb_userName", name)
                .putString("self_deviceId", "device-" + fbId).commit();
        SessionManager session = new SessionManager(app);
        session.setLogin(true);
        session.setUserID(userId);
        return userId;
    }

    /**
     * Runs the main looper and the queued tasks until nothing has happened for a while, so that
     * threads that post to the main looper (list filters) are done too.
     */
    protected void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 5; ) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            for (Runnable task; (task = background.poll()) != null; busy = true) {
                task.run();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }
}
