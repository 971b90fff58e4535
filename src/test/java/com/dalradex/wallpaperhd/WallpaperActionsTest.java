/*
 * Robolectric tests for the activity's set, save and share buttons. Each test picks a gallery
 * position with select, clicks one button and, for save and share, answers the storage permission
 * prompt through answerPermission. It then checks the outcome: the system wallpaper bitmap, the
 * MediaStore insert and file bytes, preference counters, or the next started activity. Because
 * getNextStartedActivity removes intents from the queue as it reads them, the order of these
 * checks matters.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActionsTest {
    /**
     * Replaced by a newly launched instance before every test, after Host.freshProcess has run.
     */
    private viper activity;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        activity = Host.launch().get();
    }

    /**
     * Returns the entry of the string array sudden at the same index as the gallery position, so
     * that array must list the wallpapers in the gallery's order; select(2) yields its third
     * entry.
     */
    private String select(int position) {
        ((Gallery) activity.findViewById(R.id.judicial)).setSelection(position);
        Host.idle();
        return activity.getResources().getStringArray(R.array.sudden)[position];
    }

    private int wallpaperId(String name) {
        // The resource type comes from the setting "dropping"; getIdentifier returns 0 when no
        // resource matches the name.
        return activity.getResources().getIdentifier(name, Host.setting("dropping"), activity.getPackageName());
    }

    private byte[] wallpaperBytes(String name) throws Exception {
        // Raw resource bytes, used for the exact comparison with the saved file.
        try (InputStream in = activity.getResources().openRawResource(wallpaperId(name))) {
            return in.readAllBytes();
        }
    }

    private int wallpaperColour(String name) {
        // The top-left pixel serves as a fingerprint where the wallpaper is decoded again, as with
        // the set bitmap and the shared stream, rather than compared byte for byte.
        return BitmapFactory.decodeResource(activity.getResources(), wallpaperId(name)).getPixel(0, 0);
    }

    /** The data column of each MediaStore image row inserted. */
    private List<String> imageRows() {
        List<String> rows = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement row : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // Every recorded insert must target the external images table, or the test fails here.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
            // The column name is the setting "wrought" followed by "powell".
            rows.add(row.getContentValues().getAsString(Host.setting("wrought") + Host.setting("powell")));
        }
        return rows;
    }

    private void answerPermission(int result) {
        // Reading the next started activity consumes the permission request, so later
        // getNextStartedActivity calls see only what follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Only a granted answer grants the permission in the shadow application, so after a
            // denial it stays absent.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void setMakesTheSelectedWallpaperTheDevices() {
        String name = select(1);
        activity.findViewById(R.id.leap).performClick();

        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(wallpaperColour(name), set.getPixel(0, 0));
        // A missing counter reads as 0, so each of these must have reached exactly 1 after one
        // set.
        assertEquals(1, Host.prefs().getLong("camden", 0));
        assertEquals(1, Host.prefs().getLong("whisky", 0));
        assertEquals(Host.setting("shocking"), Host.setting("balan"));
        assertEquals(recon.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveAsksForStorageThenWritesTheSelectedWallpaperToDownloads() throws Exception {
        String name = select(2);
        activity.findViewById(R.id.rosemary).performClick();
        // Nothing is inserted before the permission answer.
        assertTrue(imageRows().isEmpty());

        answerPermission(PackageManager.PERMISSION_GRANTED);

        // The first inserted row's data column holds the saved file's path.
        File saved = new File(imageRows().get(0));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saved.getParentFile());
        assertTrue(saved.getName().contains(name));
        assertArrayEquals(wallpaperBytes(name), Files.readAllBytes(saved.toPath()));
        assertTrue(Host.setting("balan").endsWith(saved.getName()));
        assertEquals(1, Host.prefs().getLong("knock", 0));
        assertEquals(1, Host.prefs().getLong("kutraalan", 0));
        assertEquals(recon.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second save of the same wallpaper replaces the file.
        activity.findViewById(R.id.rosemary).performClick();
        // No permission answer is needed here because the earlier grant still holds; the path is
        // unchanged and still holds the wallpaper's bytes.
        assertArrayEquals(wallpaperBytes(name), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void refusedStorageSavesAndOpensNothing() {
        activity.findViewById(R.id.rosemary).performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);

        assertTrue(imageRows().isEmpty());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // When nothing was saved, Downloads may not exist at all; either way it must hold no file.
        assertTrue(!downloads.exists() || downloads.list().length == 0);
        // answerPermission already consumed the prompt, so null means nothing else was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheSelectedWallpaperThroughTheFileProvider() throws Exception {
        String name = select(1);
        activity.findViewById(R.id.develops).performClick();
        answerPermission(PackageManager.PERMISSION_GRANTED);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI's authority must equal the package name.
        assertEquals(activity.getPackageName(), stream.getAuthority());
        // The shared stream is read back through the content resolver and matched by its first
        // pixel.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(wallpaperColour(name), shared.getPixel(0, 0));
        }
    }
}
