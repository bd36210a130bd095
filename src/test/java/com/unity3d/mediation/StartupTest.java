/*
 * Checks that starting the app alone creates the SDK instance and registers the AdColony and
 * Vungle adapters with AdUtils, whose reported adapter and SDK versions are compared with fixed
 * strings or AdColony's own version; AdMob, which has no adapter registered, reports "N/A" for
 * both.
 */
package com.unity3d.mediation;

import com.adcolony.sdk.AdColony;
import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartupTest extends SdkTestBase {
    @Test
    public void appStartBuildsTheSdkAndRegistersBothAdapters() {
        host.startApp();

        assertNotNull(MediationSdkImpl.instance);
        assertEquals("0.4.0", AdUtils.getAdapterVersion(Enums.AdNetworkName.ADCOLONY));
        assertEquals(AdColony.getSDKVersion(), AdUtils.getSdkVersion(Enums.AdNetworkName.ADCOLONY));
        assertEquals("0.4.0", AdUtils.getAdapterVersion(Enums.AdNetworkName.VUNGLE));
        assertEquals("6.10.3", AdUtils.getSdkVersion(Enums.AdNetworkName.VUNGLE));
        assertEquals("N/A", AdUtils.getAdapterVersion(Enums.AdNetworkName.ADMOB));
        assertEquals("N/A", AdUtils.getSdkVersion(Enums.AdNetworkName.ADMOB));
    }
}
