/*
 * Prepares MainActivity for the tests under Robolectric. Firebase is initialised through its
 * content provider, and AsyncTask work is held on a paused executor. The network callbacks the
 * activity registered are fired by hand, then the queued work and the main looper are drained.
 */
package org.pelrador.torch;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import startup.StartupServer;

/** Does the host's part under Robolectric: Firebase's provider, the network and the AsyncTask's thread. */
class Host {

    static void startFirebase() {
        // Drops any FirebaseApp left by an earlier test so the provider can initialise the default
        // app again.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "org.pelrador.torch.firebaseinitprovider");
    }

    /** Launches MainActivity against the stub server, makes a network available and lets the start-up finish. */
    static MainActivity start(StartupServer server) {
        startFirebase();
        PausedExecutorService executor = new PausedExecutorService();
        // Installed before the activity is built, so its AsyncTasks queue here until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.appstartupURL = server.url();
        // The list is copied because a callback may unregister itself during the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(
                shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Background work runs first, then the looper idle delivers its results, toasts and
        // started activities.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
