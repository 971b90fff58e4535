/*
 * Shows a gallery of bundled images with a full-size preview and lets the user set the selected
 * one as wallpaper, save it to Downloads or share it, while deciding when AdManager may load or
 * show ads. onCreate decodes a raw settings resource into the "bouncing" SharedPreferences, copies
 * those keys into fields, resets per-launch counters and builds the gallery. It then compares the
 * locally stored config (JSON under "through", version under "usher") with the "organizers"
 * version in Firebase Realtime Database, and may upload, download or reuse the config before
 * applyConfig runs. applyConfig, maybeShowAdForPreview, the adapter's getView and onResume each
 * read the stored config into a stuff object and gate AdManager calls on counters and flags in
 * prefs. Set and save update counters and open recon.
 */
package com.dalradex.wallpaperhd;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as the gallery's selection listener and as the click handler for the set, save and share
 * buttons. The settings fields below hold strings copied from prefs in onCreate, and they are only
 * meaningful after that copy has run.
 */
public class viper extends Activity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private ImageView previewView;
    private Gallery gallery;

    private ArrayList<Integer> drawableIds;
    private ArrayList<Integer> rawIds;
    private Bitmap previewBitmap;
    /**
     * Set just before the storage permission request so that onRequestPermissionsResult knows what
     * to do once access is granted: 1 saves and 2 shares. Any other value does nothing there.
     */
    int pendingAction; // 1 == save, 2 == share

    /**
     * Chosen in saveImageToDownloads from R.array.sudden. recordWallpaperSavedAndOpen reads it to
     * build "balan", so it is only meaningful after a save.
     */
    String resourceName;

    String resourceType;
    String pathPartA;
    String pathPartB;
    String pathPartC;
    String mediaDisplayKey;
    String pathPartD;
    boolean loadingDisabled;
    String fileBaseName;
    String cacheDirName;
    String fileSeparator;
    String chooserTitle;
    String dateAddedKey;
    String emptyString;
    /**
     * Parsed from the "garlic" pref and used as the baseline config version. A saved version at or
     * above it lets applyConfig run without a remote check.
     */
    long defaultOrganizers;
    long resumeCount;
    long previewAdCount;
    /**
     * Picked once per onCreate in the range 1..slotCount. applyConfig clears "darpad" when this
     * exceeds the config's florists. For example, with slotCount 100 and florists 30, the values
     * 31 to 100 (70 of the 100) turn ads off for that launch.
     */
    long randomSlot;

    /**
     * Read from the same "garlic" pref as defaultOrganizers. It bounds every Random draw here and
     * is also passed as the compression quality in shareImage.
     */
    int slotCount;

    String dataKeySuffix;

    FirebaseDatabase database;
    DatabaseReference remoteRef;
    /**
     * Version read from Firebase. It stays null until the single-value listener fires, and it is
     * set to defaultOrganizers when the server has none.
     */
    Long remoteOrganizers;
    /**
     * Version stored locally under "usher". It is 0 when no local config exists yet.
     */
    Long savedOrganizers;
    long minimalValue;
    stuff newConfig;
    stuff currentConfig;
    String remotePath;
    /**
     * remoteData wraps the locally stored config built in onCreate. spareRemote receives the whole
     * node downloaded by fetchRemoteConfig.
     */
    successive remoteData;
    successive spareRemote;

    boolean remoteLoaded;

    String teamName;

    /**
     * When the config's team equals this value, applyConfig turns on the "infiniti" message flag
     * and loads no ads in that call.
     */
    String teamDefault;

    String garlicDefault;

    String identifyKey1;
    String identifyKey2;
    String identifyKey3;


    int permissionRequestCode;

    String identifyKey4;
    String identifyKey5;
    String identifyKey6;
    String identifyKey8;
    String identifyKey7;


    /**
     * Every flag and counter here lives in the "bouncing" preferences file. After each
     * editor.apply() the code fetches the handle again before reading.
     */
    SharedPreferences prefs;

    SharedPreferences.Editor editor;
    String clinicalValue  ;

    String publishedValue;
    String previousPathValue;
    String autonomyValue;
    String symptomsValue;
    int viewCount=0;
    String remixValue;
    String dwarakaaValue;
    String debuggingValue;
    String lansingValue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on each creation. As a result, the first onResume after onCreate counts as 1, and
        // getView's first-ad threshold (previewAdCount 0) applies again.
        resumeCount = 0;
        previewAdCount = 0;

        // This must be assigned before loadSettingsFromRaw, which writes through prefs.edit().
        prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // copy the encoded settings from the raw resource into the preferences
        loadSettingsFromRaw();
        // This must be set before the reads below, because it is their default value.
        emptyString= "";
        garlicDefault = prefs.getString("pcmcia",emptyString );
        publishedValue   = prefs.getString("published",emptyString );
        identifyKey1 = prefs.getString("queue",emptyString );
        identifyKey2 = prefs.getString("igor",emptyString );
        remixValue = prefs.getString("remix",emptyString );
        identifyKey3 = prefs.getString("shipment",emptyString );
        identifyKey4 = prefs.getString("subal",emptyString );
        dwarakaaValue = prefs.getString("lesbian",emptyString );
        identifyKey5 = prefs.getString("aperture",emptyString );
        identifyKey6 = prefs.getString("calvin",emptyString );
        symptomsValue = prefs.getString("symptoms",emptyString );
        identifyKey7 = prefs.getString("reached",emptyString );
        identifyKey8 = prefs.getString("pulmonary",emptyString );
        remotePath = prefs.getString("clue",emptyString );
        clinicalValue  = prefs.getString("clinically",emptyString );
        previousPathValue = prefs.getString("ekaaksha",emptyString );
        teamDefault = prefs.getString("kalpa",emptyString );
        teamName = prefs.getString("ashcroft",emptyString );
        debuggingValue = prefs.getString("labeling",emptyString );
        fileBaseName = prefs.getString("zelda",emptyString );
        cacheDirName = prefs.getString("rosen",emptyString );
        pathPartB = prefs.getString("lakeside",emptyString );
        pathPartA = prefs.getString("wrought",emptyString );
        lansingValue = prefs.getString("lansing",emptyString );
        fileSeparator = prefs.getString("addition",emptyString );
        pathPartD = prefs.getString("coating",emptyString );
        pathPartC = prefs.getString("hygiene",emptyString );
        dataKeySuffix = prefs.getString("powell",emptyString );
        dateAddedKey = prefs.getString("asin",emptyString );
        mediaDisplayKey = prefs.getString("jashun",emptyString );

        autonomyValue = prefs.getString("autonomy",emptyString);

        resourceType =prefs.getString("dropping"   ,emptyString );

        chooserTitle = prefs.getString("believes",emptyString);

        // Falls back to the "pcmcia" value when "garlic" is missing. Long.parseLong throws
        // NumberFormatException if neither holds a number, and that ends onCreate.
        defaultOrganizers = Long.parseLong(prefs.getString("garlic",garlicDefault));

        minimalValue = Long.parseLong(prefs.getString("minimal",garlicDefault));

        // nextInt below requires a positive bound, so "garlic" must parse to at least 1 or Random
        // throws IllegalArgumentException.
        slotCount = Integer.parseInt(prefs.getString("garlic",garlicDefault));

        int ndx = 0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ndx = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        viewCount=0;

        // AdManager is initialised here, before any path below can reach applyConfig and call into
        // it.
        AdManager.init(this);

        randomSlot = new Random().nextInt(slotCount) + 1;


        editor = prefs.edit();
        // Each launch increments "quan" and zeroes "camden", "knock" and "faire". That makes those
        // three per-launch counters.
        editor.putString("outright",remixValue);

        // count app openings
        editor.putLong("quan",prefs.getLong("quan",0  ) +1);
        editor.putLong("camden",0);
        editor.putLong("knock",0);
        editor.putLong("faire",0);

        // Each of the eight identify keys gets its own draw in 1..slotCount. The value is stored
        // under "identify" followed by that key's string, so eight separate prefs are written.
        int rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey1,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey2,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey3,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey4,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey5,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey6,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey7,rn1 );
        rn1 = new Random().nextInt(slotCount) + 1;
        editor.putLong( "identify" + identifyKey8,rn1 );

        // "darpad" starts true on every launch, and only applyConfig clears it. "infiniti" starts
        // false, and only a team match in applyConfig sets it.
        editor.putBoolean("darpad",true);
        editor.putBoolean("infiniti", false);
        editor.putString("montgomery",prefs.getString("increasing",emptyString) );
        editor.apply();

        prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

        // This only builds the views and adapter. getView reads "through" later, when the gallery
        // lays out its items.
        initViews();
        Gson gson = new Gson();
        String json = prefs.getString("through", emptyString);


        remoteData=new successive();
        savedOrganizers =0L;

        // With no stored JSON, remoteData keeps an empty config and savedOrganizers stays 0.
        if(!json.equals(emptyString)){

            remoteData.imagined = gson.fromJson(json, stuff.class);

            savedOrganizers = prefs.getLong("usher",0);
            remoteData.organizers=savedOrganizers;
        }


        // A version of 0 means nothing is stored. saveLocalConfig writes the default config under
        // version defaultOrganizers, and the local copy is matched so the comparisons below treat
        // it as current.
        if(savedOrganizers==0){
            saveLocalConfig();
            savedOrganizers=defaultOrganizers;
        }
        // Online with Play services, the versions are compared in the listener. In every other
        // case applyConfig runs only when savedOrganizers >= defaultOrganizers. For example, with
        // default 5, a saved 5 configures ads offline, while a saved 3 leaves them unconfigured.
        if (isNetworkAvailable()) { //net is available

            try {

                if (isPlayServicesAvailable(viper.this)) { //google services is available

                    remoteOrganizers =null;
                    database = FirebaseDatabase.getInstance();
                    remoteRef = database.getReference(remotePath+  prefs.getString("scrutiny",emptyString) ).child("organizers");
                    remoteLoaded =false;

                    // read the remote version once
                    database.getReference(remotePath+ prefs.getString("scrutiny",emptyString)).child("organizers").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Set in both callbacks, so it marks that the read finished, whether
                            // it succeeded or not.
                            remoteLoaded=true;
                            remoteOrganizers = dataSnapshot.getValue(Long.class);

                            if(remoteOrganizers==null ){ //nothing stored remotely yet
                                //UPLOAD DEFAULT
                                uploadDefaultConfig();

                                // After the default is uploaded, the remote version is taken to be
                                // the default. If the saved version also equals the default, the
                                // next branch applies the local copy without downloading.
                                remoteOrganizers= defaultOrganizers;

                            }

                            // Long.equals compares the two boxed values by number, not by object
                            // identity.
                            if(remoteOrganizers.equals(savedOrganizers)  ){ //new value matching the old

                                applyConfig();

                            }else if(remoteOrganizers==999 && savedOrganizers>=defaultOrganizers){

                                // A remote value of 999 keeps the existing local config, as long
                                // as that config is not older than the default. For example, with
                                // default 5 and saved 7, applyConfig runs without a download.
                                applyConfig();

                            }else { //fetch remote config

                                // The versions differ, so the whole node is downloaded and stored
                                // before ads are configured.
                                fetchRemoteConfig();

                            }


                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            remoteLoaded=true;

                            // This local prefs shadows the field. The Firebase error is shown only
                            // when the "infiniti" flag is set.
                            SharedPreferences prefs=getSharedPreferences("bouncing", MODE_PRIVATE);
                            if(prefs.getBoolean("infiniti", false))
                                Toast.makeText(viper.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();

                            // On a failed read, the same fallback as offline applies.
                            if(savedOrganizers>=defaultOrganizers){
                                applyConfig();
                            }
                        }

                    });

                }
                else{


                    // Play services is missing, so the code takes the same fallback as having no
                    // network.
                    SharedPreferences prefs=getSharedPreferences("bouncing", MODE_PRIVATE);
                    if(prefs.getBoolean("infiniti", false))
                        Toast.makeText(viper.this, "sivanta", Toast.LENGTH_LONG).show();
                    if(savedOrganizers>=defaultOrganizers){
                        applyConfig();
                    }
                }

            } catch (Exception e) {

                // Any exception while setting up Firebase also ends in the offline fallback.
                SharedPreferences prefs=getSharedPreferences("bouncing", MODE_PRIVATE);
                if(prefs.getBoolean("infiniti", false))
                    Toast.makeText(viper.this, e.getMessage(), Toast.LENGTH_LONG).show();
                if(savedOrganizers>=defaultOrganizers){
                    applyConfig();
                }
            }

        } else if(savedOrganizers>=defaultOrganizers){ //net is not available and saved value is new

            applyConfig();

        }


    }
    private void requestStoragePermission() {
        // The result arrives in onRequestPermissionsResult, which checks only the first grant
        // result, the write permission.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}
                , permissionRequestCode);
    }
    /********************** uploadDefaultConfig *********************************/
    private void  uploadDefaultConfig(){

        // Built field for field like saveLocalConfig, from the same prefs. Any of the four numeric
        // prefs that is missing makes parseLong throw.
        newConfig = new stuff(); //values taken from prefs
        newConfig.florists = Long.parseLong(prefs.getString("schemes",emptyString) );
        newConfig.mitsubishi = 0L;
        newConfig.tenor = Long.parseLong(prefs.getString("cholan",emptyString) );
        newConfig.clin = Long.parseLong(prefs.getString("maps",emptyString) );
        newConfig.neal = Long.parseLong(prefs.getString("cheltenham",emptyString) );
        newConfig.freaks = prefs.getString("vineyards",   emptyString  );
        newConfig.manavendra = prefs.getString("molecular",   emptyString  );
        newConfig.wolf = prefs.getString("devakantha",   emptyString  );
        newConfig.team = teamName;

        newConfig.film11 = emptyString;
        newConfig.film12 = emptyString;
        newConfig.film21 = emptyString;
        newConfig.film22 = emptyString;
        newConfig.film31 = emptyString;
        newConfig.film32 = emptyString;
        newConfig.film41 = emptyString;
        newConfig.film42 = emptyString;


        // The node has the same shape fetchRemoteConfig reads back: organizers holds the version
        // and imagined holds the config.
        successive successive = new successive();
        successive.organizers = defaultOrganizers;
        successive.imagined = newConfig;

        // setValue replaces the whole node, including the organizers child that onCreate reads.
        database.getReference(remotePath+ prefs.getString("scrutiny",emptyString) ).setValue(successive);
    }

    /********************** saveLocalConfig *********************************/
    private void  saveLocalConfig(){

        // This holds the same default values uploadDefaultConfig sends, but it goes only into
        // local prefs.
        newConfig = new stuff(); //values taken from prefs

        newConfig.florists = Long.parseLong(prefs.getString("schemes",emptyString) );
        newConfig.mitsubishi = 0L;
        newConfig.tenor = Long.parseLong(prefs.getString("cholan",emptyString) );
        newConfig.clin = Long.parseLong(prefs.getString("maps",emptyString) );
        newConfig.neal = Long.parseLong(prefs.getString("cheltenham",emptyString) );
        newConfig.freaks = prefs.getString("vineyards",   emptyString  );
        newConfig.manavendra = prefs.getString("molecular",   emptyString  );
        newConfig.wolf = prefs.getString("devakantha",   emptyString  );
        newConfig.team = teamName;

        newConfig.film11 = emptyString;
        newConfig.film12 = emptyString;
        newConfig.film21 = emptyString;
        newConfig.film22 = emptyString;
        newConfig.film31 = emptyString;
        newConfig.film32 = emptyString;
        newConfig.film41 = emptyString;
        newConfig.film42 = emptyString;

        Gson gson = new Gson();
        String json = gson.toJson(newConfig);

        // The version and the JSON are written in one apply, so applyConfig always finds a config
        // that matches "usher".
        editor.putLong("usher", defaultOrganizers );
        editor.putString("through", json);

        editor.apply();
        prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

    }

    /********************** fetchRemoteConfig *********************************/
    private void  fetchRemoteConfig(){

        // Reads the whole node at the same path whose organizers child was checked in onCreate.
        database.getReference(remotePath+ prefs.getString("scrutiny",emptyString) ).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                spareRemote=null;
                // getValue returns null when the node does not exist. In that case nothing is
                // stored and applyConfig does not run.
                spareRemote  = dataSnapshot.getValue(successive.class);

                if(spareRemote!=null){

                    editor= prefs.edit();

                    Gson gson = new Gson();
                    String json = gson.toJson(spareRemote.imagined);
                    editor.putString("through", json);
                    // The stored version becomes the server's, so the next launch's comparison in
                    // onCreate matches and skips the download.
                    editor.putLong("usher", spareRemote.organizers);
                    editor.apply();
                    prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

                    // Called only after the new JSON is stored, so applyConfig parses the
                    // downloaded config.
                    applyConfig();

                }			}

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed download only shows a message. Unlike the other failure paths, it does
                // not fall back to applyConfig.
                Toast.makeText(viper.this, "lacking", Toast.LENGTH_LONG).show();
            }
        });
    }
    /********************** applyConfig *********************************/
    private void  applyConfig(){

        String json = prefs.getString("through", emptyString);
        Gson gson = new Gson();

        // currentConfig is shared with getView and onResume, and it is overwritten on every call.
        currentConfig = gson.fromJson(json, stuff.class);

        // Example: randomSlot 40 and florists 30 clear "darpad". Every ad check that requires
        // "darpad" then fails for the rest of this launch, until the next onCreate sets it true
        // again.
        if( randomSlot  > currentConfig.florists){

            editor.putBoolean("darpad", false);
            editor.apply();
            prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        }

        // A team match is used as a test mode: messages turn on and both ad blocks below are
        // skipped.
        if(currentConfig.team.equals(teamDefault)){

            editor.putBoolean("infiniti",true);
            editor.apply();
            prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

        } else {

            // Film fields may be absent from stored JSON, so they are replaced by an empty value
            // before being handed to ConfigEntry.
            if(currentConfig.film21==null)
                currentConfig.film21 = emptyString;

            // ConfigEntry splits the config string into fields first to eighth. Here first and
            // second cap the show and click counts for identifyKey3, third to fifth go to
            // shouldShowAd, sixth goes to loadAd, and seventh and eighth pick the network and its
            // parameter.
            ConfigEntry adConfig = new ConfigEntry(currentConfig.film21);
            // The && chain short-circuits, so shouldShowAd is called only after the two counters,
            // "nairobi" and "darpad" all pass.
            if(AdManager.getShowCount(this,   identifyKey3)<(adConfig.first)
                    && AdManager.getClickCount(this,  identifyKey3)<(adConfig.second)
                    && prefs.getLong(("nairobi"),0)<1
                    && prefs.getBoolean("darpad",false)
                    && AdManager.shouldShowAd(this,  identifyKey3, adConfig.third,adConfig.fifth,adConfig.fourth)) {

                // The network is chosen before loading, so the load uses this entry's network.
                AdManager.setNetwork(adConfig.seventh);
                AdManager.loadAd(adConfig.eighth, this,adConfig.sixth, identifyKey3);

            }

            if(currentConfig.film22==null)
                currentConfig.film22 = emptyString;

            // The second entry configures the identifyKey4 placement, which maybeShowAdForPreview
            // and onResume use as well.
            ConfigEntry adConfig2 = new ConfigEntry(currentConfig.film22);

            // Same checks as above, but for identifyKey4, without shouldShowAd, and ending in loadAdLegacy
            // instead of loadAd.
            if(AdManager.getShowCount(this,identifyKey4)<(adConfig2.first)
                    && AdManager.getClickCount(this, identifyKey4)<(adConfig2.second)
                    && prefs.getLong(("nairobi"),0)<1
                    && prefs.getBoolean("darpad",false)
            ){
                AdManager.setNetwork(adConfig2.seventh);
                AdManager.loadAdLegacy(adConfig2.eighth, this, identifyKey4);

            }

        }

    }

    public boolean hasStoragePermission() {
        // onClick calls this only on API M and above. Below M, the permission is granted at
        // install.
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The decode task currently running. Each gallery selection replaces it, and it is cleared
     * after a successful post, in onDestroy or on cancellation.
     */
    private LoadImageTask loadTask;
    private void setAsWallpaper(int pos) {
        // pos comes from the gallery selection and indexes rawIds. The resource stream is closed
        // by try-with-resources.
        try (InputStream in = getResources().openRawResource(rawIds.get(pos))) {
            setWallpaper(in);
            setResult(RESULT_OK);

            // Counters and the next screen are reached only when setWallpaper did not throw. An
            // IOException is only logged.
            recordWallpaperSetAndOpen();



        } catch (IOException e) {
            Log.e("nuggets", e.getMessage());
        }
    }

    /**
     * Uses film22 and identifyKey4 like the second block of applyConfig. It also requires
     * AdManager.isAdReady, and ends in showAd.
     */
    private void  maybeShowAdForPreview(){

        String json = prefs.getString("through", emptyString);
        Gson gson = new Gson();

        // This reparses the stored config on each call because getView calls it repeatedly.
        currentConfig = gson.fromJson(json, stuff.class);

        if(currentConfig.film22==null)
            currentConfig.film22 = emptyString;

        ConfigEntry adConfig = new ConfigEntry(currentConfig.film22);
        // Same gate as the second block of applyConfig. It adds shouldShowAd with third, fifth and
        // fourth, and isAdReady, so only an ad that has already loaded is shown.
        if(AdManager.getShowCount(this, identifyKey4)<(adConfig.first)
                && AdManager.getClickCount(this,  identifyKey4)<(adConfig.second)
                && prefs.getLong(("nairobi"),0)<1
                && prefs.getBoolean("darpad",false)
                && AdManager.shouldShowAd(this, identifyKey4,
                    adConfig.third, adConfig.fifth, adConfig.fourth )
                && AdManager.isAdReady(this)
        ){
            AdManager.showAd(this, adConfig.sixth, identifyKey4);
        }

    }
    /* Resolves the names in the two string arrays to resource ids of the given type. */

    private void loadResourceIds(Resources res, String packageName, int rawId, int resId) {
        String[] rawItems = res.getStringArray(rawId);
        for (String item : rawItems) {
            // getIdentifier returns 0 for a name with no resource of resourceType.
            int ndx = res.getIdentifier(item, resourceType, packageName);
            // names that cannot be resolved are skipped
            if (ndx != 0)
                rawIds.add(ndx);
        }
        // rawIds and drawableIds come from separate arrays. A position means the same image in
        // both only if both arrays list matching names in the same order and every name resolves.
        String[] items = res.getStringArray(resId);
        for (String item : items) {
            int ndx = res.getIdentifier(item, resourceType, packageName);
            if (ndx != 0)
                drawableIds.add(ndx);
        }
    }

    private void initResourceLists() {
        // 24 is only the starting capacity. The lists grow to the number of names that resolve.
        drawableIds = new ArrayList<Integer>(24);
        rawIds = new ArrayList<Integer>(24);

        // Initialize the list of Drawables assigned to each of the thumbnails
        // users will choose from, and also the list of raw resources they map
        // to when opened.

        final Resources res = getResources();
        String packageName = getApplication().getPackageName();

        // R.array.sudden fills rawIds, used by set, share and preview, and R.array.directed fills
        // the thumbnails. saveImageToDownloads reads sudden by position, so that array's order
        // must match the thumbnails too.
        loadResourceIds(res, packageName, R.array.sudden, R.array.directed);
    }

    /**
     * Records a set wallpaper and opens the next screen.
     */
    public void recordWallpaperSetAndOpen(){

        editor = prefs.edit();

        // "balan" takes the value of "shocking" before recon opens.
        editor.putString("balan",prefs.getString("shocking", emptyString ));

        // "camden" is zeroed on each onCreate, so it counts wallpapers set in this launch.
        // "whisky" is never reset here, so it counts across launches.
        editor.putLong("camden",   prefs.getLong("camden", 0)+1);
        editor.putLong("whisky",  prefs.getLong("whisky", 0)+1);
        editor.apply();

        prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

        final Intent pickWallpaper = new Intent(this, recon.class);
        startActivity(pickWallpaper);

    }

    /**
     * Records a saved wallpaper and opens the next screen.
     */
    public void recordWallpaperSavedAndOpen(){

        editor = prefs.edit();
        // "balan" gets "checking" followed by the same name pieces saveImageToDownloads uses for
        // the file after the Downloads folder and separator. This must run after a save so that
        // resourceName is current.
        editor.putString("balan",prefs.getString("checking", emptyString)+prefs.getString("game", emptyString)+ pathPartA + resourceName + pathPartB + pathPartC);
        // "knock" is a per-launch count of saves. "kutraalan" keeps growing across launches.
        editor.putLong("knock",   prefs.getLong("knock", 0)+1 );
        editor.putLong("kutraalan",  prefs.getLong("kutraalan", 0)+1);
        editor.apply();

        prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

        final Intent pickWallpaper = new Intent(this, recon.class);
        startActivity(pickWallpaper);

    }
    /**
     * Handles the share, set and save buttons.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.develops: {
                // On API M and above, storage access needs a runtime grant. Below M, the action
                // runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (hasStoragePermission()) {
                        shareImage(gallery.getSelectedItemPosition());
                    } else {
                        // The share waits in pendingAction until the permission result arrives.
                        pendingAction = 2;
                        requestStoragePermission();
                    }
                } else {
                    shareImage(gallery.getSelectedItemPosition());
                }
            }
            break;
            case R.id.leap: {
                // Setting the wallpaper reads only app resources, so no storage permission is
                // requested.
                setAsWallpaper(gallery.getSelectedItemPosition());
            }
            break;
            case R.id.rosemary:
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (hasStoragePermission()) {
                        // The save is recorded only when the copy succeeded.
                        if (saveImageToDownloads(gallery.getSelectedItemPosition()))
                            recordWallpaperSavedAndOpen();
                    } else {
                        pendingAction = 1;
                        requestStoragePermission();
                    }
                } else {
                    if (saveImageToDownloads(gallery.getSelectedItemPosition()))
                        recordWallpaperSavedAndOpen();
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {

        // AdManager.destroyAd runs before super.onDestroy. An unfinished image task is cancelled so it
        // does not touch this activity afterwards.
        AdManager.destroyAd(this);
        super.onDestroy();
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) interrupts the background decode, and onPostExecute is then not called.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void initViews() {
        // The view counter that drives preview ads restarts whenever the views are rebuilt.
        viewCount=0;

        initResourceLists();

        setContentView(R.layout.greatest);
        gallery = findViewById(R.id.judicial);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // onItemSelected fires only once a fling stops, so one decode starts per final selection
        // rather than one per item passed.
        gallery.setCallbackDuringFling(false);

        findViewById(R.id.leap).setOnClickListener(this);
        findViewById(R.id.rosemary).setOnClickListener(this);
        findViewById(R.id.develops).setOnClickListener(this);

        // LoadImageTask posts its decoded bitmap into this view.
        previewView = findViewById(R.id.lukesh);
    }//initViews end


    @Override
    protected void onResume() {
        super.onResume();
        // The handle is fetched again so that values written elsewhere in the meantime are read.
        prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);
        // Counts onResume calls since onCreate. The first resume right after creation yields 1 and
        // does nothing more.
        resumeCount++;
        // From the second resume onward, hd becomes true, whether resumeCount is exactly 2 or
        // larger.
        if(resumeCount>1)
        {
            boolean hd =false;
            if(resumeCount==2){
                hd = true;
            }
            if(resumeCount>2){
                hd =true;

            }

            if(hd){
                // This relies on currentConfig already being set by applyConfig or getView, and it
                // fills a null film22 in place.
                if(currentConfig.film22==null)
                    currentConfig.film22 = emptyString;
                ConfigEntry adConfig = new ConfigEntry(currentConfig.film22);
                if(AdManager.getShowCount(this,identifyKey4)<(adConfig.first)
                        && AdManager.getClickCount(this, identifyKey4)<(adConfig.second)
                        && prefs.getLong(("nairobi"),0)<1
                        && prefs.getBoolean("darpad",false)
                ){

                    // A ready ad for a different placement is destroyed and replaced. When no ad
                    // is ready, one is loaded for identifyKey4.
                    if(AdManager.isAdReady(this)){
                        // If AdManager.isAdReady holds, the ad is reloaded only when AdManager.placementName is not
                        // already identifyKey4.
                        if(!AdManager.placementName.equals(identifyKey4)){
                            AdManager.destroyAd(this);
                            AdManager.setNetwork(adConfig.seventh);
                            AdManager.loadAdLegacy(adConfig.eighth, this, identifyKey4);
                        }
                    }else{
                        AdManager.setNetwork(adConfig.seventh);
                        AdManager.loadAdLegacy(adConfig.eighth, this, identifyKey4);
                    }

                }
            }

            if(!hd)
                finish();
        }


    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, the write permission, decides whether the pending action runs. A
        // denial leaves pendingAction unchanged.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (pendingAction == 1) {
                if (saveImageToDownloads(gallery.getSelectedItemPosition()))
                    recordWallpaperSavedAndOpen();
            }
            if (pendingAction == 2) {
                shareImage(gallery.getSelectedItemPosition());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity result is passed on to AdManager.onActivityResult.
        AdManager.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Returns false when the copy fails, so that no save is recorded.
     */
    private boolean saveImageToDownloads(int pos) {
        // Indexed by gallery position, so R.array.sudden must list names in the same order as the
        // thumbnails.
        String[] raws = getResources().getStringArray(R.array.sudden);

        resourceName = raws[pos];

        InputStream in;

        // Downloads folder + fileSeparator + "game" pref + pathPartA + name + pathPartB +
        // pathPartC. These are the same pieces recordWallpaperSavedAndOpen stores in "balan".
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + fileSeparator + prefs.getString("game",emptyString) + pathPartA + resourceName + pathPartB + pathPartC;

        File finalDownloadFile = new File(filePath);

        // This assumes the name resolves. With an id of 0, openRawResource throws
        // Resources.NotFoundException, which this method does not catch.
        int resID =
                getResources().getIdentifier(resourceName, resourceType,
                        getPackageName());
        in = getResources().openRawResource(resID);

        try {
            // copyStreamToFile closes in, whether the copy succeeds or fails.
            copyStreamToFile(in, finalDownloadFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning false makes every caller skip recordWallpaperSavedAndOpen.
            return false;
        }
        return true;
    }

    /**
     * Creates any missing parent folders and the file. Any file already at that path is replaced.
     */
    public void copyStreamToFile(InputStream inputStream, File outputFile) throws IOException {

        // An absolute path always has a parent. The mkdirs result is not checked, so a folder that
        // cannot be created surfaces as an IOException when the stream opens.
        outputFile.getParentFile().mkdirs();
        outputFile.createNewFile();

        // Closing the caller's stream here means the caller must not reuse it.
        try (InputStream in = inputStream; FileOutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk is at most
            // 1024 bytes.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }

        // The media entry is added only after the whole file has been written without an
        // exception.
        registerMediaImage(outputFile);
    }

    private void registerMediaImage(File argFile) {
        ContentValues image = new ContentValues();
        // Every column name and value comes from settings prefs. The first key joins pathPartA and
        // dataKeySuffix, and the path stored is the file just written.
        image.put(pathPartA + dataKeySuffix, argFile.getAbsolutePath());
        image.put(mediaDisplayKey, fileBaseName + "/*");
        // The time is recorded in milliseconds since the epoch.
        image.put(dateAddedKey, System.currentTimeMillis());

        this.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /**
     * Returns true if the folder already exists or mkdirs created it. Returns false only when
     * creation fails.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("eugene :: ", "bidders");
                return false;
            }
        }
        return true;
    }



    private void shareImage(int pos) {
        Resources res = getResources();

        // Decodes the same raw resource the preview uses, at full size, before writing it to the
        // cache.
        InputStream rawIn = res.openRawResource(rawIds.get(pos));
        Bitmap bm = BitmapFactory.decodeStream(rawIn);

        try {
            rawIn.close();
            File file = new File(this.getCacheDir(), cacheDirName);
            file.mkdirs();
            // The path is built by joining strings with fileSeparator, while the lookup below uses
            // File(parent, child). Both must name the same file, so fileSeparator has to be the
            // path separator.
            FileOutputStream out = new FileOutputStream(file + fileSeparator + fileBaseName + pathPartB + pathPartD);
            // For PNG, Bitmap.compress ignores the quality value. The output is lossless whatever
            // slotCount holds.
            bm.compress(Bitmap.CompressFormat.PNG, slotCount, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // If writing the cache file fails, nothing is shared.
            return;
        }

        File file = new File(this.getCacheDir(), cacheDirName);

        File fileWithinMyDir = new File(file, fileBaseName + pathPartB + pathPartD);

        // The authority must match a FileProvider the app declares, and the cache folder must be
        // one of its shared paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.dalradex.wallpaperhd", fileWithinMyDir);

        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The read grant lets the app the user picks open the content URI without storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider derives the MIME type from the file extension.
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // Load a bitmap in the background thread
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Stops the previous decode so that an older image cannot replace a newer selection in
            // the preview.
            loadTask.cancelDecoding();
        }
        if (!loadingDisabled) {
            // The position reaches doInBackground as params[0] and indexes rawIds.
            loadTask = (LoadImageTask) new LoadImageTask(this).execute(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    private class ImageAdapter extends BaseAdapter {

        viper a;
        private LayoutInflater mLayoutInflater;

        ImageAdapter(viper a) {
            this.a = a;
            mLayoutInflater = a.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The thumbnail count follows drawableIds, while set, save and share index rawIds or
            // the sudden array by the same position.
            return drawableIds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // viewCount counts bound views. The first ad check fires when viewCount - 5 exceeds
            // tenor; with tenor 10 that is the 16th view. Later checks fire once viewCount exceeds
            // clin; with clin 20 that is every 21st view. previewAdCount restarts at 0 on each
            // onCreate.
            viewCount++;
            // The config is reparsed on every bind because applyConfig or fetchRemoteConfig may
            // have replaced it.
            String json = prefs.getString("through", emptyString);

            Gson gson = new Gson();

            currentConfig = gson.fromJson(json, stuff.class);

            if(currentConfig!=null){

                if(previewAdCount==0){

                    if((viewCount-5)>(currentConfig.tenor)) {
                        maybeShowAdForPreview();
                        // The counter restarts after each threshold hit, whether or not an ad was
                        // shown.
                        viewCount=0;
                        previewAdCount++;
                    }

                }else{

                    if(viewCount>(currentConfig.clin) ) {
                        maybeShowAdForPreview();
                        viewCount=0;
                        previewAdCount++;
                    }



                }
            }

            // reuse the recycled view when there is one
            ImageView image = convertView == null
                    ? (ImageView) mLayoutInflater.inflate(
                            R.layout.printer, parent, false)
                    : (ImageView) convertView;

            // position is within drawableIds.size(), which getCount reports.
            int _id = drawableIds.get(position);
            image.setImageResource(_id);
            Drawable thumbDrawable = image.getDrawable();
            if (thumbDrawable != null) {
                // Dithering smooths color banding when the thumbnail is drawn at lower color
                // depth.
                thumbDrawable.setDither(true);
            } else {
                Log.e("alexa", String.format("syndrome", _id, position));
            }
            return image;
        }
    }




    class LoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * One options object per task, so that requestCancelDecode can reach the decode in
         * progress.
         */
        private BitmapFactory.Options mOptions;
        viper a;

        LoadImageTask(viper a) {
            this.a = a;
            mOptions = new BitmapFactory.Options();
            mOptions.inDither = false;
            // ARGB_8888 decodes at full color, at 4 bytes per pixel.
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        void cancelDecoding() {
            // requestCancelDecode asks BitmapFactory to stop early and sets mOptions.mCancel.
            // cancel(true) marks the task as cancelled.
            mOptions.requestCancelDecode();
            cancel(true);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // A task cancelled before it started skips the decode entirely.
            if (isCancelled()) return null;
            try {
                return BitmapFactory.decodeResource(
                        a.getResources(), rawIds.get(params[0]), mOptions);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (b == null) return;

            // Both checks are needed: a decode that finished just as cancellation arrived still
            // returns a bitmap, and that bitmap must not be shown.
            if (!isCancelled() && !mOptions.mCancel) {
                if (a.previewBitmap != null) {
                    // The previous preview is recycled so that only one full-size bitmap is held
                    // at a time.
                    a.previewBitmap.recycle();
                }
                a.previewView.setImageBitmap(b);
                a.previewBitmap = b;
                final Drawable drawable = a.previewView.getDrawable();
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                a.previewView.postInvalidate();
                // Clearing the field shows onItemSelected and onDestroy that no decode is pending.
                a.loadTask = null;
            } else {
                // A bitmap from a cancelled task is never shown, so it is recycled here.
                b.recycle();
            }
        }
    }

    public boolean isPlayServicesAvailable(Context context) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);

        // Only SUCCESS counts. Play services that is missing, disabled or needs an update returns
        // false.
        return ConnectionResult.SUCCESS == status;
    }

    private String loadSettingsFromRaw() {
        BufferedReader reader = null;
        try {
            InputStream in =
                    getResources().openRawResource(R.raw.avril);

            reader =
                    new BufferedReader(new InputStreamReader(in));
            // The char buffer is sized from in.available(), and one read call fills it.
            char[] rawText = new char[in.available()];
            int iter = reader.read(rawText);
            reader.close();
            // The key is the hex result of xorHexEncode over two fixed strings, so it is itself a
            // string of hex digits.
            String xorKey = xorHexEncode("com.dalradex.wallpaperhd"+"google", "dhrepapllaw.repapllaw"+"kcolc"+"repapllaw.moc");
            String content = new String(rawText);
            // The resource holds hex text. Each byte pair is XORed with the key to recover the
            // plain settings text.
            content = xorHexString(content, xorKey) ;

            editor = prefs.edit();

            // each line holds a quoted key and a quoted value
            final String[] allLines =  content.split("\n");

            for (int i = 0; i < allLines.length; i++) {

                // Example: the line "a":"b" splits on quotes into "", a, :, b. So pair[1] is the
                // key and pair[3] is the value. Lines with fewer than four pieces are skipped.
                String[] pair = allLines[i].split("\"");

                if( pair.length > 3 ) {
                    editor.putString(pair[1], pair[3]);
                }

            }
            // All pairs are written in one apply, and later reads in onCreate see them right away.
            editor.apply();

            prefs = getSharedPreferences("bouncing", Context.MODE_PRIVATE);

        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("ContentValues", e.getMessage());
                }
            }
        }
        return "";
    }//loadSettingsFromRaw end

    private static String xorHexString(String hexStr, String key) {
        // iterate hex string, every two chars are one "digit"
        StringBuilder retBuilder = new StringBuilder();
        // The key is doubled until it covers one character per byte pair. For example, a 6-char
        // key and 40 hex chars (20 bytes) grow to 12 and then 24 characters.
        String expand = key;
        while (expand.length() < hexStr.length()/2) {
            expand += expand;
        }
        int ansi;
        for (int i = 0; i < hexStr.length(); i = i+2)
        {
            // Each pair of hex digits parses to 0..255 and is XORed with key character i/2. For
            // example, "41" with key char 'B' (0x42) gives char 0x03. An odd-length input makes
            // substring throw.
            ansi = Integer.parseInt(hexStr.substring(i, i+2), 16);
            retBuilder.append(Character.toString((char) (ansi ^ expand.charAt(i/2))));
        }

        return retBuilder.toString();
    }

    // XORs msg with the repeated key and returns the result as two-digit hex
    private static String xorHexEncode(String msg, String key) {
        String retStr = "";
        String expand = key;
        // The key is doubled until it is at least as long as msg.
        while (expand.length() < msg.length()) {
            expand += expand;
        }

        for (int i = 0; i < msg.length(); i++)
        {
            int n = msg.charAt(i);
            int k = expand.charAt(i);
            // Example: 'a' (0x61) XOR 'c' (0x63) is 0x02, giving "2", which is padded to "02".
            // Every character must XOR to at most 0xff, or its hex takes more than two digits and
            // xorHexString pairs the digits out of line.
            String hex = Integer.toHexString(n ^ k);
            if (hex.length() < 2)
                hex = "0" + hex;

            // The first digit pair starts the string and later pairs are appended. This is the
            // same as appending to an empty string.
            if (0 == i)
                retStr = hex;
            else
                retStr += hex;
        }

        return retStr;
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
