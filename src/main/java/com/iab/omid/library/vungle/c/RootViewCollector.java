/*
 * Collects the distinct root views of the views held by the current ad sessions and hands each
 * one, in order, to a callback together with a delegate. getRootViews asks
 * com.iab.omid.library.vungle.b.a.a() for the sessions and keeps a root only when its session's
 * view passes f.c. It orders the roots by ascending f.a value. The a(View, JSONObject, a.a_2,
 * boolean) method walks that list.
 */
package com.iab.omid.library.vungle.c;

import android.view.View;

import com.iab.omid.library.vungle.d.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RootViewCollector implements a {

    /**
     * Passed with every root view to objectReturn.a; no other member of the class uses it.
     */
    private final a delegate;

    public RootViewCollector(a delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns an empty list when there is no agent instance or no session view qualifies.
     */
    ArrayList<View> getRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();

        com.iab.omid.library.vungle.b.a agentInstance = com.iab.omid.library.vungle.b.a.a();
        if (agentInstance == null) {
            return rootViews;
        }

        Collection<com.iab.omid.library.vungle.adsession.a> adSessionsList = agentInstance.c();
        // IdentityHashMap compares keys by reference, so two root views count as duplicates only
        // when they are the same object.
        Map<View, View> rootViewsMap = new IdentityHashMap<>(adSessionsList.size() * 2 + 3);

        // Use a map to eliminate duplicates, but return a list.
        for (com.iab.omid.library.vungle.adsession.a adSession : adSessionsList) {
            View adView = adSession.d();
            if (adView != null && f.c(adView)) {
                View rootView = adView.getRootView();
                if (rootView != null && !rootViewsMap.containsKey(rootView)) {
                    rootViewsMap.put(rootView, rootView);

                    // keep the list sorted by ascending z value
                    float zIndex = f.a(rootView);
                    // Insertion sort from the tail: step left past every entry with a larger f.a
                    // value. Example: values [1, 3, 5] and a new 4 give rank 3, then 2, giving [1,
                    // 3, 4, 5]. An equal value lands after the existing one.
                    int rank = rootViews.size();
                    while (rank > 0 && f.a(rootViews.get(rank - 1)) > zIndex) {
                        rank--;
                    }
                    rootViews.add(rank, rootView);
                }
            }
        }
        return rootViews;
    }

    @Override
    public JSONObject a(View view) {
        // Ignores the view and returns b.a(0, 0, 0, 0).
        return com.iab.omid.library.vungle.d.b.a(0, 0, 0, 0);
    }

    @Override
    public void a(View view, JSONObject jsonObject, a.a_2 objectReturn, boolean z) {
        // The view and z arguments are not used; the roots are visited in the sorted order built
        // above.
        ArrayList<View> arrayList = getRootViews();
        for (View rootView : arrayList) {
            objectReturn.a(rootView, delegate, jsonObject);
        }
    }
}
