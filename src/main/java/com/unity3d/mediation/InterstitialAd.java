/*
 * The interstitial ad unit: fixes the format and loader factory the base class's load uses, and
 * shows the loaded ad with a callback built from the loaded line item, request info and impression
 * builder.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfallservice.AdLoaderFactory;

public class InterstitialAd extends AdUnitRequest<IMediationInterstitialLoadListener, IMediationInterstitialShowListener, IMediationInterstitialAd> {

    public InterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public AdFormat getAdUnitType() {
        return AdFormat.INTERSTITIAL;
    }

    @Override
    public AdLoaderFactory<IMediationInterstitialAd> getAdLoaderFactory() {
        // A new factory on each call, bound to this unit's activity.
        return new InterstitialWaterfallLoader(activity);
    }

    /**
     * Shows the loaded ad; the listener hears it on the UI thread.
     */
    public void show(IInterstitialAdShowListener showListener) {
        // Any state other than LOADED, including LOADING and SHOWING, fails at once with
        // AD_NOT_LOADED and leaves the state unchanged.
        if (adState.getAdState() != AdState.LOADED) {
            activity.runOnUiThread(() -> showListener.onInterstitialFailedShow(this, ShowError.AD_NOT_LOADED, "Ad unit " + getAdUnitId() + " has no loaded ad."));
            return;
        }
        // Marks SHOWING and reports the show call before the ad is asked to show.
        onShowCalled();
        loadedAd.show(activity, new InterstitialShowCallback(this, showListener, sdk.getTracker(), sdk.getDiagnosticTracker(),
                loadedLineItem.lineItemId, loadedLineItem.adNetwork, getAdUnitId(), services.getGameId(), createImpressionBuilder(),
                loadedRequestInfo, services.isImpressionDataEnabled(), sdk.getDeviceInfo().getSdkVersion(), loadedLineItem.usageType,
                services.getInstallationId(), activity));
    }
}
