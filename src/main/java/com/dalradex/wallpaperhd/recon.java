/*
 * Runs an exit screen with three buttons: posting (MainButtonListener), seeds (ProceedListener)
 * and dramas (closes the screen). onCreate reads many "bouncing" values and counters, decides
 * whether to load an ad for the aperture placement, and decides whether to show a rating prompt
 * with the star bar, possibly leaving only the centred posting button. It then preloads a second
 * ad for the calvin placement. Screens started from here write a marker under "outright", and on
 * each later resume onResume reads that marker to either stay and reload the calvin ad or finish.
 * AdManager holds the ad state, and this class only gates its calls.
 */
package com.dalradex.wallpaperhd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.List;

public class recon extends Activity {
	String apertureValue;
	String calvinValue;
	String ekaakshaValue;
	String clinicallyValue;
	String canadaValue;
	/**
	 * Local copy of "nairobi", the number of times the rating listing was opened;
	 * MainButtonListener raises both together.
	 */
	long clickCount;
	/**
	 * Local copy of "faire"; it rises each time the centred prompt layout is shown, and the prompt
	 * needs it below 5.
	 */
	long freeCount;
	/**
	 * Extra intent flags, parsed from "practiced", that are added to the browser intent in
	 * MainButtonListener.
	 */
	int intentFlags;
	long quanCount;
	long whiskyCount;
	long kutraalanCount;
	long knockCount;
	long camdenCount;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String bennyValue;
	String australianValue;
	String zeldaValue;
	String lansingValue;
	String additionValue;
	String coatingValue;
	String hygieneValue;
	String autonomyValue;
	String deepLinkPrefix;
	String webPrefix;
	String browserPrefix;
	String targetPackage;
	String anayValue;
	/**
	 * Baseline "outright" marker, written on create, on destroy and on every later resume.
	 */
	String defaultOutright;
	String brandingValue;
	String labelingValue;
	String lakesideValue;
	String practicedDefault;
	private InterstitialAd interstitialAd;
	Button postingButton;
	/**
	 * Reset to 0 on create so the first onResume, which is part of startup, is skipped; only
	 * returns from another screen run the checks.
	 */
	long resumeCount;
	String emptyString;
	stuff config;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resumeCount = 0;
		config = new stuff();
		prefs = this.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
		defaultOutright = prefs.getString("lesbian", "");
		apertureValue = prefs.getString("aperture", "");
		calvinValue = prefs.getString("calvin", "");
		ekaakshaValue = prefs.getString("ekaaksha", "");
		clinicallyValue = prefs.getString("clinically", "");
		canadaValue = prefs.getString("canada", "");
		bennyValue = prefs.getString("benny", "");
		australianValue = prefs.getString("australian", "");
		brandingValue = prefs.getString("response", "");
		targetPackage = prefs.getString("vineyard", "");
		emptyString = "";
		labelingValue = prefs.getString("labeling", "");
		zeldaValue = prefs.getString("zelda", "");
		lakesideValue = prefs.getString("lakeside", "");
		lansingValue = prefs.getString("lansing", "");
		additionValue = prefs.getString("addition", "");
		coatingValue = prefs.getString("coating", "");
		hygieneValue = prefs.getString("hygiene", "");
		deepLinkPrefix = prefs.getString("constr", "");
		webPrefix = prefs.getString("roommates", "");
		browserPrefix = prefs.getString("fossils", "");
		anayValue = prefs.getString("anay", "");
		practicedDefault = prefs.getString("published", "");
		autonomyValue = prefs.getString("autonomy", "");
		// The "practiced" string, or "published" when it is absent, must be a decimal integer;
		// otherwise Integer.parseInt throws NumberFormatException and onCreate fails.
		intentFlags = Integer.parseInt(prefs.getString("practiced", practicedDefault));
		// Sets the baseline marker so a later onResume can recognise a return with nothing
		// launched in between.
		this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).edit()
			.putString("outright", defaultOutright).apply();

		Gson gson = new Gson();
		String objAd = prefs.getString("through", emptyString);
		stuff adConfig = gson.fromJson(objAd, stuff.class);
		
		camdenCount = prefs.getLong("camden", 0);
		knockCount = prefs.getLong("knock", 0);
		whiskyCount = prefs.getLong("whisky", 0);
		kutraalanCount = prefs.getLong("kutraalan", 0);
		quanCount = prefs.getLong("quan", 0);
		clickCount = prefs.getLong("nairobi", 0);
		freeCount = prefs.getLong("faire", 0);
		
		setContentView(R.layout.sole);
		postingButton = findViewById(R.id.posting);
		postingButton.setText(prefs.getString("frames", ""));
		final Button mainButton = findViewById(R.id.seeds);
		mainButton.setText(prefs.getString("karma", ""));
		postingButton.setOnClickListener(new MainButtonListener(this));
		mainButton.setOnClickListener(new ProceedListener(this));
		final Button exitButton = findViewById(R.id.dramas);
		RatingBar starBar = findViewById(R.id.pyaremohan);
		// Hidden by default; made visible only when the rating-prompt conditions below hold.
		starBar.setVisibility(View.GONE);
		exitButton.setOnClickListener(new ExitListener(this));

		if (adConfig.film31 == null) {
			adConfig.film31 = emptyString;
		}
		AdManager.init(this);
		ConfigEntry adInfo = new ConfigEntry(adConfig.film31);
		// Later checks only run while the earlier ones still pass
		boolean doload = true;
		if (AdManager.getShowCount(this, apertureValue) >= adInfo.first) {
			doload = false;
		}
		if (doload && AdManager.getClickCount(this, apertureValue) >= adInfo.second) {
			doload = false;
		}
		if (prefs.getLong("nairobi", 0) >= 1) {
			doload = false;
		}
		if (!prefs.getBoolean("darpad", false)) {
			doload = false;
		}
		if (doload && !AdManager.shouldShowAd(this, apertureValue, adInfo.third, adInfo.fifth, adInfo.fourth)) {
			doload = false;
		}
		boolean rateProgress = false;
		// The prompt shows only when nothing was shown for the benny placement, no aperture ad is
		// loading, the listing was never opened and fewer than five centred prompts were shown.
		// For example, freeCount 4 still shows it, but 5 does not.
		if (AdManager.getShowCount(this, bennyValue) == 0
				&& !doload
				&& clickCount < 1
				&& freeCount < 5) {
			rateProgress = true;
			((TextView) findViewById(R.id.parkinson))
					.setText(prefs.getString("coolest", emptyString));
			starBar.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.parkinson))
					.setText(prefs.getString("devaraj", ""));
		}
		((TextView) findViewById(R.id.miniature))
				.setText(prefs.getString("eventually", ""));
		((TextView) findViewById(R.id.giving))
				.setText(prefs.getString("balan", ""));

		if (rateProgress) {
			gson = new Gson();
			objAd = prefs.getString("through", emptyString);
			adConfig = gson.fromJson(objAd, stuff.class);
			if (adConfig.film32 == null) {
				adConfig.film32 = emptyString;
			}
			new ConfigEntry(adConfig.film32);
			// Only the posting button stays, centred, when the click target and code match or after enough activity
			rateProgress = ((!prefs.getBoolean("darpad", false)
					|| AdManager.getShowCount(this, bennyValue) == 0)
					&& camdenCount + knockCount > adConfig.neal
					&& adConfig.freaks.equals(autonomyValue))
					|| (whiskyCount + kutraalanCount > 15 && camdenCount + knockCount > 1);
			// Example: darpad false, camden 2 + knock 1 = 3 > neal 2 and freaks equal to
			// autonomyValue gives true; whisky 10 + kutraalan 6 = 16 > 15 with camden + knock = 2
			// > 1 also gives true on its own.
			if (rateProgress) {
				mainButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams)
						postingButton.getLayoutParams();
				// Passing 0 to addRule clears ALIGN_PARENT_RIGHT, so the centre rule alone places
				// the button.
				relParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				relParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				postingButton.setLayoutParams(relParam);
				editor = prefs.edit();
				// Both the stored "faire" and freeCount rise by one, so after five such displays
				// the prompt condition fails.
				editor.putLong("faire", prefs.getLong("faire", 0) + 1);
				editor.apply();
				prefs = this.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
				freeCount++;
			}
		}
		// The aperture ad loads only after the prompt decision, because that decision reads
		// doload.
		if (doload) {
			AdManager.setNetwork(adInfo.seventh);
			AdManager.loadAd(adInfo.eighth, this, adInfo.sixth, apertureValue);
		}
		// Covers the path where the prompt block did not re-parse adConfig, so film32 may still be
		// null here.
		if (adConfig.film32 == null) {
			adConfig.film32 = emptyString;
		}
		adInfo = new ConfigEntry(adConfig.film32);
		// The second ad pass uses calvinValue and film32, with the same checks except shouldShowAd.
		doload = true;
		if (AdManager.getShowCount(this, calvinValue) >= adInfo.first) {
			doload = false;
		}
		if (doload && AdManager.getClickCount(this, calvinValue) >= adInfo.second) {
			doload = false;
		}
		if (prefs.getLong("nairobi", 0) >= 1) {
			doload = false;
		}
		if (!prefs.getBoolean("darpad", false)) {
			doload = false;
		}
		if (doload) {
			AdManager.setNetwork(adInfo.seventh);
			// The calvin ad loads through loadAdLegacy, which takes no sixth value.
			AdManager.loadAdLegacy(adInfo.eighth, this, calvinValue);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaves the baseline marker behind so no stale marker remains after this screen is gone.
		this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).edit()
			.putString("outright", defaultOutright).apply();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCount++;
		// On later resumes, "outright" tells which screen came back. The ekaaksha value or the
		// baseline keeps this screen. The clinically value keeps it only when AdManager.shownPlacement equals
		// apertureValue. Anything else finishes it.
		if (resumeCount > 1) {
			boolean doload = false;
			if (resumeCount > 1) {
				if (this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).getString("outright", "")
						.equals(ekaakshaValue)) {
					doload = true;
				} else if (this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).getString("outright", "")
						.equals(clinicallyValue)) {
					if (!AdManager.shownPlacement.equals(apertureValue)) {
						AdManager.shownPlacement.equals(calvinValue);
					} else {
						doload = true;
					}
				} else {
					if (this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).getString("outright", "")
							.equals(defaultOutright)) {
						doload = true;
					}
				}
			}
			if (doload) {
				Gson gson = new Gson();
				String objAd = prefs.getString("through", emptyString);
				stuff config = gson.fromJson(objAd, stuff.class);
				if (config.film32 == null) {
					config.film32 = emptyString;
				}
				ConfigEntry adInfo = new ConfigEntry(config.film32);
				boolean showAd = true;
				if (AdManager.getShowCount(this, calvinValue) >= adInfo.first) {
					showAd = false;
				}
				if (showAd && AdManager.getClickCount(this, calvinValue) >= adInfo.second) {
					showAd = false;
				}
				if (prefs.getLong("nairobi", 0) >= 1) {
					showAd = false;
				}
				if (!prefs.getBoolean("darpad", false)) {
					showAd = false;
				}
				if (showAd) {
					// When isAdReady is true, the ad runs only if AdManager.placementName differs from
					// calvinValue.
					if (AdManager.isAdReady(this)) {
						if (!AdManager.placementName.equals(calvinValue)) {
							AdManager.destroyAd(this);
							AdManager.setNetwork(adInfo.seventh);
							AdManager.loadAdLegacy(adInfo.eighth, this, calvinValue);
						}
					} else {
						AdManager.setNetwork(adInfo.seventh);
						AdManager.loadAdLegacy(adInfo.eighth, this, calvinValue);
					}
				}
			}
			// In both cases the marker goes back to the baseline, so the next return is judged
			// afresh; when no accepted marker matched, the screen also finishes.
			if (!doload) {
				this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).edit()
					.putString("outright", defaultOutright).apply();
				finish();
			} else {
				this.getSharedPreferences("bouncing", Context.MODE_PRIVATE).edit()
					.putString("outright", defaultOutright).apply();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		AdManager.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Handles the posting button, either opening this app's own listing for the rating prompt or
	 * routing the user elsewhere. gratuite is parsed once, when the listener is built in onCreate,
	 * so prefs must already be set at that point. Later changes to "through" are not seen by this
	 * listener.
	 */
	class MainButtonListener implements View.OnClickListener {
		final recon activity;
		stuff gratuite = new Gson().fromJson(prefs.getString("through", ""), stuff.class);
		MainButtonListener(recon activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			// Same rating test as onCreate minus the doload part. Opening the listing raises
			// "nairobi" and clickCount together, so this branch is not taken again and ads gated
			// on "nairobi" stop.
			if (AdManager.getShowCount(activity, bennyValue) == 0
					&& activity.clickCount < 1
					&& activity.freeCount < 5) {
				try {
					openListing(activity, activity.getPackageName());
					editor = activity.prefs.edit();
					editor.putLong("nairobi", 1 + activity.prefs.getLong("nairobi", 0));
					editor.apply();
					prefs = activity.getSharedPreferences("bouncing", Context.MODE_PRIVATE);
					activity.clickCount++;
				} catch (ActivityNotFoundException e) {
					activity.finish();
				}					
			} else {
				// Goes to the browser when the lower-cased manavendra equals brandingValue, or
				// equals australianValue while camden + knock is even (for example 2 + 2 = 4).
				// Otherwise it opens carried.
				if (((activity.camdenCount + activity.knockCount) % 2 == 0
						&& gratuite.manavendra.toLowerCase().equals(australianValue))
						|| gratuite.manavendra.toLowerCase().equals(brandingValue)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
							browserPrefix + activity.prefs.getString("devakantha", "")
					));
					intent.addFlags(intentFlags);
					try {
						// canadaValue is stored before the launch, so on return onResume keeps
						// this screen only if that value matches one of its accepted markers.
						recon.this.getSharedPreferences("bouncing", Context.MODE_PRIVATE)
							.edit()
							.putString("outright", canadaValue)
							.apply();
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						activity.finish();
					}					
				} else {
					// carried writes its own "outright" marker when it starts, which onResume
					// reads on return.
					activity.startActivity(new Intent(activity, carried.class));
				}
			}
		}
	}

	/**
	 * Handles the proceed button. It runs the calvinValue checks, including shouldShowAd, and closes the
	 * screen unless isAdReady allows the showAd call.
	 */
	class ProceedListener implements View.OnClickListener {
		final recon activity;
		ProceedListener(recon activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			boolean doload = true;
			Gson gson = new Gson();
			String objAd = prefs.getString("through", emptyString);
			stuff config = gson.fromJson(objAd, stuff.class);
			if (config.film32 == null) {
				config.film32 = emptyString;
			}
			ConfigEntry adInfo = new ConfigEntry(config.film32);
			if (AdManager.getShowCount(activity, calvinValue) >= adInfo.first) {
				doload = false;
			}
			if (doload && AdManager.getClickCount(activity, calvinValue) >= adInfo.second) {
				doload = false;
			}
			if (prefs.getLong("nairobi", 0) >= 1) {
				doload = false;
			}
			if (!prefs.getBoolean("darpad", false)) {
				doload = false;
			}
			if (doload && !AdManager.shouldShowAd(activity, calvinValue, adInfo.third, adInfo.fifth, adInfo.fourth)) {
				doload = false;
			}
			if (doload) {
				// With no ad ready, the proceed button behaves like the exit button.
				if (AdManager.isAdReady(activity)) {
					AdManager.showAd(activity, adInfo.sixth, calvinValue);
				} else {
					activity.finish();
				}
			} else {
				activity.finish();
			}
		}
	}

	class ExitListener implements View.OnClickListener {
		final recon activity;
		ExitListener(recon activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * Same lookup as carried.openListing: the deep link only through targetPackage, otherwise the
	 * webPrefix URL.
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
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setComponent(name);
			// Any exception from startActivity goes to the caller; MainButtonListener catches
			// ActivityNotFoundException around its call.
			context.startActivity(intent);
			haveApp = true;
			break;
		}
		if(!haveApp) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(webPrefix + pkg)));
		}
	}

}
