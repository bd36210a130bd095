/*
 * Gives the installation's id through its one getter.
 */
package com.unity3d.mediation;

public interface InstallationInfo {
    String getInstallationId();
}
