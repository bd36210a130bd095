// Stand-in for the OMID classes Vungle's SDK ships (not served by any registry): state JSON helpers.
package com.iab.omid.library.vungle.d;

import org.json.JSONException;
import org.json.JSONObject;

public final class b {
    private b() {
    }

    /** The state of a rectangle: its position and size. */
    public static JSONObject a(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x);
            state.put("y", y);
            state.put("width", width);
            state.put("height", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }
}
