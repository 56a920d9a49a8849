/*
 * Checks session state through separate SessionManager instances, and checks the image task
 * against a local HTTP server that returns a PNG or plain text depending on the requested path.
 */
package com.cyvetra.magnetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.web_services.DownloadImage_AsyncTask;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/** The pieces that other code calls: the session and the image download. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTestBase {

    @Test
    public void theSessionIsSharedByEveryInstance() {
        assertFalse(new SessionManager(app).isLoggedIn());
        // Before any id is set, a fresh session reports "0" as its user id.
        assertEquals("0", new SessionManager(app).getLoggedUserID());
        new SessionManager(app).setLogin(true);
        new SessionManager(app).setUserID("17");
        assertTrue(new SessionManager(app).isLoggedIn());
        // Reads the raw preference file to show where setUserID writes its value.
        assertEquals("17", app.getSharedPreferences("fuelpro", 0).getString("loggedUserID", ""));
        new SessionManager(app).setLogin(false);
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageIsDownloadedAndOtherBytesAreNot() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 black image; its size is what the assertions check after decoding.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            // Paths ending in .png get the image bytes; any other path gets text that cannot be
            // decoded as an image.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : "not an image".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
            DownloadImage_AsyncTask image = new DownloadImage_AsyncTask();
            image.execute(base + "me.png");
            DownloadImage_AsyncTask text = new DownloadImage_AsyncTask();
            text.execute(base + "me.txt");
            // settle() runs the queued background work, so get only collects results already
            // produced, capped at 5 seconds.
            settle();
            Bitmap bitmap = image.get(5, TimeUnit.SECONDS);
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            // Bytes that are not an image give a null bitmap, not an exception.
            assertNull(text.get(5, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            images.stop(0);
        }
    }
}
