/*
 * Test support that puts the app's process and device in a known state and starts its activities.
 * freshProcess has to run first in each test. It resets the static fields of AdManager and
 * UnityAds, empties the database's JSON tree, runs AsyncTask work inline and starts capturing
 * output into printed. The other methods read the "bouncing" preferences, put the device online,
 * seed the remote config node and start activities. Each start idles the main looper so that
 * posted work has run before a test asserts.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.unity3d.ads.UnityAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.Consumer;

/** The host's part in tests: a fresh process, the device's state, and the app's screens started. */
final class Host {
    /**
     * This keeps the real System.out from before freshProcess replaces it, so captured lines can
     * still be echoed.
     */
    private static final PrintStream console = System.out;
    /**
     * Holds everything written to System.out since the last freshProcess, and tests search it for
     * ad ids.
     */
    static ByteArrayOutputStream printed;

    /** Static state as a new process has it; image decoding runs inline; printed lines are kept. */
    static void freshProcess() throws Exception {
        resetStatics(AdManager.class);
        // resetStatics leaves these String fields null, so they are given empty strings
        // afterwards.
        AdManager.unityAppId = AdManager.unityPlacementId = AdManager.unityGameId = AdManager.unityPlacement = "";
        resetStatics(UnityAds.class);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The database keeps its data in a private JsonObject field, root. Clearing its keys
        // removes every node an earlier test wrote.
        Field root = FirebaseDatabase.class.getDeclaredField("root");
        root.setAccessible(true);
        JsonObject tree = (JsonObject) root.get(database);
        tree.keySet().clear();
        // Each AsyncTask then runs on the calling thread when executed, so image decoding is done
        // before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        printed = new ByteArrayOutputStream();
        // Autoflush is on, so all output reaches printed at once. Only println(String) is also
        // echoed to the real console.
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
    }

    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Instance fields and synthetic fields are left untouched.
            if (!Modifier.isStatic(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            // A final static cannot be reassigned, so only the contents of a final Collection are
            // cleared, and other finals keep their values.
            if (Modifier.isFinal(modifiers)) {
                if (field.get(null) instanceof Collection) {
                    ((Collection<?>) field.get(null)).clear();
                }
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getType().isPrimitive()) {
                field.setInt(null, 0);
            } else {
                field.set(null, null);
            }
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds the settings, counters and saved config
        // that the tests read.
        return context().getSharedPreferences("bouncing", 0);
    }

    static String setting(String key) {
        // A missing key comes back as the empty string.
        return prefs().getString(key, "");
    }

    /** The config that the app saved under "through". */
    static stuff saved() {
        return new Gson().fromJson(setting("through"), stuff.class);
    }

    static void idle() {
        // Runs every task queued on the paused main looper that is due now, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A connected network and Google Play services, as a phone has them. */
    static void online() {
        // Installing a package named com.google.android.gms makes the device look as if it has
        // Play services. Without it, RemoteConfigTest shows the remote node is ignored.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(playServices);
        connect();
    }

    static void connect() {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        // Reports an active, connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    static ActivityController<viper> launch() {
        ActivityController<viper> controller = Robolectric.buildActivity(viper.class).setup();
        idle();
        return controller;
    }

    /**
     * A first launch offline; then the operator changes the default config remotely, and the next
     * launch, online, reads it.
     */
    static ActivityController<viper> launchWithConfig(Consumer<stuff> change) {
        // The first launch runs offline and saves the default config under "through", and the
        // change edits a copy read back from it.
        launch().pause().stop().destroy();
        stuff config = saved();
        change.accept(config);
        online();
        // The config is seeded at version 2, and the online launch that follows reads it.
        seedRemote(2, config);
        return launch();
    }

    /** The activity that {@code from} started last, started as Android would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each open needs a new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent lets the new activity see its extras.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** An app whose activity answers the VIEW link. */
    static void installApp(String packageName, Uri link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The app is registered for exactly this VIEW intent, and tests then check which answering
        // package the app's intent names.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), info);
    }

    /** Puts a config under the remote path that the settings name, as an operator seeds it. */
    static void seedRemote(long version, stuff config) {
        // The node's organizers holds the version and imagined holds the config, at the path made
        // of the "clue" and "scrutiny" settings.
        successive node = new successive();
        node.organizers = version;
        node.imagined = config;
        FirebaseDatabase.getInstance().getReference(setting("clue") + setting("scrutiny")).setValue(node);
    }
}
