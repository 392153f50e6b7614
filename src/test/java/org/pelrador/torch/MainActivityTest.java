/*
 * Drives MainActivity end to end under Robolectric against a local StartupServer. Each test
 * registers a start-up line for the app id and lets Host start the activity. It then checks the
 * files written to the app's files directory, the toasts, the logo and launcher component chosen,
 * and the next activity started. The cases cover locality-based logos, the platlocality route to
 * Sync, Website or Chrome, a version mismatch, an unknown app id, release of the network callback
 * and the contact button.
 */
package org.pelrador.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import startup.StartupServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String APP = "org.pelrador.torch";
    private StartupServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws IOException {
        server = new StartupServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The line has four ~ parts: version, a token, five @ addresses and locality, then route, show
     * flag, country and a token. Version 1.0 is the one that skips the update prompt, as the 2.0
     * case shows.
     */
    private void start(String version, String locality, String platlocality) {
        server.answer(APP, version + "~t1~https://play.example/app@https://wa.example/chat@https://offers.example/@"
                + locality + "@https://store.example/~" + platlocality + "@show@SA@t2");
        activity = Host.start(server);
    }

    /**
     * Reads a whole file the activity wrote, decoded with the platform charset.
     */
    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), file).toPath()));
    }

    /** setIcon's logo and launcher entry (the other two disabled), and the screen that the route opened. */
    private void assertRouted(int logo, String launcher, Class<?> screen) {
        ImageView view = activity.findViewById(R.id.logo);
        assertEquals(logo, shadowOf(view.getDrawable()).getCreatedFromResId());
        // All three components are checked, so enabling the new entry without disabling the others
        // fails.
        for (String component : new String[] {"MainActivity", "Danube", "Ansar"}) {
            assertEquals(component.equals(launcher) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
                    .getComponentEnabledSetting(new ComponentName(APP, APP + "." + component)));
        }
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // one.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupStoresTheAnswerShowsTheSaudiLogoAndOpensSync() throws IOException {
        start("1.0", "SA-Riyadh", "android");

        // form is the posted request body, which carries the app id as email and the literal empty
        // as password.
        assertTrue(server.form.contains("email=" + APP));
        assertTrue(server.form.contains("password=empty"));
        assertEquals("https://play.example/app", read("play.txt"));
        assertEquals("https://wa.example/chat", read("whatsapp.txt"));
        assertEquals("https://offers.example/", read("redirect.txt"));
        assertEquals("SA-Riyadh", read("locality.txt"));
        assertEquals("https://store.example/", read("storesredirect.txt"));
        assertEquals("android", read("platlocality.txt"));
        assertEquals("show", read("platshow.txt"));
        assertEquals("SA", read("mycountry.txt"));
        assertEquals("t2", read("tapdaq.txt"));
        // url.txt receives the same offer address as redirect.txt, and that is the address Sync
        // opens.
        assertEquals("https://offers.example/", read("url.txt"));

        assertTrue(ShadowToast.showedToast("Please wait..."));
        assertRouted(R.drawable.ansar, "Danube", Sync.class);
    }

    @Test
    public void gulfLocalityShowsAnsarAndWebviewOpensWebsite() {
        start("1.0", "QA-Doha", "webview");

        // QA-Doha gets the same ansar logo as SA-Riyadh but the Ansar launcher entry.
        assertRouted(R.drawable.ansar, "Ansar", Website.class);
    }

    @Test
    public void otherLocalityShowsTheLogoAndChromeOpensChrome() {
        start("1.0", "US-Boston", "chrome");

        assertRouted(R.drawable.logo, "MainActivity", Chrome.class);
    }

    @Test
    public void webRouteToastsTwiceAndOpensTheVendorsPage() {
        start("1.0", "US-Boston", "web");

        assertTrue(ShadowToast.showedToast("Opps there is an error! Check offers on our partner Website."));
        assertTrue(ShadowToast.showedToast("عفوا هناك خطأ! تحقق من العروض على موقع شركائنا."));
        // This address is not in the start-up line, so the web route takes it from the app itself.
        assertView("https://vendor.example/");
    }

    @Test
    public void otherVersionAsksForTheUpdate() {
        start("2.0", "US-Boston", "android");

        assertTrue(ShadowToast.showedToast("New Version Available: Update your app now"));
        // A version that differs from the app's own leads to the first @ address, the store link.
        assertView("https://play.example/app");
    }

    @Test
    public void unknownAppIdOpensTheStorePage() {
        // No line is registered, so the server answers 404 and the app falls back to a store page
        // built from its own app id.
        activity = Host.start(server);

        assertTrue(ShadowToast.showedToast("Issue with internet connection. Please check internet and relaunch the app."));
        assertView("https://play.google.com/store/apps/details?id=" + APP);
    }

    @Test
    public void networkCallbackIsReleasedAfterTheLoginAndAtDestroy() {
        start("1.0", "US-Boston", "android");
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        assertTrue(network.getNetworkCallbacks().isEmpty());

        // A second activity destroyed straight after setup, before any network arrives, must also
        // leave no callback registered.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(network.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void contactButtonOpensTheStoredWhatsappLink() {
        start("1.0", "US-Boston", "android");
        // Discards the routed screen's intent so assertView sees the one the click starts.
        shadowOf(activity).getNextStartedActivity();

        ImageView logo = activity.findViewById(R.id.logo);
        ((ViewGroup) logo.getParent()).getChildAt(1).performClick();

        assertView("https://wa.example/chat");
    }

    @Test
    public void contactWithoutStartupOpensTheFallbackLink() {
        Host.startFirebase();
        // No start-up runs here, so no contact link has been stored and contact uses its fixed
        // fallback.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.contact(null);

        assertView("https://api.whatsapp.com/send?phone=15550100000&text=&source=&data=");
    }

    private void assertView(String link) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        // The activity must also be finishing once it has started the view.
        assertTrue(activity.isFinishing());
    }
}
