// Stand-in for AdColony's SDK (not served by any registry): receives the header-bidding signals.
package com.adcolony.sdk;

public abstract class AdColonySignalsListener {
    public abstract void onSuccess(String signals);

    public abstract void onFailure();
}
