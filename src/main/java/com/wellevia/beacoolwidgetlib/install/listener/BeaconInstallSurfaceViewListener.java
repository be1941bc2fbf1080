/*
 * Callbacks for when an install surface is created and destroyed.
 */
package com.wellevia.beacoolwidgetlib.install.listener;

public interface BeaconInstallSurfaceViewListener
{
    void onSurfaceCreate();
    void onSurfaceDestory();
}
