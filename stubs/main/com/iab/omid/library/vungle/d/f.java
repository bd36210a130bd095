// Stand-in for the OMID classes Vungle's SDK ships (not served by any registry): view helpers.
package com.iab.omid.library.vungle.d;

import android.view.View;

public final class f {
    private f() {
    }

    /** The view's z: its elevation plus its translation z. */
    public static float a(View view) {
        return view.getZ();
    }

    /** Whether the view is shown: attached to a window, visible itself and through all its parents. */
    public static boolean c(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }
}
