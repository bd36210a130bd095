// Stand-in for the OMID classes Vungle's SDK ships (not served by any registry): an ad session
// measuring one ad view.
package com.iab.omid.library.vungle.adsession;

import android.view.View;

public class a {
    private final View adView;

    public a(View adView) {
        this.adView = adView;
    }

    /** The ad view the session measures. */
    public View d() {
        return adView;
    }
}
