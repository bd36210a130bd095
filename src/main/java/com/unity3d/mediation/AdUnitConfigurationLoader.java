/*
 * Fetches an ad unit's configuration from the instantiation service and checks it before returning
 * it. requestConfiguration sends the "requested" event and calls the service with the game id, ad
 * unit id, bundle id, entries, consent statuses and the stored scrub_pii flag. On an IOException
 * it sends the "failed" event and throws MediationException. fetchConfiguration then requires an
 * ad unit whose format matches the requested type and sends the "succeeded" event. It turns every
 * exception into a LoadException. The tracker may be null, and each event is skipped in that case.
 */
package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.ConfigurationRequestEntry;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.tracking.TrackingListener;

import java.io.IOException;
import java.util.ArrayList;

public class AdUnitConfigurationLoader implements AdUnitConfigLoader {
    public final InstantiationService instantiationService;
    public final TrackingListener tracker;

    public AdUnitConfigurationLoader(InstantiationService instantiationService, TrackingListener tracker) {
        this.instantiationService = instantiationService;
        this.tracker = tracker;
    }

    /**
     * A missing ad unit or a wrong format also raises MediationException, so those cases reach the
     * caller as NETWORK_ERROR. Any other exception becomes UNKNOWN. The adUnitType string is used
     * only for tracking; the format check uses adUnitRequest.getAdUnitType().
     */
    @Override
    public Sdk.ConfigurationResponse fetchConfiguration(AdUnitRequest adUnitRequest, String adUnitType, ArrayList<ConfigurationRequestEntry> requestEntries, String installationId) throws LoadException {
        try {
            Sdk.ConfigurationResponse response = requestConfiguration(adUnitRequest, requestEntries, adUnitType, installationId);
            // The whole response is logged at finer level before it is checked.
            Logger.finer(response.toString());

            Sdk.ConfigurationResponse.AdUnit unit = response.getAdUnit();
            if (unit == null) {
                throw new MediationException("Requested Ad Unit was not found.");
            }

            Enums.AdUnitFormat adUnitFormat = unit.getAdUnitFormat();
            // format the configuration must have for the requested ad unit type
            Enums.AdUnitFormat requestedFormat;
            // Any other ad unit type expects UNRECOGNIZED, so the check below passes only if the
            // response's format is UNRECOGNIZED too.
            switch (adUnitRequest.getAdUnitType()) {
                case REWARDED:
                    requestedFormat = Enums.AdUnitFormat.REWARDED;
                    break;
                case INTERSTITIAL:
                    requestedFormat = Enums.AdUnitFormat.INTERSTITIAL;
                    break;
                case BANNER:
                    requestedFormat = Enums.AdUnitFormat.BANNER;
                    break;
                default:
                    requestedFormat = Enums.AdUnitFormat.UNRECOGNIZED;
            }
            if (!adUnitFormat.equals(requestedFormat)) {
                throw new MediationException("Requested Ad Unit has incorrect format.");
            }

            // Sent only after both the presence check and the format check have passed.
            if (tracker != null) {
                tracker.onAdUnitConfigRequestSucceeded(adUnitRequest.services.getGameId(), adUnitRequest.getAdUnitId(), adUnitType, installationId);
            }

            return response;
        } catch (MediationException e) {
            throw new LoadException("Exception raised while retrieving the Ad Unit Configuration: " + e, LoadError.NETWORK_ERROR);
        } catch (Exception e) {
            throw new LoadException("Unknown error occurred while making load request in ad unit: " + e, LoadError.UNKNOWN);
        }
    }

    /**
     * Only IOException is converted here, after the "failed" event. Any other exception from the
     * service propagates unchanged.
     */
    public final Sdk.ConfigurationResponse requestConfiguration(AdUnitRequest adUnitRequest, ArrayList<ConfigurationRequestEntry> requestEntries, String adUnitType, String installationId) throws MediationException {
        try {
            if (tracker != null) {
                tracker.onAdUnitConfigRequested(adUnitRequest.services.getGameId(), adUnitRequest.getAdUnitId(), adUnitType, installationId);
            }

            return instantiationService.getConfiguration(
                    adUnitRequest.services.getGameId(),
                    adUnitRequest.getAdUnitId(),
                    adUnitRequest.bundleId,
                    requestEntries,
                    DataPrivacy.getConsentStatuses(adUnitRequest.context),
                    adUnitRequest.context.getSharedPreferences(DataPrivacy.PREFERENCES, Context.MODE_PRIVATE).getBoolean("scrub_pii", false),
                    installationId);
        } catch (IOException e) {
            if (tracker != null) {
                tracker.onAdUnitConfigRequestFailed(adUnitRequest.services.getGameId(), adUnitRequest.getAdUnitId(), adUnitType, installationId);
            }
            throw new MediationException("Failed to fetch Ad Unit due to connectivity issues: " + e.getMessage(), e);
        }
    }
}
