// Stand-in for ics-openvpn (de.blinkt.openvpn, not on Maven Central): the store of OpenVPN
// profiles, kept as JSON (Gson) in the app's SharedPreferences file "openvpn_profiles", one entry
// per profile UUID, so profiles survive a restart.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final String PREFS_NAME = "openvpn_profiles";
    private static final Gson GSON = new Gson();
    private static ProfileManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String)
                profiles.put(entry.getKey(), GSON.fromJson((String) entry.getValue(), VpnProfile.class));
        }
    }

    /** The manager of the app that the context belongs to; loads the stored profiles once. */
    public static synchronized ProfileManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new manager is built whenever the application context differs; ics-openvpn keeps one
        // instance.
        if (instance == null || instance.appContext != app) instance = new ProfileManager(app);
        return instance;
    }

    /** Adds the profile and stores it. */
    public synchronized void addProfile(VpnProfile profile) {
        // Also writes the profile to storage at once; ics-openvpn's addProfile only adds it to the
        // list in memory.
        store(profile);
    }

    /** The first profile with that name, or null. */
    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name == null ? profile.mName == null : name.equals(profile.mName)) return profile;
        }
        return null;
    }

    /** The profile with that UUID, or null. */
    public static VpnProfile get(Context context, String profileUUID) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            return manager.profiles.get(profileUUID);
        }
    }

    /** Stores the profile's current fields (adding it when it is new). */
    public static void saveProfile(Context context, VpnProfile profile) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            manager.store(profile);
        }
    }

    private void store(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
        prefs.edit().putString(profile.getUUIDString(), GSON.toJson(profile)).commit();
    }
}
