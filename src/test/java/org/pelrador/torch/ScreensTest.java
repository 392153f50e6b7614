/*
 * Checks the three screens that open the address in url.txt. Website loads it in its own WebView,
 * while Chrome and Sync each start one VIEW intent for it and finish. Before each test the address
 * is written to the application's private url.txt, where readUrl reads it.
 */
package org.pelrador.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String URL = "https://offers.example/page";

    @Before
    public void writeUrl() throws IOException {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("url.txt", Context.MODE_PRIVATE)) {
            out.write(URL.getBytes());
        }
    }

    @Test
    public void websiteShowsTheAddressInItsWebView() {
        Website website = Robolectric.buildActivity(Website.class).setup().get();

        WebView webView = (WebView) ((ViewGroup) website.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // A false return means a followed link stays inside this WebView.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://offers.example/next"));
    }

    @Test
    public void chromeOpensTheAddressInChrome() {
        Intent intent = opened(Chrome.class);

        assertEquals("com.android.chrome", intent.getPackage());
    }

    @Test
    public void syncHandsTheAddressToAndroid() {
        Intent intent = opened(Sync.class);

        // With no package set, Android picks the handling app.
        assertNull(intent.getPackage());
    }

    /**
     * Setup runs onCreate, which starts the intent and finishes; the checks shared by both screens
     * follow.
     */
    private Intent opened(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        assertTrue(activity.isFinishing());
        return intent;
    }
}
