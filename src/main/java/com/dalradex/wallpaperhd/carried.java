/*
 * Shows eight entries, each with a title, a shared subtitle and an image whose click opens a
 * per-entry id through openListing. All texts and ids come from the "bouncing" preferences. On
 * create it writes its marker under "outright", which recon.onResume compares once this screen
 * closes. It then parses the ad settings from the "through" JSON with Gson, and it sets the
 * network and loads an ad through AdManager only if the counters and flags allow it. The share
 * menu item sends webPrefix followed by this app's package name.
 */
package com.dalradex.wallpaperhd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

/**
 * Lists eight entries whose labels and link ids all come from the "bouncing" preferences. Tapping
 * an entry's image opens it through openListing.
 */
public class carried extends Activity {
    /**
     * Joined with an entry id in openListing to form the deep-link URI that is matched against
     * installed activities.
     */
    String deepLinkPrefix;
    String emptyString;
    String browserPrefix;
    /**
     * Fallback URL prefix in openListing, and also the start of the shared text.
     */
    String webPrefix;
    String anayValue;
    String outrightValue;
    /**
     * Placement key for the AdManager show and click counts and for the ad load.
     */
    String reachedValue;
    String mimeType;
    String wroughtValue;
    /**
     * Only a resolver whose package equals this value may take the deep link in openListing.
     */
    String targetPackage;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Closes the screen, as the smoothly button does.
     */
    public void exits(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.manonith);

    	final Button myButton = findViewById(R.id.smoothly);
    	myButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {finish();}
	    });

    	// Every read below defaults to "", so a missing key gives empty text or an empty link
    	// prefix, never null.
    	prefs = this.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        emptyString = "";
        deepLinkPrefix = prefs.getString("constr", emptyString);
        webPrefix = prefs.getString("roommates", emptyString);
        browserPrefix = prefs.getString("fossils", emptyString);
        anayValue = prefs.getString("anay", emptyString);
        targetPackage = prefs.getString("vineyard", emptyString);
        mimeType = prefs.getString("resale", emptyString);
        wroughtValue = prefs.getString("wrought", emptyString);
        outrightValue = prefs.getString("symptoms", emptyString);
        reachedValue = prefs.getString("reached", emptyString);
    	// The "symptoms" value becomes the "outright" marker, so recon.onResume can tell that this
    	// screen was the one shown.
    	this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).edit()
                .putString("outright", outrightValue).apply();
        // Each of the eight blocks sets a title from its own key and a second TextView that is
        // always "interpro". Each image click reads its id key (garry, provost, enclosure and so
        // on) at click time, so a value stored after onCreate is still used.
        TextView rect = findViewById(R.id.page);
        rect.setText(prefs.getString("themes", emptyString));
        rect = findViewById(R.id.safe);
        rect.setText(prefs.getString("roundup", emptyString));
        ImageView img = findViewById(R.id.dhanraj);
        rect = findViewById(R.id.cooker);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("garry", emptyString));
            }
        });
        rect = findViewById(R.id.impaired);
        rect.setText(prefs.getString("lifestyles", emptyString));
        img = findViewById(R.id.linksys);
        rect = findViewById(R.id.followup);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("provost", emptyString));
            }
        });
        rect = findViewById(R.id.avkash);
        rect.setText(prefs.getString("layout", emptyString));
        img = findViewById(R.id.balbir);
        rect = findViewById(R.id.decided);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("enclosure", emptyString));
            }
        });
        rect = findViewById(R.id.workshops);
        rect.setText(prefs.getString("adopt", emptyString));
        img = findViewById(R.id.handouts);
        rect = findViewById(R.id.strong);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("tennessee", emptyString));
            }
        });
        rect = findViewById(R.id.passion);
        rect.setText(prefs.getString("accessed", emptyString));
        img = findViewById(R.id.puerto);
        rect = findViewById(R.id.kidding);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("lakshmigopal", emptyString));
            }
        });
        rect = findViewById(R.id.merriam);
        rect.setText(prefs.getString("doll", emptyString));
        img = findViewById(R.id.dozens);
        rect = findViewById(R.id.spherical);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("slower", emptyString));
            }
        });
        rect = findViewById(R.id.cookware);
        rect.setText(prefs.getString("dinner", emptyString));
        img = findViewById(R.id.muhammad);
        rect = findViewById(R.id.reflection);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("hustle", emptyString));
            }
        });
        rect = findViewById(R.id.bottles);
        rect.setText(prefs.getString("livesex", emptyString));
        img = findViewById(R.id.rsvp);
        rect = findViewById(R.id.dandak);
        rect.setText(prefs.getString("interpro", emptyString));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListing(carried.this, prefs.getString("pack", emptyString));
            }
        });
        RelativeLayout mainLL = findViewById(R.id.mainLL);
        mainLL.setBackgroundColor(Color.rgb(0, 0, 0));

        // The ad settings are JSON stored under "through". A missing film41 is replaced by ""
        // before ConfigEntry reads it.
        Gson gson = new Gson();
        String objAd = prefs.getString("through", emptyString);
        stuff adConfig = gson.fromJson(objAd, stuff.class);
        if (adConfig.film41 == null) {
            adConfig.film41 = emptyString;
        }

        AdManager.init(this);
        // ConfigEntry is built from the film41 string; its fields first to eighth feed the checks
        // below and the load call.
        ConfigEntry adInfo = new ConfigEntry(adConfig.film41);
        // Later checks only run while the earlier ones still pass
        boolean doload = true;
        // Stops loading once the show count has reached the limit: with first = 3 and 3 shows
        // recorded for reachedValue, no ad is loaded.
        if (AdManager.getShowCount(this, reachedValue) >= adInfo.first) {
            doload = false;
        }
        if (doload && AdManager.getClickCount(this, reachedValue) >= adInfo.second) {
            doload = false;
        }
        // "nairobi" is raised by recon each time its rating listing is opened; any value of 1 or
        // more blocks ads here.
        if (prefs.getLong("nairobi", 0) >= 1) {
            doload = false;
        }
        // "darpad" must be stored as true; a missing key reads as false and blocks the ad.
        if (!prefs.getBoolean("darpad", false)) {
            doload = false;
        }
        // This check is reached only if every earlier check passed, so shouldShowAd is never called once
        // loading is already off.
        if (doload && !AdManager.shouldShowAd(this, reachedValue, adInfo.third, adInfo.fifth, adInfo.fourth)) {
            doload = false;
        }
        if (!doload) {
            return;
        }
        // Reached only when every check passed; the seventh entry picks the network, then eighth,
        // sixth and the placement key go to loadAd.
        AdManager.setNetwork(adInfo.seventh);
        AdManager.loadAd(adInfo.eighth, this, adInfo.sixth, reachedValue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alibris, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.action_share:
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The shared text is webPrefix followed by this package name; the intent type comes
            // from the "resale" preference.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, webPrefix + getPackageName());
            sharingIntent.setType(mimeType);
            startActivity(sharingIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    /**
     * Builds a VIEW intent for deepLinkPrefix + pkg and asks PackageManager which activities
     * resolve it. The first resolver whose package equals targetPackage is started with an
     * explicit component. For example, if a browser and targetPackage both resolve it, only
     * targetPackage's activity is launched.
     */
    public void openListing(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(deepLinkPrefix + pkg));
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        boolean haveApp = false;
        for (ResolveInfo info : infos) {
            if(!info.activityInfo.applicationInfo.packageName
                    .equals(targetPackage)) {
                continue;
        	}
            ActivityInfo activity = info.activityInfo;
            ComponentName name = new ComponentName(
                    activity.applicationInfo.packageName, activity.name);
            // NEW_TASK lets startActivity work from any Context, and CLEAR_TOP with
            // RESET_TASK_IF_NEEDED brings up the target's existing task instead of stacking
            // another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(name);
            context.startActivity(intent);
            haveApp = true;
            // Stops after the first match, so at most one activity is started.
            break;
        }
        // With no resolver from targetPackage, including an empty list, the same id is opened
        // under webPrefix instead.
        if(!haveApp) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(webPrefix + pkg)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Every activity result is handed to AdManager.onActivityResult.
        AdManager.onActivityResult(requestCode, resultCode, result);
    }

}
