/*
 * Adapts the mediation SDK's rewarded contract to the Vungle wrapper types, in the same way as the
 * interstitial adapter. createAd takes the placement id and optional ad markup, builds one
 * IVungleRewardedAd, and returns an ad whose load starts SDK initialization when needed. Both load
 * and show branch on whether ad markup was supplied. The shared IVungleAds instance coordinates
 * initialization across all ads.
 */
package com.unity3d.mediation.vungleadapter;

import android.content.Context;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.unity3d.mediation.vungleadapter.vungle.IVungleAds;
import com.unity3d.mediation.vungleadapter.vungle.IVungleRewardedAd;
import com.unity3d.mediation.vungleadapter.vungle.InitializationRequestData;
import com.unity3d.mediation.vungleadapter.vungle.VungleAds;
import com.unity3d.mediation.vungleadapter.vungle.VungleKeys;

/**
 * RewardedAdapter class managed by Mediation SDK
 */
public class RewardedAdapter implements IMediationRewardedAdapter {
    private final IVungleAds vungleAds;

    public RewardedAdapter() {
        this(VungleAds.vungleAds);
    }

    RewardedAdapter(final IVungleAds vungleAds) {
        this.vungleAds = vungleAds;
    }

    @Override
    public IMediationRewardedAd createAd(Context context, final MediationAdapterConfiguration configuration) {
        // Computed now so that a deferred initialization in load has the app id and mapped consent
        // without keeping the configuration.
        InitializationRequestData initializationRequestData = InitializationRequestData.create(configuration);
        String placementId = configuration.getAdapterParameter(VungleKeys.PLACEMENT_ID_KEY);
        // Decides the load and show variants: the markup versions when non-null, the plain
        // versions when null.
        final String adm = configuration.getAdapterParameter(VungleKeys.ADM_KEY);
        // One rewarded wrapper per createAd call, used by every later load and show on the
        // returned ad.
        final IVungleRewardedAd rewardedAd = vungleAds.createRewarded(placementId);
        return new IMediationRewardedAd() {
            @Override
            public void load(IMediationRewardedLoadListener loadListener) {
                // When the SDK is not initialized, the actual load runs from the initialization
                // callback, after any initialization already in progress finishes.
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
                            // Initialization failures are turned into a load failure with
                            // INITIALIZATION_ERROR, so the caller sees exactly one load outcome.
                            loadListener.onFailed(AdapterLoadError.INITIALIZATION_ERROR, "Vungle experienced a load error: " + error + " : " + message);
                        }
                    });
                }
            }

            @Override
            public void show(Context context, IMediationRewardedShowListener showListener) {
                if (adm == null) {
                    rewardedAd.showAd(showListener);
                } else {
                    rewardedAd.showAdForAdm(showListener, adm);
                }
            }

            @Override
            public String getAdSourceInstance() {
                // Returns an empty string for a null placement id.
                return placementId == null ? "" : placementId;
            }

            private void loadAd(String adm, IMediationRewardedLoadListener loadListener) {
                if (adm == null) {
                    rewardedAd.loadAd(loadListener);
                } else {
                    rewardedAd.loadAdForAdm(adm, loadListener);
                }
            }
        };
    }
}
