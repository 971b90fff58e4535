/*
 * Tests which config a launch uses. It is either the one saved under "through" with its version
 * under "usher", or the remote node, depending on Play services, the network and the two versions.
 * setUp launches and destroys the gallery once so that a default config and version are saved.
 * Tests then rewrite these, seed the remote node or leave it out, and launch again. Whether the
 * saved config took effect is read from "infiniti", which the "kalpa" team sets and the "ashcroft"
 * team leaves unset.
 */
package com.dalradex.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        // This leaves the defaults that a first launch writes, and each test reads them as
        // defaultVersion.
        Host.launch().pause().stop().destroy();
    }

    /** The saved config as a previous launch left it, under the default team, at this version. */
    private static void savedDefaultTeam(long version) {
        stuff config = Host.saved();
        config.team = Host.setting("kalpa");
        // Writes the config as JSON together with the version that the next launch compares with
        // the remote one.
        Host.prefs().edit().putString("through", new Gson().toJson(config)).putLong("usher", version).commit();
    }

    private static stuff releaseConfig() {
        stuff config = Host.saved();
        config.team = Host.setting("ashcroft");
        return config;
    }

    private static boolean applied() {
        return Host.prefs().getBoolean("infiniti", false);
    }

    private static successive remote() {
        // A one-element array lets the listener hand back the node, and node[0] stays null if no
        // callback arrives. idle() delivers the callback before the value is read.
        successive[] node = new successive[1];
        FirebaseDatabase.getInstance().getReference(Host.setting("clue") + Host.setting("scrutiny"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        node[0] = snapshot.getValue(successive.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        Host.idle();
        return node[0];
    }

    @Test
    public void withoutARemoteNodeTheDefaultsAreUploadedAndTheSavedConfigApplied() {
        long defaultVersion = Host.prefs().getLong("usher", 0);
        savedDefaultTeam(defaultVersion);
        Host.online();
        Host.launch();

        // With no node present, the launch uploads the default "ashcroft" config at the default
        // version, while the saved "kalpa" config is the one applied.
        successive uploaded = remote();
        assertEquals(defaultVersion, uploaded.organizers);
        assertEquals(Host.setting("ashcroft"), uploaded.imagined.team);
        assertTrue(applied());
        assertEquals(Host.setting("kalpa"), Host.saved().team);
    }

    @Test
    public void theSameRemoteVersionAppliesTheSavedConfig() {
        long defaultVersion = Host.prefs().getLong("usher", 0);
        savedDefaultTeam(defaultVersion);
        Host.online();
        Host.seedRemote(defaultVersion, releaseConfig());
        Host.launch();

        assertTrue(applied());
        assertEquals(Host.setting("kalpa"), Host.saved().team);
    }

    @Test
    public void remoteVersion999AppliesASavedConfigAtLeastTheDefaultAndFetchesOverAnOlderOne() {
        long defaultVersion = Host.prefs().getLong("usher", 0);
        savedDefaultTeam(defaultVersion);
        Host.online();
        // When the remote version is 999 and the saved version equals the default, the saved
        // config is applied and "usher" stays unchanged.
        Host.seedRemote(999, releaseConfig());
        Host.launch();
        assertTrue(applied());
        assertEquals(defaultVersion, Host.prefs().getLong("usher", 0));

        // With a saved version one below the default, the launch fetches version 999 and its
        // "ashcroft" config instead, so "infiniti" ends up off.
        savedDefaultTeam(defaultVersion - 1);
        Host.launch();
        assertFalse(applied());
        assertEquals(999, Host.prefs().getLong("usher", 0));
        assertEquals(Host.setting("ashcroft"), Host.saved().team);
    }

    @Test
    public void anotherRemoteVersionIsFetchedSavedAndApplied() {
        stuff config = Host.saved();
        config.team = Host.setting("kalpa");
        Host.online();
        // Version 7 is fetched, and both the version and the config are saved and applied.
        Host.seedRemote(7, config);
        Host.launch();

        assertEquals(7, Host.prefs().getLong("usher", 0));
        assertEquals(Host.setting("kalpa"), Host.saved().team);
        assertTrue(applied());
    }

    @Test
    public void withoutPlayServicesOnlyASavedConfigAtLeastTheDefaultApplies() {
        long defaultVersion = Host.prefs().getLong("usher", 0);
        // With a network but no gms package, the remote node is ignored, and only a saved version
        // of at least the default is applied.
        Host.connect();
        Host.seedRemote(7, releaseConfig());
        savedDefaultTeam(defaultVersion - 1);
        Host.launch();
        assertFalse(applied());

        savedDefaultTeam(defaultVersion);
        Host.launch();
        assertTrue(applied());
        assertEquals(defaultVersion, Host.prefs().getLong("usher", 0));
    }

    @Test
    public void offlineOnlyASavedConfigAtLeastTheDefaultApplies() {
        long defaultVersion = Host.prefs().getLong("usher", 0);
        // With no network at all the same rule holds: default - 1 is not applied, and the default
        // is.
        savedDefaultTeam(defaultVersion - 1);
        Host.launch();
        assertFalse(applied());

        savedDefaultTeam(defaultVersion);
        Host.launch();
        assertTrue(applied());
    }
}
