/*
 * Prints the class of the app's first screen, the gallery's thumbnail count and selected position,
 * and the text of every button in the window. It asserts nothing, so its only result is that
 * output.
 */
package com.dalradex.wallpaperhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as its host: the device has Google Play
 * services, the activity that the manifest names MAIN/LAUNCHER is created and resumed, and what
 * its screen holds is printed. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> shown =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(shown, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Gallery gallery = activity.findViewById(R.id.judicial);
        List<String> words = new ArrayList<>();
        // The walk starts from the decor view, so it covers the whole window, not only the content
        // frame.
        collectButtons(activity.getWindow().getDecorView(), words);
        System.out.println("shown: " + activity.getClass().getName());
        System.out.println("thumbnails: " + gallery.getAdapter().getCount());
        System.out.println("selected position: " + gallery.getSelectedItemPosition());
        System.out.println("buttons: " + String.join(", ", words));
    }

    private static void collectButtons(View view, List<String> words) {
        // A Button adds its text. A ViewGroup is searched child by child in order, so the words
        // follow layout order, and other views add nothing.
        if (view instanceof Button) {
            words.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), words);
            }
        }
    }
}
