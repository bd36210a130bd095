/*
 * Holds one Android Context in a public final field as the ContextProvider.
 */
package com.unity3d.mediation;

import android.content.Context;

public class ContextHolder implements ContextProvider {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
