// Stand-in for the OMID classes Vungle's SDK ships (not served by any registry): a processor of
// the view tree, giving a view's state as JSON and handing the views below it to a callback.
package com.iab.omid.library.vungle.c;

import android.view.View;

import org.json.JSONObject;

public interface a {
    /** The state of the view as JSON. */
    JSONObject a(View view);

    /** Hands each view to walk below this view, with this processor's state, to the callback. */
    void a(View view, JSONObject state, a_2 callback, boolean z);

    /** The tree walker's callback: a view to walk next, the processor to use for it, and its parent's state. */
    interface a_2 {
        void a(View view, a processor, JSONObject parentState);
    }
}
