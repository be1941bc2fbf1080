/*
 * A camera screen whose shutter can also be fired from the band's remote-photo mode. initUI sizes
 * the preview surface to 4:3 of the screen width. If camera and storage access are already
 * granted, it creates a CameraManager whose permission callback enters remote mode. Otherwise it
 * requests both, and onRequestPermissionsResult creates the manager, starts the preview and enters
 * remote mode itself. Band shutter events press the on-screen shutter button, so both sources
 * share the same 800 ms debounce. The thumbnail opens RemotePhotoPreviewActivity with the
 * temporary photo list. Leaving through back or the title first asks the band to exit remote mode
 * and finishes in that callback.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.managers.CameraManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.sdk.BSRemoteMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.bumptech.glide.Glide;

public class RemoteTakePhotoActivity extends BaseActivity implements View.OnClickListener{

    private  final String TAG = "RemoteTakePhotoActivity";
    /**
     * Holds the time of the last accepted shot, used for the shutter debounce in onClick.
     */
    private long lastShotTime;
    private ImageView takePhotoButton;
    private ImageView previewImage;
    private SurfaceView previewSurface;
    /**
     * Stays null until a camera path has run. onPause, onDestroy and onRemoteEvent check for null
     * before using it.
     */
    private CameraManager cameraManager;
    private BraceletManager braceletManager;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private ImageView switchButton;
    /**
     * Both are required. A request for either one always asks for the pair under request code 1.
     */
    private final String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Limits onRestart to one permission request per return from the stopped state. onStop clears
     * it again.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs when the screen comes back after onStop. Because onStop resets the flag, each such
     * return triggers one permission request.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(!permissionRequested){
            PermissionUtil.requestPermissions(RemoteTakePhotoActivity.this,PermissionUtil.makePermission(RemoteTakePhotoActivity.this,permissions),1);
            permissionRequested = true;
        }
    }

    /**
     * The full-screen window flag is set in the hook that returns the layout, before that layout
     * is returned.
     */
    @Override
    protected int getContentLayoutID() {
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_remote_takephoto;
    }

    @Override
    protected void initWindow() {
        //设置透明状态栏
        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initData() {
        braceletManager = BraceletManager.getManager();
    }

    @Override
    protected void initUI() {
        //init title
        initTitle(getString(R.string.拍照), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getString(R.string.请稍候),false,false);
                braceletManager.exitRemoteMode(new BSExitRemoteModeListener() {
                    @Override
                    public void onExitRemoteMode(EnumCmdStatus enumCmdStatus) {
                        LogTool.LogSave("TAG", "onExitRemoteMode--->" + enumCmdStatus.name());
                        dismissProgressDialog();
                        finish();
                    }
                });
            }
        });
        ((TextView)mToolbar.findViewById(R.id.include_toolbar_title)).setTextColor(Color.WHITE);
        mToolbar.setBackgroundColor(Color.BLACK);
        mToolbar.setNavigationIcon(R.drawable.icon_back_white);
        findViewById(R.id.iv_horline).setVisibility(View.GONE);

        takePhotoButton = (ImageView)findViewById(R.id.btn_takePic);
        previewImage = (ImageView)findViewById(R.id.img_preview);
        previewSurface = (SurfaceView)findViewById(R.id.surfaceView);

        takePhotoButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams layoutParam  =  previewSurface.getLayoutParams();
        // Height is four thirds of the display width, a 4:3 portrait preview. For example, 1080 px
        // wide gives 1080 × 1.3333334 ≈ 1440.00007, which casts to 1440.
        layoutParam.height=(int)(width * 1.3333334F);
        previewSurface.setLayoutParams(layoutParam);

        if(previewSurface != null){
            // Both permissions must already be granted to build the camera here. Otherwise the
            // request result path builds it.
            if(PermissionUtil.checkPermission(RemoteTakePhotoActivity.this,Manifest.permission.CAMERA)
                    &&PermissionUtil.checkPermission(RemoteTakePhotoActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                cameraManager = new CameraManager(this, previewSurface);
                cameraManager.setPermissionListener(new CameraManager.CameraPermissionListener() {
                    @Override
                    public void lackOfCameraPermissoin(boolean islack) {
                        // Missing camera access shows a toast and closes the screen. Success
                        // starts remote mode once and then clears the listener, so later callbacks
                        // cannot enter remote mode again.
                        if (islack) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.请打开相机权限), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            //  请求设备进入遥控拍照模式
                            enterPhotoMode();
                            cameraManager.setPermissionListener(null);
                        }
                    }
                });
            }else{
                // The outcome is handled in onRequestPermissionsResult under request code 1.
                PermissionUtil.requestPermissions(RemoteTakePhotoActivity.this,PermissionUtil.makePermission(RemoteTakePhotoActivity.this,permissions),1);
            }
        }

        // A non-cancelable dialog whose OK button closes the screen. enterPhotoMode fills in its
        // message only when entering remote mode fails.
        dialogBuilder = new AlertDialog.Builder(this);
        dialog = dialogBuilder.setTitle(getString(R.string.提示))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        switchButton = (ImageView)findViewById(R.id.img_switch);
        switchButton.setOnClickListener(this);
    }

    /**
     * Asks the band for photo remote mode and registers the handler for band shutter events. The
     * second listener stays in place after entry succeeds.
     */
    private void enterPhotoMode() {
        braceletManager.enterRemoteMode(BSRemoteMode.RemoteMode.REMOTE_MODE_PHOTO, new BSEnterRemoteModeListener() {
            @Override
            public void onEnterRemoteMode(EnumCmdStatus enumCmdStatus, BSRemoteMode.RemoteMode remoteMode) {
                LogTool.LogSave("RemoteTakePhotoActivity", "onEnterRemoteMode--->" + enumCmdStatus.name());
                // 如果没有执行成功 提示用户退出重试
                if (enumCmdStatus != EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                    dialog.setMessage(getString(R.string.遥控拍照异常请退出重试));
                    dialog.show();
                }
            }
        }, new BSRemoteEventListener() {
            @Override
            public void onRemoteEvent(BSRemoteMode.RemoteEvent remoteEvent) {
                LogTool.LogSave("RemoteTakePhotoActivity", "onRemoteEvent");
                // 手环点击拍照的时候 同样拍照
                if (cameraManager != null) {
                    takePhotoButton.performClick();
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground.
        if(cameraManager != null){
            cameraManager.stop();
        }
    }

    @Override
    protected void onStop() {
        // Reset here so the next onRestart asks for permissions again.
        permissionRequested = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cameraManager != null){
            cameraManager.stop();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btn_takePic://拍照
                // Shots closer together than 800 ms are dropped. For example, shots at 1000 ms and
                // 1500 ms are 500 apart, so the second is ignored, while one at 1800 ms is taken.
                if(System.currentTimeMillis() - lastShotTime >= 800){
                    // The time is recorded before the capture result arrives, so a failed shot
                    // still starts the 800 ms window.
                    lastShotTime = System.currentTimeMillis();
                    cameraManager.takePhoto(new CameraManager.TakePhotoCallBack()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // On success, the thumbnail shows the newest temporary picture.
                            Glide.with(RemoteTakePhotoActivity.this).load(cameraManager.getLastTempPicPath()).into(previewImage);
                        }

                        @Override
                        public void onError()
                        {
                            LogTool.LogE(TAG,"takePhoto---> error");
                        }
                    });
                }
                break;
            case R.id.img_preview://预览照片
                // Passes the temporary photo paths in the "DATA"/"PHOTO_LIST" Bundle layout that
                // RemotePhotoPreviewActivity reads.
                if(cameraManager.getmTempPicList() != null)
                {
                    Bundle mDataBundle = new Bundle();
                    mDataBundle.putStringArrayList("PHOTO_LIST", cameraManager.getmTempPicList());
                    Intent mPreviewIntent = new Intent(RemoteTakePhotoActivity.this, RemotePhotoPreviewActivity.class);
                    mPreviewIntent.putExtra("DATA",mDataBundle);
                    startActivity(mPreviewIntent);
                }
                break;
            case R.id.img_switch:
                cameraManager.switchCamera();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogTool.LogE(TAG,"permissions.length: " + permissions.length);
        // Code 1 is used by both permission requests in this class.
        if(requestCode == 1){
            int len = permissions.length;
            boolean hasPermission =true;
            boolean hasWriteEx = true;
            // Walks every returned permission. A permission missing from the result arrays leaves
            // its flag at the starting value of true.
            for(int i = 0;i<len;i++){
                if(permissions[i].equals(Manifest.permission.CAMERA)){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        hasPermission = true;
                    }else{
                        hasPermission = false;
                    }
                }else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        hasWriteEx = true;
                    }else{
                        hasWriteEx =false;
                    }
                }
            }
            if(hasPermission && hasWriteEx){
                // On this path the preview is started directly and no permission listener is set,
                // so enterPhotoMode is called from here.
                cameraManager = new CameraManager(this, previewSurface);
                cameraManager.startPreview();// 开始预览
                enterPhotoMode();
            }else{
                // Replaces the shared dialog with one that explains the missing permissions. Its
                // OK button also closes the screen.
                dialog = dialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.缺少拍照和存储权限将退出))
                        .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

        }
    }

    /**
     * Back behaves like the title's back action: the screen finishes only after the band reports
     * leaving remote mode.
     */
    @Override
    public void onBackPressed() {
        showProgressDialog(getString(R.string.请稍候),false,false);
        braceletManager.exitRemoteMode(new BSExitRemoteModeListener() {
            @Override
            public void onExitRemoteMode(EnumCmdStatus enumCmdStatus) {
                LogTool.LogSave("TAG", "onExitRemoteMode--->" + enumCmdStatus.name());
                dismissProgressDialog();
                finish();
            }
        });
    }
}
