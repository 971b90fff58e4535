/*
 * Tests carried, the screen that recon opens from its posting button once the rating prompt is
 * spent. It covers the entries that open store listings, the close button, the share menu item and
 * the ad that carried can show. Each test reaches carried by the same path a user takes: the
 * gallery's leap click, then recon, then posting, with Host.open at each step.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    /** carried as recon opens it, once the rating prompt is spent. */
    private static carried open(ActivityController<viper> launched) {
        // With "faire" at 5 the prompt is hidden, so posting leads to carried.
        Host.prefs().edit().putLong("faire", 5).commit();
        launched.get().findViewById(R.id.leap).performClick();
        recon followUp = Host.open(launched.get(), recon.class).get();
        followUp.findViewById(R.id.posting).performClick();
        return Host.open(followUp, carried.class).get();
    }

    @Test
    public void entryOpensItsListingInTheStoreAppOrElseOnTheWeb() {
        carried screen = open(Host.launch());
        Uri first = Uri.parse(Host.setting("constr") + Host.setting("garry"));
        // Only the first entry's link gets resolvers, one of them the store app, so its intent
        // names "vineyard".
        Host.installApp("org.example.browser", first);
        Host.installApp(Host.setting("vineyard"), first);

        screen.findViewById(R.id.dhanraj).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(first, opened.getData());
        assertEquals(Host.setting("vineyard"), opened.getComponent().getPackageName());

        // No app answers the rsvp entry's link, so it opens the web listing with no component.
        screen.findViewById(R.id.rsvp).performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse(Host.setting("roommates") + Host.setting("pack")), opened.getData());
        assertNull(opened.getComponent());
    }

    @Test
    public void closeButtonCloses() {
        carried screen = open(Host.launch());
        screen.findViewById(R.id.smoothly).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareItemSendsThisAppsWebListing() {
        carried screen = open(Host.launch());
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Host.setting("resale"), sent.getType());
        // The shared text is this app's web listing: the "roommates" prefix plus the package name.
        assertEquals(Host.setting("roommates") + screen.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(screen.getString(R.string.share), shadowOf(screen).getOptionsMenu().findItem(R.id.action_share).getTitle());
    }

    @Test
    public void configuredAdShowsWhenItsChecksPass() {
        // The ad is set as film41 with no countdown, so it prints its id as soon as carried opens.
        Consumer<stuff> film41 = config -> config.film41 = "5,5,0,101,1,0," + Host.setting("installing") + ",more-apps-placement";
        open(Host.launchWithConfig(film41));
        assertTrue(Host.printed.toString().contains("more-apps-placement"));
    }
}
