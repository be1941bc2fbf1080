/*
 * Thin subclass of CameraManager used for a background preview. The private constructor and the
 * get factory hand out a new manager for each SurfaceView. Opening, previewing and releasing the
 * camera are all inherited and follow the surface's lifetime.
 */
package com.wellevia.morethan.managers.camera;

import android.app.Activity;
import android.view.SurfaceView;

import com.wellevia.morethan.managers.CameraManager;

/**
 * Camera preview (camera 0, the back camera) shown behind a screen (the AR red packet): the preview
 * of CameraManager, which opens the camera when the SurfaceView's surface is created and releases it
 * when the surface is destroyed, so it follows the screen's own life without further calls.
 */
public class CameraPreviewManager extends CameraManager {

    private CameraPreviewManager(Activity activity, SurfaceView surfaceView) {
        super(activity, surfaceView);
    }

    /**
     * A new manager for the surface; the preview starts once the surface exists.
     */
    public static CameraPreviewManager get(Activity activity, SurfaceView surfaceView) {
        // Nothing is cached. Each call builds a new manager that adds its own callback to the
        // surface holder.
        return new CameraPreviewManager(activity, surfaceView);
    }

    /**
     * Told after each attempt to open the camera: true when it could not be opened (no camera
     * permission, or the camera is taken), false when it is open.
     */
    public interface CameraPermissionListener extends CameraManager.CameraPermissionListener {
    }
}
