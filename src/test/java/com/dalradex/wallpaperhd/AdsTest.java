/*
 * Robolectric tests of the gallery screen's ads. Most tests start the app through Host with a
 * remote config that sets one ad string, then check what was printed and the daily counters in the
 * "bouncing" preferences. An ad counts as shown once its id appears in the output Host captures.
 * Ads with a countdown go through the interviews screen, which this class draws, times and returns
 * to the gallery before the ad is checked. Other tests set counters or config fields, or call
 * AdManager directly, to reach each rule that keeps an ad off.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * NATIVE graphics makes draw() put real pixels into a Bitmap, which waitScreenReturns reads to
 * check the dark background and the white text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        // AdManager, UnityAds and the database keep static state across tests in one JVM, so each
        // test starts from a reset.
        Host.freshProcess();
    }

    /** A film: daily shows, daily clicks, base, slot limit, spread, countdown ms, network, ad id. */
    private static String film(long countdown, String networkKey, String adId) {
        // The network is looked up in the settings, so film(1500, "anywhere", "admob-unit") gives
        // "5,5,0,101,1,1500,", then the stored "anywhere" value, then ",admob-unit".
        return "5,5,0,101,1," + countdown + "," + Host.setting(networkKey) + "," + adId;
    }

    private static String today() {
        // java.sql.Date prints yyyy-mm-dd for the local day, and dropping the dashes gives the
        // eight-digit day that the counter keys here use.
        return new java.sql.Date(System.currentTimeMillis()).toString().replace("-", "");
    }

    private static boolean shown(String adId) {
        // This is cumulative over the whole test: once an id is printed, later calls stay true, so
        // a later launch can only be judged after an earlier false.
        return Host.printed.toString().contains(adId);
    }

    /** The wait screen that {@code screen} opened: its text, white on dark, then RESULT_OK after the countdown. */
    private static void waitScreenReturns(Activity screen, long countdown) {
        // The assert fails if the gallery's request for a result started anything other than
        // interviews.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(interviews.class.getName(), started.intent.getComponent().getClassName());
        // It is built with the gallery's own intent so it gets the same extras, and setup() takes
        // it to resumed and laid out.
        interviews wait = Robolectric.buildActivity(interviews.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) wait.findViewById(android.R.id.content)).getChildAt(0);
        TextView message = (TextView) layout.getChildAt(0);
        assertEquals(Host.setting("increasing"), message.getText().toString());
        View window = wait.getWindow().getDecorView();
        // Drawing the decor view gives the screen as shown. Pixel (0, 0) must have a luminance
        // under 0.2, and at least one pixel inside the message's bounds must be exactly white.
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        assertTrue(Color.luminance(drawn.getPixel(0, 0)) < 0.2f);
        int[] location = new int[2];
        message.getLocationInWindow(location);
        int[] text = new int[message.getWidth() * message.getHeight()];
        drawn.getPixels(text, 0, message.getWidth(), location[0], location[1], message.getWidth(), message.getHeight());
        assertTrue(Arrays.stream(text).anyMatch(pixel -> pixel == Color.WHITE));
        assertFalse(wait.isFinishing());
        // The screen stays open until the main looper's clock moves on by the countdown, and after
        // that it has finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(countdown));
        assertTrue(wait.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
        // This hands the result back to the gallery as Android would, and the callers check the ad
        // only after it.
        shadowOf(screen).receiveResult(started.intent, shadowOf(wait).getResultCode(), shadowOf(wait).getResultIntent());
    }

    /** Shows the gallery's ad on one network; Unity's ad id is "game#placement" and shows its placement. */
    private void countdownThenShow(String networkKey, String adId) {
        // Only film21 changes, with a 1500 ms countdown, so the ad waits behind the interviews
        // screen.
        viper screen = Host.launchWithConfig(config -> config.film21 = film(1500, networkKey, adId)).get();
        // Unity ids split at '#', so "game#unity-placement" gives "unity-placement". For ids
        // without '#', indexOf returns -1 and substring(0) keeps the whole id.
        String placement = adId.substring(adId.indexOf('#') + 1);
        assertFalse(shown(placement));
        waitScreenReturns(screen, 1500);
        assertTrue(shown(placement));
        // The one show is counted for today under both the "shipment" key and the "benny" key.
        assertEquals(1, Host.prefs().getLong("organisms" + today() + Host.setting("shipment"), 0));
        assertEquals(1, Host.prefs().getLong("organisms" + today() + Host.setting("benny"), 0));
    }

    @Test
    public void admobAdShowsAfterTheCountdown() {
        countdownThenShow("anywhere", "admob-unit");
    }

    @Test
    public void facebookAdShowsAfterTheCountdown() {
        countdownThenShow("installing", "facebook-placement");
    }

    @Test
    public void unityAdShowsAfterTheCountdownAndItsFinishCounts() {
        countdownThenShow("viking", "game#unity-placement");
        Host.idle();
        // Idling lets Unity's finish callback run. It is counted under "inputs", the per-day key
        // that dailyShowAndClickCapsStopTheAd uses for clicks.
        assertEquals(1, Host.prefs().getLong("inputs" + today() + Host.setting("shipment"), 0));
    }

    /** Binds thumbnails until the gallery opens the wait screen; the binds that it took, counted from 0. */
    private static long bindsUntilTheWaitScreen(viper screen) {
        Host.idle();
        Gallery gallery = screen.findViewById(R.id.judicial);
        // Counting starts from the binds the screen has already recorded in viewCount, so the
        // result is the gallery's total, not just the loop's.
        long binds = screen.viewCount;
        // Each getView(0) is one bind. The loop ends once an activity is started for a result, or
        // at 100 binds.
        while (shadowOf(screen).peekNextStartedActivityForResult() == null && binds < 100) {
            gallery.getAdapter().getView(0, null, gallery);
            binds++;
        }
        return binds;
    }

    @Test
    public void legacyAdShowsOnceTheGalleryBindsMoreThanTenorThenEveryClinBinds() {
        viper screen = Host.launchWithConfig(config -> {
            config.film22 = film(1000, "anywhere", "legacy-unit");
            config.tenor = 20;
            config.clin = 10;
        }).get();
        // With tenor 20, the wait screen is expected on bind 26, that is 5 + 20 + 1.
        assertEquals(5 + 20 + 1, bindsUntilTheWaitScreen(screen));
        waitScreenReturns(screen, 1000);
        assertTrue(shown("legacy-unit"));
        // After the ad the count starts over, and with clin 10 the next wait screen comes on bind
        // 11.
        assertEquals(10 + 1, bindsUntilTheWaitScreen(screen));
    }

    @Test
    public void dailyShowAndClickCapsStopTheAd() {
        Host.launchWithConfig(config -> {
            config.film21 = film(0, "anywhere", "capped-unit");
            // This edit runs between the offline launch and the online one, so the online launch
            // sees 5 shows today. That equals the cap of 5 in film(), and the ad stays off.
            Host.prefs().edit().putLong("organisms" + today() + Host.setting("shipment"), 5).commit();
        });
        assertFalse(shown("capped-unit"));

        String shows = "organisms" + today() + Host.setting("shipment");
        String clicks = "inputs" + today() + Host.setting("shipment");
        // With shows back at 0, clicks at the cap of 5 also block the ad. At 4 clicks the next
        // launch shows it, so each cap blocks once the count reaches its value.
        Host.prefs().edit().putLong(shows, 0).putLong(clicks, 5).commit();
        Host.launch();
        assertFalse(shown("capped-unit"));

        Host.prefs().edit().putLong(clicks, 4).commit();
        Host.launch();
        assertTrue(shown("capped-unit"));
    }

    @Test
    public void pacingAllowsEverySpreadCallPastTheBaseWhileTheSlotIsBelowTheLimit() {
        viper screen = Host.launch().get();
        Host.prefs().edit().putLong("identifypaced", 3).commit();
        StringBuilder allowed = new StringBuilder();
        for (int call = 1; call <= 9; call++) {
            // With the slot pref "identifypaced" at 3, the expected pattern fits a base of 2, a
            // spread of 3 and a limit of 4: calls 1 and 2 fail, then calls 3, 6 and 9 pass.
            allowed.append(AdManager.shouldShowAd(screen, "paced", 2L, 3L, 4L) ? "y" : "n");
        }
        assertEquals("nnynnynny", allowed.toString());
        Host.prefs().edit().putLong("identifypaced", 4).commit();
        // Raising the slot to 4, equal to the limit, refuses the call.
        assertFalse(AdManager.shouldShowAd(screen, "paced", 2L, 3L, 4L));
    }

    @Test
    public void adsStopWhenTheRandomSlotIsAboveFlorists() {
        Host.launchWithConfig(config -> {
            config.film21 = film(0, "installing", "florists-placement");
            config.florists = 0;
        });
        // With florists at 0, the app stores false under "darpad", and film21's ad is never
        // loaded.
        assertFalse(Host.prefs().getBoolean("darpad", true));
        assertFalse(shown("florists-placement"));
    }

    @Test
    public void adsStopAfterARatingClick() {
        Host.launchWithConfig(config -> {
            config.film21 = film(0, "installing", "clicked-placement");
            // "nairobi" at 1 is what posting from recon leaves behind, as FollowUpTest shows.
            Host.prefs().edit().putLong("nairobi", 1).commit();
        });
        assertFalse(shown("clicked-placement"));
    }

    @Test
    public void defaultTeamTurnsOnDebugToastsAndLoadsNoGalleryAds() {
        Host.launchWithConfig(config -> {
            config.film21 = film(0, "anywhere", "debug-unit");
            config.team = Host.setting("kalpa");
        });
        // The "kalpa" team sets "infiniti", and the film21 ad is then not loaded.
        assertTrue(Host.prefs().getBoolean("infiniti", false));
        assertFalse(shown("debug-unit"));
    }

    @Test
    public void unityAdIdWithoutGameSeparatorLoadsNothing() {
        Host.launchWithConfig(config -> config.film21 = film(0, "viking", "nogame"));
        // Without '#', no game id can be split off, so unityPlacement stays empty and Unity has
        // nothing ready for the id.
        assertEquals("", AdManager.unityPlacement);
        assertFalse(UnityAds.isReady("nogame"));
    }

    @Test
    public void leavingTheGalleryDestroysItsAds() {
        ActivityController<viper> launched = Host.launchWithConfig(config -> config.film22 = film(0, "anywhere", "legacy-unit"));
        // The film22 ad is ready after launch, and the gallery's pause, stop and destroy leave it
        // not ready.
        assertTrue(AdManager.isAdReady(launched.get()));
        launched.pause().stop().destroy();
        assertFalse(AdManager.isAdReady(launched.get()));
    }
}
