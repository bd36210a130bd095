package com.unity3d.mediation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each ad impression to the listeners the app subscribed.
 */
public final class ImpressionEventPublisher {
    private static final CopyOnWriteArrayList<IImpressionListener> listeners = new CopyOnWriteArrayList<>();

    private ImpressionEventPublisher() {
    }

    public static void subscribe(IImpressionListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void unsubscribe(IImpressionListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param impressionData the impression's data, or null when the server's configuration turns it off.
     */
    public static void publish(String adUnitId, ImpressionData impressionData) {
        for (IImpressionListener listener : listeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }

    public interface IImpressionListener {
        void onImpression(String adUnitId, ImpressionData impressionData);
    }
}
