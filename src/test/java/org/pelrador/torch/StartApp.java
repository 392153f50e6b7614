/*
 * Runs MainActivity once through Host against a local StartupServer and prints what happened
 * instead of asserting anything. Without -Dline the server knows no app id and answers 404. The
 * output gives the logo resource, each toast's text, the next started activity, and whether the
 * activity is finishing.
 */
package org.pelrador.torch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import startup.StartupServer;

/**
 * The README's start: MainActivity as the launcher starts it, the stub start-up server answering the
 * line given as -Dline, a network made available; prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StartupServer server = new StartupServer();
        String line = System.getProperty("line");
        if (line != null) {
            server.answer("org.pelrador.torch", line);
        }
        MainActivity activity = Host.start(server);
        // Safe to stop here because Host.start has already drained the start-up work.
        server.stop();
        ImageView logo = activity.findViewById(R.id.logo);
        System.out.println("logo shown: " + (logo.getDrawable() == null ? "none"
                : activity.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId())));
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A screen started by component prints its class; a VIEW intent has none, so its action
        // and address are printed.
        System.out.println("opened: " + (opened == null ? "nothing"
                : opened.getComponent() != null ? opened.getComponent().getShortClassName()
                : opened.getAction() + " " + opened.getData()));
        System.out.println("finishing: " + activity.isFinishing());
    }
}
