package com.unity3d.mediation.instantiationservice;

import java.util.UUID;

/**
 * Identifies this instance of the SDK: one random UUID, made once.
 */
public class SessionInfo {
    public final String uuid = UUID.randomUUID().toString();

    public String getInstanceId() {
        return uuid;
    }
}
