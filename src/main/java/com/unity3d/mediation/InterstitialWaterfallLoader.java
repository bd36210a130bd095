package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.waterfallservice.AdLoaderFactory;
import com.unity3d.mediation.waterfallservice.AdNetworkLoader;
import com.unity3d.mediation.waterfallservice.LoadSlot;

import java.util.HashMap;
import java.util.Map;

// Implements the code for loading an interstitial ad using an AdLoader object.
public class InterstitialWaterfallLoader implements AdLoaderFactory<IMediationInterstitialAd> {

    public final Activity activity;

    /**
     * Creates an instance of the `InterstitialWaterfallLoader` class.
     * @param activity The activity passed to the mediation adapter.
     */
    public InterstitialWaterfallLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates an object for loading an ad of type IMediationInterstitialAd from a given source.
     * @param adNetwork The ad network to load an interstitial ad from.
     * @return AdLoader object for loading a IMediationInterstitialAd.
     * @throws IllegalArgumentException Thrown by the adapters manager for the given ad network.
     */
    @Override
    public AdNetworkLoader<IMediationInterstitialAd> createLoader(AdNetwork adNetwork) throws IllegalArgumentException {
        // Looks up the adapter when the loader is created, so an unsupported network throws here
        // and not at load time.
        IMediationInterstitialAdapter adapter = MediationAdaptersManager.INSTANCE.getInterstitialAdAdapterForAdNetwork(adNetwork);
        return (loadResult, config) -> loadAd(adapter, loadResult, config);
    }

    private void loadAd(IMediationInterstitialAdapter adapter, LoadSlot<IMediationInterstitialAd> loadResult, Map<String, String> config) {
        // Copied so the adapter configuration does not share the caller's map.
        HashMap<String, String> configMap = new HashMap<>(config);
        // Consent is read on every load, so a consent change applies to the next load.
        Map<DataPrivacyLaw, ConsentStatus> consentStates = DataPrivacy.getConsentStatuses(activity);
        MediationAdapterConfiguration mediationConfig = new MediationAdapterConfiguration(configMap, consentStates);
        IMediationInterstitialAd loadedAd = adapter.createAd(activity, mediationConfig);
        // The callback is given the ad it reports, so the slot receives the same object that was
        // loaded.
        loadedAd.load(new InterstitialLoadCallback(this, loadResult, loadedAd));
    }
}
