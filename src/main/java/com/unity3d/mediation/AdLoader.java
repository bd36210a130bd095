/*
 * Declares the one step that runs an ad unit's built waterfall, taking the callback to report a
 * loaded ad to, the requesting unit, its tracking info, the SDK version and the load's start time.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;
import com.unity3d.mediation.tracking.RequestInfoProvider;
import com.unity3d.mediation.waterfallservice.Waterfall;

public interface AdLoader {
    <L extends IMediationAdLoadListener, S extends IMediationAdShowListener, A extends IMediationAd<L, S>>
    void load(Waterfall waterfall, AdUnitInfo loadCallback, AdUnitRequest<L, S, A> adUnitRequest, RequestInfoProvider requestInfo, String sdkVersion, long loadStartTime);
}
