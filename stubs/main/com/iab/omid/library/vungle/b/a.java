// Stand-in for the OMID classes Vungle's SDK ships (not served by any registry): the registry of
// active ad sessions. It exists while at least one session is active.
package com.iab.omid.library.vungle.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class a {
    private static a instance;

    private final List<com.iab.omid.library.vungle.adsession.a> sessions = new ArrayList<>();

    private a() {
    }

    /** The registry, or null when no session is active. */
    public static synchronized a a() {
        return instance;
    }

    /** A session becomes active. */
    public static synchronized void add(com.iab.omid.library.vungle.adsession.a session) {
        if (instance == null) {
            instance = new a();
        }
        if (!instance.sessions.contains(session)) {
            instance.sessions.add(session);
        }
    }

    /** A session ends; the registry goes with the last one. */
    public static synchronized void remove(com.iab.omid.library.vungle.adsession.a session) {
        if (instance != null && instance.sessions.remove(session) && instance.sessions.isEmpty()) {
            instance = null;
        }
    }

    /** The active sessions, in the order they became active. */
    public Collection<com.iab.omid.library.vungle.adsession.a> c() {
        synchronized (a.class) {
            return new ArrayList<>(sessions);
        }
    }
}
