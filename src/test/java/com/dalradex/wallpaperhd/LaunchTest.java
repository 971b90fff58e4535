/*
 * Checks that the launched gallery has one thumbnail for each entry of the "directed" array. After
 * position 1 is selected, the preview must show that wallpaper, matching the decoded resource in
 * its first pixel and its width.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @Test
    public void galleryShowsEveryThumbnailAndPreviewsTheSelectedWallpaper() {
        viper activity = Host.launch().get();
        Gallery gallery = activity.findViewById(R.id.judicial);
        assertEquals(activity.getResources().getStringArray(R.array.directed).length,
                gallery.getAdapter().getCount());

        // Idling lets the selection's work run, and freshProcess makes any AsyncTask decoding
        // finish inline.
        gallery.setSelection(1);
        Host.idle();

        String name = activity.getResources().getStringArray(R.array.sudden)[1];
        // The resource name comes from "sudden" at the same position, and its type from the
        // "dropping" setting.
        int id = activity.getResources().getIdentifier(name, Host.setting("dropping"), activity.getPackageName());
        Bitmap wallpaper = BitmapFactory.decodeResource(activity.getResources(), id);
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.lukesh)).getDrawable()).getBitmap();
        assertEquals(wallpaper.getPixel(0, 0), preview.getPixel(0, 0));
        assertEquals(wallpaper.getWidth(), preview.getWidth());
    }
}
