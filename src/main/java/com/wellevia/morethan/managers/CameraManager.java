/*
 * Remote-camera helper over the legacy android.hardware.Camera API. The surface callbacks drive
 * the camera's lifetime: it opens and previews when the surface is created and is released when
 * the surface is destroyed. startPreview and stop do the same on demand. switchCamera cycles
 * through the cameras. takePhoto writes each JPEG to DCIM/Camera, restarts the preview, and
 * records the path. setCameraOrientation must run on an open camera before each preview.
 */
package com.wellevia.morethan.managers;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wellevia.morethan.tools.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Remote-camera helper over android.hardware.Camera. The camera is opened and previewed in the
 * SurfaceView when its surface is created (or on startPreview), and released when the surface is
 * destroyed (or on stop). Photos are written as JPEG files under DCIM/Camera, and their paths are
 * kept in the order they were taken for the preview screen.
 */
public class CameraManager implements SurfaceHolder.Callback {

    private static final String TAG = "CameraManager";

    private Activity mActivity;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Index into the device's camera list. It starts at 0 and switchCamera cycles it.
     */
    private int mCameraId = 0;
    private CameraPermissionListener mPermissionListener;
    private String mLastTempPicPath;
    /**
     * Paths of the saved photos. The list only grows while this manager lives.
     */
    private ArrayList<String> mTempPicList = new ArrayList<String>();

    public CameraManager(Activity activity, SurfaceView surfaceView) {
        mActivity = activity;
        mHolder = surfaceView.getHolder();
        // Registering here ties the camera to the surface: surfaceCreated opens it and
        // surfaceDestroyed releases it.
        mHolder.addCallback(this);
    }

    /**
     * Told after each attempt to open the camera: true when it could not be opened (no camera
     * permission, or the camera is taken), false when it is open.
     */
    public void setPermissionListener(CameraPermissionListener listener) {
        mPermissionListener = listener;
    }

    /**
     * Opens the camera if it is not open yet and starts the preview in the surface.
     */
    public void startPreview() {
        // An already open camera is reused; only orientation and preview are applied again.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                LogTool.LogE(TAG, "open camera " + mCameraId + " failed", e);
                mCamera = null;
            }
            if (mPermissionListener != null) {
                // The listener hears every open attempt, with false on success and true on
                // failure.
                mPermissionListener.lackOfCameraPermissoin(mCamera == null);
            }
            if (mCamera == null) {
                return;
            }
        }
        try {
            setCameraOrientation();
            // setPreviewDisplay throws IOException when the surface cannot be used. The preview
            // then stays off, but the camera stays open.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogTool.LogE(TAG, "startPreview failed", e);
        }
    }

    /**
     * Stops the preview and releases the camera. Repeat calls do nothing.
     */
    public void stop() {
        if (mCamera != null) {
            // The preview stops before release. Resetting to null lets the next startPreview open
            // the camera again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Moves to the next camera (back to front and round again) and previews it. With a single
     * camera nothing changes.
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        stop();
        // With two cameras the id goes 0 → 1 → 0. With three it goes 0 → 1 → 2 → 0.
        mCameraId = (mCameraId + 1) % count;
        startPreview();
    }

    /**
     * Takes a JPEG and writes it to a new file. onSuccess comes after the file is written and the
     * preview restarted; onError when the camera is not open or the file cannot be written.
     */
    public void takePhoto(final TakePhotoCallBack callBack) {
        // With no open camera, onError is called at once, on the caller's thread.
        if (mCamera == null) {
            if (callBack != null) {
                callBack.onError();
            }
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The mkdirs result is not checked. A folder that cannot be made shows up as an
                // IOException when the file is opened.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = null;
                boolean saved = false;
                try {
                    dir.mkdirs();
                    fos = new FileOutputStream(file);
                    fos.write(data);
                    saved = true;
                } catch (IOException e) {
                    LogTool.LogE(TAG, "save photo failed", e);
                } finally {
                    // Closing in finally releases the stream whether or not the write succeeded. A
                    // failed close is only printed and does not change saved.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // takePicture stops the preview, so it is started again for the next shot.
                camera.startPreview();
                if (saved) {
                    mLastTempPicPath = file.getAbsolutePath();
                    mTempPicList.add(mLastTempPicPath);
                    LogTool.LogSave(TAG, "takePhoto--->" + mLastTempPicPath);
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } else if (callBack != null) {
                    callBack.onError();
                }
            }
        });
    }

    public String getLastTempPicPath() {
        return mLastTempPicPath;
    }

    /**
     * Paths of the photos taken with this manager, oldest first.
     */
    public ArrayList<String> getmTempPicList() {
        return mTempPicList;
    }

    /**
     * Turns the preview and the saved picture upright for the current screen rotation.
     */
    private void setCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        // Maps the screen rotation to degrees; ROTATION_0 leaves degrees at 0.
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
        int display;
        int picture;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its turn is the other way round.
            display = (360 - (info.orientation + degrees) % 360) % 360;
            picture = (info.orientation - degrees + 360) % 360;
        } else {
            // Worked example: back camera at 90 with the screen at 0 gives display (90−0+360)%360
            // = 90 and picture (90+0)%360 = 90.
            display = (info.orientation - degrees + 360) % 360;
            picture = (info.orientation + degrees) % 360;
        }
        mCamera.setDisplayOrientation(display);
        // The saved JPEG's rotation is set through Parameters, apart from the preview's display
        // orientation.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(picture);
        mCamera.setParameters(parameters);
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
        void lackOfCameraPermissoin(boolean islack);
    }

    public interface TakePhotoCallBack {
        void onSuccess();

        void onError();
    }
}
