/*
 * Loads, shows and counts full-screen ads from AdMob, Facebook or Unity. The network is chosen by
 * comparing the lowercased network string with keys read from preferences. Callers run init and
 * setNetwork first. They then load through loadAd, which shows as soon as the ad is ready, or
 * through loadAdLegacy, which only caches the ad for a later isAdReady and showAd. Both show paths
 * raise daily "organisms" counters, which getShowCount reads. They then either show directly or
 * open interviews, whose RESULT_OK comes back through onActivityResult to showLoadedAd. Network
 * listeners raise the daily "inputs" counters that getClickCount reads.
 */
package com.dalradex.wallpaperhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * Static ad state shared by every caller. Each network has two slots. loadAd fills admobAd,
 * facebookAdPrimary and unityGameId/unityPlacement. loadAdLegacy fills admobAdLegacy, facebookAd
 * and unityAppId/unityPlacementId. rewardedMode picks the slot in showLoadedAd. All counters live
 * in the "bouncing" preferences file.
 */
public class AdManager {
    /**
     * Name from the latest loadAdLegacy. The legacy AdMob and Facebook listeners read it when they
     * fire, so a newer loadAdLegacy moves later credits to the newer name.
     */
    public static String placementName;
    /**
     * Name from the latest loadAd, read when a callback fires rather than captured at load time.
     * The Unity listeners created by loadAdLegacy also credit this field.
     */
    public static String placementId;
    public static String lastPlacement;
    /**
     * Number of load calls since init reset it; isAdReady reports false while it is zero.
     */
    private static int loadCount;

    /**
     * Set only by showAd, from the showing activity's application context, and stays null until
     * then; isAdReady and showLoadedAd toast with it.
     */
    private static Context appContext;
    /**
     * Activity of the latest load. isAdReady and showAd compare its local class name with the
     * caller's, and the rewarded path starts interviews and shows Unity ads from it.
     */
    private static Activity adActivity;
    private static Activity showActivity;
    private static Context toastContext;
    private static SharedPreferences prefs;

    private static String emptyString;
    private static String errorSuffix;
    private static String network;
    private static String admobKey;
    private static String facebookKey;
    private static String unityKey;
    /**
     * Request code used to start interviews; onActivityResult shows only for a result carrying the
     * same code.
     */
    private static int requestCode;
    /**
     * Set to "-" in init. The day keys strip it from java.sql.Date's yyyy-mm-dd text to get
     * yyyymmdd, so each local day gets fresh counters. Before init it is null, and String.replace
     * throws NullPointerException.
     */
    private static String dateSeparator;
    private static AdRequest adRequest;
    private static String requestCodeDefault;

    private static com.google.android.gms.ads.InterstitialAd admobAd;
    public static com.google.android.gms.ads.InterstitialAd admobAdLegacy;
    private static InterstitialAd facebookAd;
    private static InterstitialAd facebookAdPrimary;

    /**
     * showAd sets it false and showAdRewarded sets it true; onActivityResult shows whichever slot
     * the latest of them chose.
     */
    private static boolean rewardedMode;

    public static String unityAppId = "";
    public static String unityPlacementId = "";
    public static String unityGameId = "";
    public static String unityPlacement = "";
    public static String shownPlacement;

    /**
     * Only the argument is lowercased, so a key stored with capitals never matches. A null value
     * throws NullPointerException here.
     */
    public static void setNetwork(String value) {
        network = value.toLowerCase();
    }

    /**
     * Runs once. After the first call facebookKey is at least "" and never null, so later calls
     * keep the first values and do not reset loadCount.
     */
    public static void init(final Activity activity) {
        if (facebookKey == null) {
            prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
            loadCount = 0;
            emptyString = "";
            errorSuffix = prefs.getString("labeling", emptyString);
            requestCodeDefault = prefs.getString("pcmcia", emptyString);
            facebookKey = prefs.getString("installing", emptyString);
            admobKey = prefs.getString("anywhere", emptyString);
            unityKey = prefs.getString("viking", emptyString);
            // Reads "walker", falling back to "pcmcia". Integer.parseInt throws
            // NumberFormatException out of init when the chosen text is not an integer, including
            // "" when both are absent. facebookKey is already set by then, so no later init
            // retries.
            requestCode = Integer.parseInt(prefs.getString("walker", requestCodeDefault));
            dateSeparator = "-";
        }
    }

    /**
     * Returns today's count under "organisms" + yyyymmdd + modelName, which showAd and
     * showAdRewarded raise. It is 0 when nothing was stored for that day and name.
     */
    public static long getShowCount(final Activity activity, String modelName) {
        String dateString = (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString);
        String milestone = "organisms" + dateString + modelName;
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        return prefs.getLong(milestone, 0);
    }

    /**
     * Same day key with the "inputs" prefix, raised by the network listeners. Each event also
     * raises the key named by the "benny" preference whatever the placement, so asking for that
     * name gives the day's combined count.
     */
    public static long getClickCount(final Activity activity, String modelName) {
        String dateString = (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString);
        String milestone = "inputs" + dateString + modelName;
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        return prefs.getLong(milestone, 0);
    }

    // counts calls per key; true every 'spread' calls once 'base' is passed, while the stored count is below 'maxpage'
    public static Boolean shouldShowAd(final Activity activity, String key, Long base, Long spread, Long maxpage) {
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String curse = "curse" + key;
        // The counter is stored before the decision, so calls that return false still advance it.
        // Example with base 2 and spread 3: page 3 gives (3-2-1)%3 = 0 and returns true, pages 4
        // and 5 return false, and page 6 returns true again.
        Long page = prefs.getLong(curse, 0) + 1;
        editor.putLong(curse, page);
        editor.apply();
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        // The cap comes from a separate "identify"+key value, not from the page counter just
        // stored.
        Long count = prefs.getLong("identify" + key, 0);
        Long product = (page - base - 1);
        // && short-circuits, so the modulo runs only once page exceeds base; a spread of 0 at that
        // point throws ArithmeticException.
        return (page > base && product % spread == 0L && count < maxpage);
    }

    /**
     * Loads into the loadAd slot and shows the ad as soon as it loads, Unity's when its placement
     * becomes ready. Every network goes through showAdRewarded, so a nonzero timeoutMs first opens
     * interviews. Failures are only printed, and toasted while "infiniti" is true.
     */
    public static void loadAd(final String adID, final Activity activity, final Long timeoutMs, final String modelName) {
        // Assigned before the try so the catch can read "infiniti" even when the body fails early.
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        try {
            adActivity = activity;
            toastContext = activity;
            placementId = modelName;
            lastPlacement = modelName;

            // Counted before the network branch, so an unmatched network or a malformed Unity id
            // still counts as a load for isAdReady.
            loadCount = loadCount + 1;
            // If setNetwork was never called, network is null and this throws
            // NullPointerException, which the catch at the end prints.
            if (network.equals(admobKey)) {
                admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAd.setAdUnitId(adID);
                adRequest = new AdRequest.Builder().build();
                // The listener reads prefs, placementId and adActivity when it fires, so a later
                // call that reassigns them changes what this ad's callbacks use.
                admobAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // destroyAd nulls admobAd, so an ad that finishes loading after destroyAd
                        // is not shown.
                        if (admobAd != null) {
                            showAdRewarded(adActivity, timeoutMs, modelName);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        System.out.println(error + errorSuffix);
                        if (prefs.getBoolean("infiniti", false)) {
                            Toast.makeText(toastContext, (error + errorSuffix), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Raises two day counters in one edit. Both reads see the stored value,
                        // not the editor's pending one, so if placementId equals the "benny" name,
                        // that single key rises by 1 rather than 2.
                        SharedPreferences.Editor editor = prefs.edit();
                        String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementId;
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        editor.apply();
                        prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
                admobAd.loadAd(adRequest);
            } else if (network.equals(facebookKey)) {
                // Same flow as the AdMob branch, but clicks are counted from onAdClicked instead
                // of from leaving the app.
                facebookAdPrimary = new InterstitialAd(activity, adID);
                facebookAdPrimary.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if (prefs.getBoolean("infiniti", false)) {
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookAdPrimary != null) {
                            showAdRewarded(adActivity, timeoutMs, modelName);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementId;
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        editor.apply();
                        prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                    }
                });
                facebookAdPrimary.loadAd();
            } else if (network.equals(unityKey)) {
                // The Unity id must contain exactly one '#'. "123#video" gives game "123" and
                // placement "video". "123#" splits to one part because trailing empty strings are
                // dropped, and "a#b#c" gives three, so both only toast "notre".
                String[] split = adID.split("#");
                // Cleared first so a malformed id leaves them empty instead of holding an earlier
                // load's values.
                unityGameId = "";
                unityPlacement = "";
                if (split.length == 2) {
                    unityGameId = split[0];
                    unityPlacement = split[1];
                    // When the placement is already ready, nothing is initialized and this call
                    // shows nothing, since the ready callback is the only trigger here.
                    if (!UnityAds.isReady(unityPlacement)) {
                        // The last argument passes the "infiniti" preference as Unity's test-mode
                        // flag.
                        UnityAds.initialize(adActivity, unityGameId, new IUnityAdsListener() {
                                    public void onUnityAdsReady(String placement) {
                                        // Unity reports readiness per placement, so only the
                                        // placement in the field triggers a show, and a later
                                        // loadAd may have replaced that field.
                                        if (placement.equals(unityPlacement)) {
                                            showAdRewarded(adActivity, timeoutMs, modelName);
                                        }
                                    }

                                    public void onUnityAdsStart(String placement) {
                                    }

                                    public void onUnityAdsFinish(String placement, UnityAds.FinishState state) {
                                        // COMPLETED and ERROR both raise the click counters;
                                        // SKIPPED raises nothing.
                                        if (state == UnityAds.FinishState.COMPLETED) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementId;
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            editor.apply();
                                            prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                                        } else if (state == UnityAds.FinishState.SKIPPED) {
                                        } else if (state == UnityAds.FinishState.ERROR) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementId;
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            editor.apply();
                                            prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                                        }
                                    }

                                    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                                        System.out.println(message);
                                        if (prefs.getBoolean("infiniti", false)) {
                                            Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                prefs.getBoolean("infiniti", false));
                    }
                } else if (prefs.getBoolean("infiniti", false)) {
                    Toast.makeText(toastContext, prefs.getString("notre", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Caches an ad in the second slot without showing it, because its load callbacks are empty;
     * isAdReady and showAd act on it later. Errors also go to Log under "genealogy" with
     * errorSuffix appended.
     */
    public static void loadAdLegacy(final String adID, final Activity activity, final String modelName) {
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        try {
            adActivity = activity;
            toastContext = activity;

            placementName = modelName;
            lastPlacement = modelName;
            loadCount = loadCount + 1;
            if (network.equals(admobKey)) {
                admobAdLegacy = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAdLegacy.setAdUnitId(adID);
                adRequest = new AdRequest.Builder().build();
                admobAdLegacy.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        Log.e("genealogy", error + errorSuffix);
                        if (prefs.getBoolean("infiniti", false)) {
                            Toast.makeText(toastContext, (error + errorSuffix), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor editor = prefs.edit();
                        String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementName;
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        editor.apply();
                        prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
                admobAdLegacy.loadAd(adRequest);
            } else if (network.equals(facebookKey)) {
                facebookAd = new InterstitialAd(activity, adID);
                facebookAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("genealogy", adError.getErrorMessage() + errorSuffix);
                        if (prefs.getBoolean("infiniti", false)) {
                            Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementName;
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                        editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                        editor.apply();
                        prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                    }
                });
                facebookAd.loadAd();
            } else if (network.equals(unityKey)) {
                // Same "game#placement" rule as loadAd, filling unityAppId and unityPlacementId,
                // the fields that isAdReady and the non-rewarded show read.
                String[] split = adID.split("#");
                unityAppId = "";
                unityPlacementId = "";
                if (split.length == 2) {
                    unityAppId = split[0];
                    unityPlacementId = split[1];
                    if (!UnityAds.isReady(unityPlacementId)) {
                        UnityAds.initialize(adActivity, unityAppId, new IUnityAdsListener() {
                                    // Readiness triggers nothing here; a later showAd calls
                                    // UnityAds.show with unityPlacementId.
                                    public void onUnityAdsReady(String placement) {
                                    }

                                    public void onUnityAdsStart(String placement) {
                                    }

                                    public void onUnityAdsFinish(String placement, UnityAds.FinishState state) {
                                        if (state == UnityAds.FinishState.COMPLETED) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // These Unity counters credit placementId, the name
                                            // from loadAd, not the placementName set by this
                                            // method.
                                            String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementId;
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            editor.apply();
                                            prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                                        } else if (state == UnityAds.FinishState.SKIPPED) {
                                        } else if (state == UnityAds.FinishState.ERROR) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            String milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + placementId;
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            milestone = "inputs" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
                                            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
                                            editor.apply();
                                            prefs = adActivity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
                                        }
                                    }

                                    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                                        System.out.println(message);
                                        if (prefs.getBoolean("infiniti", false)) {
                                            Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                prefs.getBoolean("infiniti", false));
                    }
                }
            } else if (prefs.getBoolean("infiniti", false)) {
                // Unlike loadAd, this else pairs with the network chain: an unknown network toasts
                // "notre", while a malformed Unity id is skipped without a message.
                Toast.makeText(toastContext, toastContext.getSharedPreferences("bouncing", Context.MODE_PRIVATE).getString("notre", emptyString), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e("genealogy", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reports whether the loadAdLegacy slot can be shown in activity. It needs an earlier load
     * from an activity with the same local class name and at least one load since init. AdMob and
     * Facebook ask the cached ad; Unity asks about unityPlacementId. The loadAd slot is never
     * consulted.
     */
    public static boolean isAdReady(Activity activity) {
        if (adActivity == null) {
            return false;
        } else if (activity == null) {
            return false;
        }
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);

        // Compared by local class name, so another instance of the same activity class matches,
        // while a different class returns false.
        final String localClassNameOrig = adActivity.getLocalClassName();
        final String localClassNameFin = activity.getLocalClassName();
        if (!localClassNameOrig.equals(localClassNameFin)) {
            return false;
        }
        try {
            if (loadCount == 0) {
                return false;
            } else if (network.equals(admobKey)) {
                if (admobAdLegacy == null) {
                    return false;
                }
                return admobAdLegacy.isLoaded();
            } else if (network.equals(facebookKey)) {
                if (facebookAd == null) {
                    return false;
                }
                return facebookAd.isAdLoaded();
            } else if (network.equals(unityKey)) {
                // As a side effect this clears the loadAd Unity fields, so a rewarded show after
                // this call passes an empty placement to UnityAds.show.
                unityGameId = "";
                unityPlacement = "";
                return UnityAds.isReady(unityPlacementId);
            } else {
                if (prefs.getBoolean("infiniti", false)) {
                    Toast.makeText(appContext, prefs.getString("notre", emptyString), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("genealogy", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Shows the loadAdLegacy slot, either at once or after interviews. adActivity must be set by
     * an earlier load; if it is null, the exception is logged by the catch. On a class-name
     * mismatch the "hridayanand" text is toasted and nothing is counted.
     */
    public static void showAd(final Activity activity, long timeoutMs, final String modelName) {
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        rewardedMode = false;
        try {
            showActivity = activity;
            // First assignment of appContext, which the later toasts here, in isAdReady and in
            // showLoadedAd use.
            appContext = showActivity.getApplicationContext();
            final String localClassNameOrig = adActivity.getLocalClassName();
            final String localClassNameFin = showActivity.getLocalClassName();
            if (!localClassNameOrig.equals(localClassNameFin)) {
                if (prefs.getBoolean("infiniti", false)) {
                    Toast.makeText(appContext, prefs.getString("hridayanand", emptyString), Toast.LENGTH_LONG).show();
                }
                return;
            }
            shownPlacement = modelName;
            // The show counters rise before any ad appears, so a cancelled interviews screen or an
            // empty slot still counts as a show. A modelName equal to the "benny" name rises by 1,
            // not 2.
            SharedPreferences.Editor editor = prefs.edit();
            String milestone = "organisms" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + modelName;
            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
            milestone = "organisms" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
            editor.apply();
            prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
            // A nonzero timeoutMs opens interviews first. The ad appears only when that activity
            // returns RESULT_OK through onActivityResult. Zero shows it at once.
            if (timeoutMs != 0) {
                Intent intent = new Intent(appContext, interviews.class);
                // interviews gets the wait in "inverter" and the stored "montgomery" text. It is
                // started from the showing activity, whose onActivityResult receives the result
                // and has to pass it on.
                intent.putExtra("inverter", timeoutMs);
                intent.putExtra("montgomery", prefs.getString("montgomery", emptyString));
                showActivity.startActivityForResult(intent, requestCode);
            } else {
                showLoadedAd();
            }
        } catch (Exception e) {
            Log.e("genealogy", e.getMessage() + errorSuffix);
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the loadAd slot and is called from loadAd's ready callbacks with that load's timeout
     * and name. Unlike showAd, it skips the activity check and starts interviews from adActivity
     * with toastContext. Its catch only toasts.
     */
    public static void showAdRewarded(final Activity activity, final long timeoutMs, final String modelName) {
        prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        rewardedMode = true;
        try {
            shownPlacement = modelName;
            SharedPreferences.Editor editor = prefs.edit();
            String milestone = "organisms" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + modelName;
            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
            milestone = "organisms" + (new Date(System.currentTimeMillis())).toString().replace(dateSeparator, emptyString) + prefs.getString("benny", emptyString);
            editor.putLong(milestone, prefs.getLong(milestone, 0) + 1);
            editor.apply();
            prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
            if (timeoutMs != 0) {
                // While interviews is open, "outright" holds the "ekaaksha" text; showLoadedAd
                // replaces it with the "clinically" text just before showing.
                prefs.edit().putString("outright", prefs.getString("ekaaksha", emptyString)).apply();
                Intent intent = new Intent(toastContext, interviews.class);
                intent.putExtra("inverter", timeoutMs);
                intent.putExtra("montgomery", prefs.getString("montgomery", emptyString));
                adActivity.startActivityForResult(intent, requestCode);
            } else {
                showLoadedAd();
            }
        } catch (Exception e) {
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Releases only the current network's ads. AdMob references are just nulled. Facebook ads get
     * destroy() but their fields stay set. Unity needs nothing. A null network does nothing.
     */
    public static void destroyAd(Activity activity) {
        try {
            if (network != null) {
                if (network.equals(admobKey)) {
                    if (admobAdLegacy != null) {
                        admobAdLegacy = null;
                    }
                    if (admobAd != null) {
                        admobAd = null;
                    }
                } else if (network.equals(facebookKey)) {
                    if (facebookAd != null) {
                        facebookAd.destroy();
                    }
                    if (facebookAdPrimary != null) {
                        facebookAdPrimary.destroy();
                    }
                } else if (network.equals(unityKey)) {
                } else {
                    if (prefs.getBoolean("infiniti", false)) {
                        Toast.makeText(activity, prefs.getString("notre", emptyString), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("genealogy", e.getMessage());
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives interviews' result from an activity's onActivityResult. Only a matching requestCode
     * with RESULT_OK shows the ad; any other result drops it, and the show counters stay raised.
     */
    static void onActivityResult(int request, int result, Intent data) {
        if (request == requestCode && result == Activity.RESULT_OK) {
            showLoadedAd();
        }
    }

    /**
     * Shows the slot that rewardedMode selects for the current network, using prefs from an
     * earlier call. AdMob and Facebook are skipped without a message when the slot is null. Unity
     * is asked to show without a readiness check.
     */
    static void showLoadedAd() {
        try {
            // "outright" is written only when a show is attempted, just before the SDK's show
            // call.
            String outrightValue = prefs.getString("clinically", emptyString);
            if (network.equals(admobKey)) {
                if (rewardedMode) {
                    if (admobAd != null) {
                        prefs.edit().putString("outright", outrightValue).apply();
                        admobAd.show();
                    }
                } else {
                    if (admobAdLegacy != null) {
                        prefs.edit().putString("outright", outrightValue).apply();
                        admobAdLegacy.show();
                    }
                }
            } else if (network.equals(facebookKey)) {
                if (rewardedMode) {
                    if (facebookAdPrimary != null) {
                        prefs.edit().putString("outright", outrightValue).apply();
                        facebookAdPrimary.show();
                    }
                } else {
                    if (facebookAd != null) {
                        prefs.edit().putString("outright", outrightValue).apply();
                        facebookAd.show();
                    }
                }
            } else if (network.equals(unityKey)) {
                if (rewardedMode) {
                    prefs.edit().putString("outright", outrightValue).apply();
                    UnityAds.show(adActivity, unityPlacement);
                } else {
                    prefs.edit().putString("outright", outrightValue).apply();
                    UnityAds.show(adActivity, unityPlacementId);
                }
            } else {
                if (prefs.getBoolean("infiniti", false)) {
                    Toast.makeText(appContext, prefs.getString("notre", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("genealogy", e.getMessage());
            if (prefs.getBoolean("infiniti", false)) {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
