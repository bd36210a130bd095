/*
 * Adapts the mediation SDK's interstitial contract to the Vungle wrapper types. createAd reads the
 * placement id and optional ad markup from the configuration and creates one
 * IVungleInterstitialAd. It returns an ad object whose load first makes sure the SDK is
 * initialized, and whose load and show choose between the markup path and the plain path. The
 * IVungleAds instance, by default the static VungleAds singleton, is the state shared across all
 * ads.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.vungleadapter.vungle.IVungleAds;
import com.unity3d.mediation.vungleadapter.vungle.IVungleInterstitialAd;
import com.unity3d.mediation.vungleadapter.vungle.InitializationRequestData;
import com.unity3d.mediation.vungleadapter.vungle.VungleAds;
import com.unity3d.mediation.vungleadapter.vungle.VungleKeys;

/**
 * InterstitialAdapter class managed by Mediation SDK
 */
public class InterstitialAdapter implements IMediationInterstitialAdapter {
    /**
     * The package-private constructor lets another IVungleAds be supplied; the public constructor
     * uses the shared singleton.
     */
    private final IVungleAds vungleAds;

    public InterstitialAdapter() {
        this(VungleAds.vungleAds);
    }

    InterstitialAdapter(final IVungleAds vungleAds) {
        this.vungleAds = vungleAds;
    }

    @Override
    public IMediationInterstitialAd createAd(Context context, final MediationAdapterConfiguration configuration) {
        // Built before any load, so a later load can start initialization without the
        // configuration. It carries the app id and the consent mapped from the privacy law
        // parameters.
        InitializationRequestData initializationRequestData = InitializationRequestData.create(configuration);
        String placementId = configuration.getAdapterParameter(VungleKeys.PLACEMENT_ID_KEY);
        // A null adm selects loadAd and showAd; a non-null value selects the markup variants. The
        // same value decides both load and show, so the two stay on the same path.
        final String adm = configuration.getAdapterParameter(VungleKeys.ADM_KEY);
        // Created once per createAd call and reused by every load and show on the returned object.
        final IVungleInterstitialAd interstitialAd = vungleAds.createInterstitial(placementId);
        return new IMediationInterstitialAd() {
            @Override
            public void load(IMediationInterstitialLoadListener loadListener) {
                // If the SDK is not ready, the load waits inside the initialization listener.
                // VungleAds queues that listener when an initialization is already running, so
                // concurrent loads share one init.
                if (vungleAds.isSdkInitialized()) {
                    loadAd(adm, loadListener);
                } else {
                    vungleAds.initialize(context, initializationRequestData, new IMediationInitializationListener() {
                        @Override
                        public void onInitialized() {
                            loadAd(adm, loadListener);
                        }

                        @Override
                        public void onFailed(AdapterInitializationError error, String message) {
                            // An initialization failure reaches the load listener as
                            // INITIALIZATION_ERROR, with the error and message appended to the
                            // text.
                            loadListener.onFailed(AdapterLoadError.INITIALIZATION_ERROR, "Vungle experienced a load error: " + error + " : " + message);
                        }
                    });
                }
            }

            @Override
            public void show(Context context, IMediationInterstitialShowListener showListener) {
                if (adm == null) {
                    interstitialAd.showAd(showListener);
                } else {
                    interstitialAd.showAdForAdm(showListener, adm);
                }
            }

            @Override
            public String getAdSourceInstance() {
                // A missing placement id is reported as an empty string rather than null.
                return placementId == null ? "" : placementId;
            }

            private void loadAd(String adm, IMediationInterstitialLoadListener loadListener) {
                if (adm == null) {
                    interstitialAd.loadAd(loadListener);
                } else {
                    interstitialAd.loadAdForAdm(adm, loadListener);
                }
            }
        };
    }
}
