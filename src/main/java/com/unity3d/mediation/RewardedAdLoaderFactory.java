/*
 * Makes per-network loaders for rewarded ads. createLoader looks up the network's rewarded adapter
 * in MediationAdaptersManager.INSTANCE and returns a loader that calls loadAd. loadAd builds a
 * configuration from a copy of the init parameters plus the activity's consent statuses, creates
 * the ad and loads it with a RewardedLoadListener that fills the LoadSlot.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.waterfallservice.AdLoaderFactory;
import com.unity3d.mediation.waterfallservice.AdNetworkLoader;
import com.unity3d.mediation.waterfallservice.LoadSlot;

import java.util.HashMap;
import java.util.Map;

public class RewardedAdLoaderFactory implements AdLoaderFactory<IMediationRewardedAd> {
    public final Activity activity;

    public RewardedAdLoaderFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AdNetworkLoader<IMediationRewardedAd> createLoader(AdNetwork adNetwork) throws IllegalArgumentException {
        IMediationRewardedAdapter adapter = MediationAdaptersManager.INSTANCE.getRewardedAdAdapterForAdNetwork(adNetwork);
        // The adapter is looked up once per createLoader call, and the returned lambda reuses it
        // for every load.
        return (result, initParameters) -> loadAd(adapter, result, initParameters);
    }

    private void loadAd(IMediationRewardedAdapter adapter, LoadSlot<IMediationRewardedAd> result, Map initParameters) {
        // The configuration gets its own HashMap copy, so the caller's parameter map is not shared
        // with it.
        Map<String, String> mutableInitParameters = new HashMap<String, String>(initParameters);
        Map<DataPrivacyLaw, ConsentStatus> privacy = DataPrivacy.getConsentStatuses(this.activity);
        MediationAdapterConfiguration specificConfig = new MediationAdapterConfiguration(mutableInitParameters, privacy);

        IMediationRewardedAd ad = adapter.createAd(this.activity, specificConfig);

        RewardedLoadListener listener = new RewardedLoadListener(this, result, ad);
        ad.load(listener);
    }
}
