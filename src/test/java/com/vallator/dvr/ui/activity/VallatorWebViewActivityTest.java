/*
 * Serves a one-page HTML response from an HttpServer on a loopback port and checks that
 * VallatorWebViewActivity loads the URL passed in the webUrl extra. The page's start and finish
 * callbacks are then fired on the activity's WebViewClient to check its loading overlay and
 * animation. The WebView's history is filled by hand so the Back key can be checked. The server
 * starts before each test and stops after it.
 */
package com.vallator.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.vallator.dvr.R;
import com.vallator.dvr.constant.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The web screen loads the page its extra names, with its loading overlay; Back walks its history. */
@RunWith(RobolectricTestRunner.class)
public class VallatorWebViewActivityTest {
    private HttpServer server;
    private String page;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back afterwards to build the page
        // URL. A backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same small page, with status 200 and its exact byte length.
        server.createContext("/", exchange -> {
            byte[] body = "<html><body>Help</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        page = "http://127.0.0.1:" + server.getAddress().getPort() + "/help.html";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once and frees the port.
        server.stop(0);
    }

    @Test
    public void loadsTheGivenPageWithItsOverlayAndBackGoesBackInItsHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VallatorWebViewActivity.class)
                .putExtra(AppConstants.ExtraKeys.webUrl, page);
        VallatorWebViewActivity screen = Robolectric.buildActivity(VallatorWebViewActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        // Robolectric's WebView fetches nothing: the page's start and end are reported as a WebView does.
        View overlay = screen.findViewById(R.id.web_loading);
        shadow.getWebViewClient().onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The loading image is animating while the overlay is shown.
        assertNotNull(screen.findViewById(R.id.web_loading_iv).getAnimation());
        shadow.getWebViewClient().onPageFinished(web, page);
        assertEquals(View.GONE, overlay.getVisibility());

        // A link followed, then Back: the first page again, and a second Back leaves.
        shadow.pushEntryToHistory(page);
        shadow.pushEntryToHistory(page + "#faq");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history behind it, Back is consumed and calls goBack once instead of finishing.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // The second Back finds nothing left to go back to, so the screen finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }
}
