/*
 * Tests recon, the screen that the gallery opens when R.id.leap is clicked: its rating prompt,
 * where its posting button leads, and how seeds, dramas and returning close it. Each test launches
 * viper through Host, opens recon with afterSet, clicks its views, then reads the started intent
 * and the "bouncing" preferences. The "nairobi" and "faire" counters carry over from one recon to
 * the next. Tests therefore call afterSet more than once on the same gallery to see the later
 * behaviour.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {
    /**
     * Each test sets this before afterSet, which opens recon from it.
     */
    private viper gallery;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    /** recon as viper opens it after a set. */
    private ActivityController<recon> afterSet() {
        // Host.open reads the last activity that the gallery started, so the click must come
        // first.
        gallery.findViewById(R.id.leap).performClick();
        return Host.open(gallery, recon.class);
    }

    private static String text(recon screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void promptShowsAndPostingOpensTheListingInTheStoreAppOnly() {
        gallery = Host.launch().get();
        // The store listing link is the "constr" prefix plus the package name. Two apps answer it,
        // so the test can see which one is picked.
        Uri listing = Uri.parse(Host.setting("constr") + gallery.getPackageName());
        Host.installApp("org.example.browser", listing);
        Host.installApp(Host.setting("vineyard"), listing);
        recon screen = afterSet().get();

        assertEquals(Host.setting("coolest"), text(screen, R.id.parkinson));
        assertEquals(Host.setting("eventually"), text(screen, R.id.miniature));
        assertEquals(Host.setting("shocking"), text(screen, R.id.giving));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pyaremohan).getVisibility());

        screen.findViewById(R.id.posting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(listing, opened.getData());
        // Of the two apps that answer, the intent names the "vineyard" package, and "nairobi"
        // becomes 1.
        assertEquals(Host.setting("vineyard"), opened.getComponent().getPackageName());
        assertEquals(1, Host.prefs().getLong("nairobi", 0));
    }

    @Test
    public void postingOpensTheWebListingWithoutTheStoreAppThenThePromptStaysOff() {
        gallery = Host.launch().get();
        recon screen = afterSet().get();
        screen.findViewById(R.id.posting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // With no app for the store link, the web link ("roommates" plus the package) opens with
        // no component, which leaves the choice to Android.
        assertEquals(Uri.parse(Host.setting("roommates") + screen.getPackageName()), opened.getData());
        assertNull(opened.getComponent());

        // With "nairobi" now set, the next recon shows the "devaraj" text, hides the prompt and
        // sends posting to carried.
        recon next = afterSet().get();
        assertEquals(Host.setting("devaraj"), text(next, R.id.parkinson));
        assertEquals(View.GONE, next.findViewById(R.id.pyaremohan).getVisibility());
        next.findViewById(R.id.posting).performClick();
        assertEquals(carried.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postingButtonIsCentredOnceSetsAndSavesPassTheConfigCount() {
        gallery = Host.launch().get();
        recon first = afterSet().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.seeds).getVisibility());
        assertEquals(0, Host.prefs().getLong("faire", 0));

        recon second = afterSet().get();
        assertEquals(View.GONE, second.findViewById(R.id.seeds).getVisibility());
        // getRules() holds 0 for a rule that is not set and RelativeLayout.TRUE for one that is,
        // so the button has lost its right alignment and is centred.
        int[] rules = ((RelativeLayout.LayoutParams) second.findViewById(R.id.posting).getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(1, Host.prefs().getLong("faire", 0));
    }

    @Test
    public void promptStopsAfterFiveShowings() {
        gallery = Host.launch().get();
        // With five showings already counted under "faire", the prompt is hidden.
        Host.prefs().edit().putLong("faire", 5).commit();
        recon screen = afterSet().get();
        assertEquals(View.GONE, screen.findViewById(R.id.pyaremohan).getVisibility());
    }

    @Test
    public void postingWithoutThePromptFollowsTheConfiguredLink() {
        // The upper-cased "australian" setting goes in as manavendra, and the test expects the app
        // to act on it in that form.
        gallery = Host.launchWithConfig(config -> config.manavendra = Host.setting("australian").toUpperCase()).get();
        // With "nairobi" set, posting alternates: the first recon opens carried and the second
        // opens the "fossils" plus "devakantha" link.
        Host.prefs().edit().putLong("nairobi", 1).commit();

        recon odd = afterSet().get();
        odd.findViewById(R.id.posting).performClick();
        assertEquals(carried.class.getName(), shadowOf(odd).getNextStartedActivity().getComponent().getClassName());

        recon even = afterSet().get();
        even.findViewById(R.id.posting).performClick();
        Intent opened = shadowOf(even).getNextStartedActivity();
        assertEquals(Uri.parse(Host.setting("fossils") + Host.setting("devakantha")), opened.getData());
        // After that link opens, the "outright" setting holds the same value as "canada".
        assertEquals(Host.setting("canada"), Host.setting("outright"));
    }

    @Test
    public void proceedShowsTheLegacyAdWhenReadyElseCloses() {
        gallery = Host.launch().get();
        recon plain = afterSet().get();
        // Without film32 no legacy ad is ready, so seeds just finishes recon.
        plain.findViewById(R.id.seeds).performClick();
        assertTrue(plain.isFinishing());

        // A new launch with film32 set loads "proceed-unit". Seeds then prints it, and recon stays
        // open.
        gallery = Host.launchWithConfig(config -> config.film32 = "5,5,0,101,1,0," + Host.setting("anywhere") + ",proceed-unit").get();
        recon screen = afterSet().get();
        screen.findViewById(R.id.seeds).performClick();
        assertTrue(Host.printed.toString().contains("proceed-unit"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void exitCloses() {
        gallery = Host.launch().get();
        recon screen = afterSet().get();
        screen.findViewById(R.id.dramas).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningStaysAfterTheWaitScreenAndClosesAfterMoreApps() {
        gallery = Host.launch().get();
        ActivityController<recon> screen = afterSet();
        // Running interviews while recon is paused acts as a trip to the wait screen. On resume
        // recon stays open, and "outright" matches "lesbian".
        screen.pause();
        Robolectric.buildActivity(interviews.class).setup();
        screen.resume();
        assertFalse(screen.get().isFinishing());
        assertEquals(Host.setting("lesbian"), Host.setting("outright"));

        Host.prefs().edit().putLong("nairobi", 1).commit();
        ActivityController<recon> other = afterSet();
        other.get().findViewById(R.id.posting).performClick();
        // Coming back after carried's close button is clicked, recon finishes on resume.
        other.pause();
        Host.open(other.get(), carried.class).get().findViewById(R.id.smoothly).performClick();
        other.resume();
        assertTrue(other.get().isFinishing());
    }
}
