package com.wellevia.morethan.managers.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wellevia.morethan.tools.LogTool;

import java.io.IOException;

/**
 * Camera preview (camera 0, the back camera) shown behind a screen (the AR red packet). The
 * camera is opened and previewed when the SurfaceView's surface is created, and released when the
 * surface is destroyed, so it follows the screen's own life without further calls.
 */
public class CameraPreviewManager implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreviewManager";

    private Activity mActivity;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private CameraPermissionListener mPermissionListener;

    private CameraPreviewManager(Activity activity, SurfaceView surfaceView) {
        mActivity = activity;
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    /**
     * A new manager for the surface; the preview starts once the surface exists.
     */
    public static CameraPreviewManager get(Activity activity, SurfaceView surfaceView) {
        return new CameraPreviewManager(activity, surfaceView);
    }

    /**
     * Told after each attempt to open the camera: true when it could not be opened (no camera
     * permission, or the camera is taken), false when it is open.
     */
    public void setPermissionListener(CameraPermissionListener listener) {
        mPermissionListener = listener;
    }

    private void startPreview() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(0);
            } catch (RuntimeException e) {
                LogTool.LogE(TAG, "open camera failed", e);
                mCamera = null;
            }
            if (mPermissionListener != null) {
                mPermissionListener.lackOfCameraPermissoin(mCamera == null);
            }
            if (mCamera == null) {
                return;
            }
        }
        try {
            setDisplayOrientation();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogTool.LogE(TAG, "startPreview failed", e);
        }
    }

    private void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Turns the preview upright for the current screen rotation.
     */
    private void setDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    public interface CameraPermissionListener {
        void lackOfCameraPermissoin(boolean lackOfCameraPermissoin);
    }
}
