// Stand-in for shadowsocks-android's ProfileManager: profiles are kept in memory, not in a
// database.
package com.github.shadowsocks.database;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProfileManager {
    public static final ProfileManager INSTANCE = new ProfileManager();

    public final Map<Long, Profile> profiles = new LinkedHashMap<>();
    private long lastId;

    /** Stores the profile under a new id and returns it. */
    public Profile createProfile(Profile profile) throws SQLException {
        profile.setId(++lastId);
        profiles.put(profile.getId(), profile);
        return profile;
    }

    public Profile getProfile(long id) {
        return profiles.get(id);
    }

    public void clear() throws SQLException {
        profiles.clear();
    }
}
