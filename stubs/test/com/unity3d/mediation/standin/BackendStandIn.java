// Stand-in for Unity's mediation backend (the instantiation service, the tracking collector and a
// publisher's S2S endpoint), which can't be had here: a MockWebServer dispatcher that answers
// .../initialize and .../waterfall from the data it is given and accepts every other post.
package com.unity3d.mediation.standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BackendStandIn extends Dispatcher {
    /** What .../initialize answers: adapter classes, host names, SDK configuration. */
    public volatile Sdk.InitializationResponse initializationResponse = Sdk.InitializationResponse.getDefaultInstance();

    private final Map<String, Sdk.ConfigurationResponse.AdUnit> adUnits = new ConcurrentHashMap<>();
    private final List<RecordedRequest> received = new CopyOnWriteArrayList<>();

    /** Serves an ad unit's format and waterfall to .../waterfall requests naming it. */
    public void putAdUnit(String adUnitId, Sdk.ConfigurationResponse.AdUnit adUnit) {
        adUnits.put(adUnitId, adUnit);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        received.add(request);
        String path = request.getPath();
        if (path.endsWith("/initialize")) {
            return protobuf(initializationResponse.toByteArray());
        }
        if (path.endsWith("/waterfall")) {
            try {
                Sdk.ConfigurationRequest configurationRequest = Sdk.ConfigurationRequest.parseFrom(body(request));
                Sdk.ConfigurationResponse.AdUnit adUnit = adUnits.get(configurationRequest.getAdUnitId());
                if (adUnit == null) {
                    return new MockResponse().setResponseCode(404).setBody("Unknown ad unit " + configurationRequest.getAdUnitId());
                }
                return protobuf(Sdk.ConfigurationResponse.newBuilder().setAdUnit(adUnit).build().toByteArray());
            } catch (InvalidProtocolBufferException e) {
                return new MockResponse().setResponseCode(400).setBody(e.getMessage());
            }
        }
        return new MockResponse().setResponseCode(200);
    }

    /** The bodies of the posts received at paths ending in {@code pathSuffix}, in order. */
    public List<byte[]> bodies(String pathSuffix) {
        List<byte[]> bodies = new ArrayList<>();
        for (RecordedRequest request : received) {
            if (request.getPath().endsWith(pathSuffix)) {
                bodies.add(body(request));
            }
        }
        return bodies;
    }

    private static byte[] body(RecordedRequest request) {
        return request.getBody().clone().readByteArray();
    }

    private static MockResponse protobuf(byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", "application/x-protobuf").setBody(new Buffer().write(bytes));
    }

    public static Sdk.InitializationResponse.AdapterClass adapterClass(Enums.AdNetworkName network, Enums.UsageType usageType, String... parameters) {
        Sdk.InitializationResponse.AdapterClass.Builder builder = Sdk.InitializationResponse.AdapterClass.newBuilder()
                .setAdnetworkName(network).setUsageType(usageType);
        for (int i = 0; i < parameters.length; i += 2) {
            builder.putParameters(parameters[i], parameters[i + 1]);
        }
        return builder.build();
    }

    public static Sdk.ConfigurationResponse.AdUnit adUnit(Enums.AdUnitFormat format, Sdk.ConfigurationResponse.LineItem... lineItems) {
        Sdk.ConfigurationResponse.Waterfall.Builder waterfall = Sdk.ConfigurationResponse.Waterfall.newBuilder().setWaterfallId("waterfall-" + format);
        for (Sdk.ConfigurationResponse.LineItem lineItem : lineItems) {
            waterfall.addLineItems(lineItem);
        }
        return Sdk.ConfigurationResponse.AdUnit.newBuilder().setAdUnitFormat(format).setWaterfall(waterfall).build();
    }

    public static Sdk.ConfigurationResponse.LineItem lineItem(String id, Enums.AdNetworkName network, String... parameters) {
        Sdk.ConfigurationResponse.LineItem.Builder builder = Sdk.ConfigurationResponse.LineItem.newBuilder()
                .setLineItemId(id).setAdNetwork(network).setLineItemName(id).setLineItemUsageType(Enums.UsageType.TRADITIONAL)
                .setPubRev(0.012).setPubRevCurrency("USD").setPubRevAccuracy("estimated");
        for (int i = 0; i < parameters.length; i += 2) {
            builder.putItemParameters(parameters[i], parameters[i + 1]);
        }
        return builder.build();
    }
}
