/*
 * Adapts an ad network SDK wrapper to the mediation rewarded-ad interface, following the same
 * order as the interstitial adapter: initialize, check the zone, then load. On top of the common
 * request data, it reads two dialog flags from the adapter parameters. It wraps everything in
 * rewarded request data, which is used for initialization, loading and source reporting.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyKeys;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyRewardedAd;
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData;
import com.unity3d.mediation.adcolonyadapter.adcolony.RewardedAdRequestData;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

public class RewardedAdapter implements IMediationRewardedAdapter {
    /**
     * Shared by every rewarded ad this adapter instance creates.
     */
    private final IAdColonyAds adColonyAds  = new AdColonyAds();

    @Override
    public IMediationRewardedAd createAd(Context context, MediationAdapterConfiguration configuration) {
        final IAdColonyRewardedAd rewardedAd = adColonyAds.createRewarded();
        // Flags and request data are parsed once per ad here, not on each load.
        final RewardedAdRequestData rewardedAdRequest = getRequestData(configuration);

        return new IMediationRewardedAd() {
            @Override
            public String getAdSourceInstance() {
                return rewardedAdRequest.getZoneId();
            }

            @Override
            public void load(IMediationRewardedLoadListener loadListener) {
                adColonyAds.ensureInitialization(context, rewardedAdRequest, new IMediationInitializationListener() {
                    @Override
                    public void onInitialized() {
                        // Checked after initialization, so a bad zone id still goes through
                        // ensureInitialization first and then fails with ADAPTER_PARAM_FAILURE.
                        if (adColonyAds.isInvalidZoneId(rewardedAdRequest.getZoneId())) {
                            loadListener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE, "AdColony experienced a load error: zoneId is null or invalid");
                            return;
                        }

                        // The mediation load listener is passed straight through, so the network
                        // ad reports load success or failure itself.
                        rewardedAd.loadAd(rewardedAdRequest, loadListener);
                    }

                    @Override
                    public void onFailed(AdapterInitializationError error, String message) {
                        // The initialization error and its message survive only as text in the
                        // load failure.
                        loadListener.onFailed(AdapterLoadError.INITIALIZATION_ERROR, "AdColony experienced a load error: " + error + " : " + message);
                    }
                });
            }

            @Override
            public void show(Context context, IMediationRewardedShowListener showListener) {
                rewardedAd.showAd(showListener);
            }
        };
    }

    private RewardedAdRequestData getRequestData(MediationAdapterConfiguration configuration) {
        String confirmationDialogEnabled = configuration.getAdapterParameter(AdColonyKeys.CONFIRMATION_DIALOG_ENABLED_KEY);
        String resultDialogEnabled = configuration.getAdapterParameter(AdColonyKeys.RESULT_DIALOG_ENABLED_KEY);

        // A missing parameter means false; otherwise Boolean.parseBoolean gives true only for
        // "true" in any letter case, so "TRUE" turns the flag on while "1" or "yes" leave it off.
        boolean isConfirmationEnabled = confirmationDialogEnabled != null ? Boolean.parseBoolean(confirmationDialogEnabled) : false;
        boolean isResultDialogEnabled = resultDialogEnabled != null ? Boolean.parseBoolean(resultDialogEnabled) : false;

        // The shared request data is built from the same configuration and wrapped together with
        // both flags.
        RequestData requestData = RequestData.create(configuration);
        return new RewardedAdRequestData(requestData, isConfirmationEnabled, isResultDialogEnabled);
    }
}
