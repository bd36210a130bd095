// Stand-in for Google Play services' advertising-id service, which Robolectric does not have:
// a Binder answering the two transactions AdvertisingIdProvider sends, registered for its intent.
package com.unity3d.mediation.standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import static org.robolectric.Shadows.shadowOf;

public class AdvertisingIdServiceStandIn extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;
    private static final int SET_AD_TRACKING_LIMITED = 2;

    private final String advertisingId;
    private volatile boolean adTrackingLimited;

    public AdvertisingIdServiceStandIn(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /** Makes binding to the advertising-id intent reach this service. */
    public void register(Application application) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), this);
    }

    public boolean isAdTrackingLimited() {
        return adTrackingLimited;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case GET_ID:
                reply.writeNoException();
                // Always the id fixed at construction, unlike the real service, whose device id
                // the user can reset.
                reply.writeString(advertisingId);
                return true;
            case SET_AD_TRACKING_LIMITED:
                adTrackingLimited = data.readInt() != 0;
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            default:
                return false;
        }
    }
}
