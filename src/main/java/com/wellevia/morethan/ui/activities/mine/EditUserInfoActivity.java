/*
 * Lets the user edit nickname, sex, birth date, height and weight and replace the head image. Each
 * field has an edited copy and a saved copy, both loaded from the user cache in initUI. Dialogs
 * change only the edited copy, and refreshSaveState shows the Save menu item whenever the copies
 * differ. Saving commits straight to BandDataManager when device 0 is not connected; otherwise the
 * values go to the band and are committed in setUserInfoListener when it answers. A new head image
 * passes through CropHelper, whose onPhotoCropped callback copies and uploads it on a worker
 * thread.
 */
package com.wellevia.morethan.ui.activities.mine;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.account.MTUserHead;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.dialogs.SettingBirthdayDialog;
import com.wellevia.morethan.ui.dialogs.SettingCommonDialog;
import com.wellevia.morethan.ui.dialogs.SettingNickNameDialog;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.NetUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.wellevia.morethan.utils.croputils.CropFileUtils;
import com.wellevia.morethan.utils.croputils.CropHandler;
import com.wellevia.morethan.utils.croputils.CropHelper;
import com.wellevia.morethan.utils.croputils.CropParams;
import com.caltevan.bsbandlib.listeners.BSSetUserInfoListener;
import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.Request;

/**
 * Acts as the CropHandler for CropHelper: it supplies cropParams and launches CropHelper's intents
 * through handleIntent. Outcomes come back through onPhotoCropped, onFailed and onCancel.
 */
public class EditUserInfoActivity extends BaseActivity implements
        View.OnClickListener, CropHandler {

    /**
     * Request code for the permission prompt in onResume; it differs from the 127 and 128 codes
     * used for camera and gallery picks.
     */
    private static final int REQUEST_PERMISSION = 0x18;

    /**
     * Keeps onResume to one permission request per visible period. onStop clears it, so coming
     * back after the activity was stopped, for example from the camera, requests again.
     */
    private boolean permissionsRequested = false;

    private final String[] requiredPermissions = {
            ACCESS_FINE_LOCATION,
            WRITE_EXTERNAL_STORAGE,
            CAMERA,
            WRITE_CONTACTS
    };


    private CircleImageView civUserHead;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Shared with CropHelper through getCropParams. Its enable and compress flags, set in
     * initData, decide whether cropping runs and whether onPhotoCropped uploads.
     */
    private CropParams cropParams;
    private TextView tvNickName, tvSex, tvAge, tvHeight, tvWeight;
    /**
     * edited* values hold dialog choices not yet committed, and saved* values hold the last
     * committed ones. refreshSaveState compares the two sets.
     */
    private String editedNickName, savedNickName, headIconUrl;

    /**
     * age is recomputed only when the birthday dialog picks a date; otherwise it keeps the cached
     * value and is sent unchanged on save.
     */
    private int editedSex = 0, editedBirthYear = 0, editedBirthMonth = 0,
            editedBirthDay = 0, editedHeight = 0, editedWeight = 0,
            savedSex = 0, savedBirthYear = 0, savedBirthMonth = 0,
            savedBirthDay = 0, savedHeight = 0, savedWeight = 0, age = 0;

    private AlertDialog syncDialog;
    private BraceletManager braceletManager;
    private BandDataManager bandDataManager;
    private MTDataCacheHandler cacheHandler;
    private Handler uiHandler = new Handler();
    private boolean userInfoWritePending = false;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!permissionsRequested) {
            PermissionUtil.requestPermissions(this,
                    PermissionUtil.makePermission(this, requiredPermissions),
                    REQUEST_PERMISSION);
            permissionsRequested = true;
        }
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop so the next onResume asks for the permissions again.
        permissionsRequested = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears CropHelper's cache directory whenever the screen is destroyed, whether or not a
        // crop took place.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        braceletManager = BraceletManager.getManager();
        bandDataManager = BandDataManager.getManager();
        // initUI reads every field through cacheHandler, so initData has to run before initUI.
        cacheHandler = bandDataManager.getmCacheHandler();
        headIconUrl = cacheHandler.getUserCache().headIconUrl;
        cropParams = new CropParams(this);

        LogTool.LogE_DEBUG(TAG, "android:os.Build.PRODUCT: " + Build.PRODUCT);
        // Cropping is switched off only for products matched by
        // WelleviaUtil.isContainsSpeciProduct; Build.PRODUCT is logged above to show which product
        // this is.
        if (WelleviaUtil.isContainsSpeciProduct()) {
            cropParams.enable = false;
        } else {
            cropParams.enable = true;
        }

        // Compression is always off, so onPhotoCropped always runs the copy-and-upload path and
        // onCompressed is never relied on.
        cropParams.compress = false;

        LogTool.LogD(TAG, "initData() --> mUserHeadUrl = " + headIconUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // The Save item starts hidden and appears only once refreshSaveState finds a difference.
        setSaveMenuVisible(false);
        return true;
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.个人信息));

        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);

        // 获取用户信息缓存的数据
        age = cacheHandler.getUserCache().age;
        // Both copies start equal, so Save stays hidden until a dialog changes a value.
        editedNickName = savedNickName = cacheHandler.getUserCache().nickname;

        editedSex = savedSex = cacheHandler.getUserCache().sex;
        editedBirthYear = savedBirthYear = cacheHandler.getUserCache().birthYear;
        editedBirthMonth = savedBirthMonth = cacheHandler.getUserCache().birthMonth;
        editedBirthDay = savedBirthDay = cacheHandler.getUserCache().birthDay;
        editedHeight = savedHeight = cacheHandler.getUserCache().height;
        editedWeight = savedWeight = cacheHandler.getUserCache().weight;

        // 更新界面显示
        tvNickName.setText(savedNickName);
        // Sex code 1 shows R.string.男; every other code, including the default 0, shows
        // R.string.女.
        tvSex.setText(savedSex == 1 ? getString(R.string.男) : getString(R.string.女));
        // The date is shown unpadded: year 1990, month 3, day 7 appears as 1990-3-7.
        tvAge.setText(savedBirthYear + "-" + savedBirthMonth + "-" + savedBirthDay);
        tvHeight.setText(savedHeight + "cm");
        tvWeight.setText(savedWeight + "kg");

        findViewById(R.id.layout_nick_name).setOnClickListener(this);
        findViewById(R.id.layout_sex).setOnClickListener(this);
        findViewById(R.id.layout_age).setOnClickListener(this);
        findViewById(R.id.layout_height).setOnClickListener(this);
        findViewById(R.id.layout_weight).setOnClickListener(this);

        alertDialogBuilder = new AlertDialog.Builder(this);
        // Built once and reused by onMenuItemClick whenever CUR_BAND_STATUS is 3; its button only
        // dismisses it.
        syncDialog = alertDialogBuilder.setTitle(getString(R.string.提示))
                .setMessage(getString(R.string.正在同步数据_请稍候))
                .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        syncDialog.dismiss();
                    }
                }).create();

        civUserHead = (CircleImageView) findViewById(R.id.civ_user_head);
        civUserHead.setOnClickListener(this);

        // With a null or empty URL no image is loaded into the head view.
        if (!TextUtils.isEmpty(headIconUrl)) {
            Glide.with(this)
                    .load(headIconUrl)
                    .into(civUserHead);
        }
    }

    /**
     * 比较是否有更改，根据比较结果设置是否显示“保存”菜单项
     */
    private void refreshSaveState() {
        LogTool.LogE(TAG, "checkChanged--->" +
                "mOldSex=" + savedSex + " mCacheSex=" + editedSex + "\n" +
                "mOldBrith=" + savedBirthYear + "-" + savedBirthMonth + "-" +
                savedBirthDay + " mCacheBirth=" + editedBirthYear + "-" +
                editedBirthMonth + "-" + editedBirthDay + "\n" +
                "mOldHeight=" + savedHeight + " mCacheHeight=" + editedHeight +
                "\n" + "mOldWeight=" + savedWeight + " "
                + "mCacheWeight=" + editedWeight);
        // An empty edited nickname never counts as a change. Every other field counts on any
        // difference: with height 170 saved, editing to 171 shows Save, and editing back to 170
        // hides it again. age is not compared; only the three date parts are.
        if ((!TextUtils.isEmpty(editedNickName) && !editedNickName.equals(savedNickName))
                || editedSex != savedSex || editedHeight != savedHeight
                || editedBirthYear != savedBirthYear || editedBirthMonth != savedBirthMonth
                || editedBirthDay != savedBirthDay
                || editedWeight != savedWeight) {
            setSaveMenuVisible(true);
        } else {
            setSaveMenuVisible(false);
        }
    }

    private void setSaveMenuVisible(boolean isVisible) {
        // Expects the toolbar's menu to already contain menu_Setting_Save from menu_save, because
        // findItem is dereferenced directly.
        mToolbar.getMenu().findItem(R.id.menu_Setting_Save).setVisible(isVisible);
        mToolbar.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_user_head:
                final String[] items = {getString(R.string.拍照), getString(R.string.从手机相册选择)};
                new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing happens when NetUtil reports no connection, because the
                                // picked image is uploaded right after cropping.
                                if (NetUtil.isConnected(true)) {
                                    cropParams.refreshUri();
                                    // Item 0 is the camera (request 128) and item 1 the gallery
                                    // (request 127). Both results return through onActivityResult
                                    // to CropHelper.handleResult.
                                    if (which == 0) {
                                        startActivityForResult(CropHelper.buildCameraIntent(cropParams)
                                                , 128);
                                    } else {
                                        startActivityForResult(CropHelper.buildGalleryIntent(cropParams)
                                                , 127);
                                    }
                                }
                            }
                        })
                        .show();
                break;
            case R.id.layout_nick_name:
                // The dialog opens with the edited nickname, so reopening it shows the last
                // unsaved edit rather than the saved name.
                new SettingNickNameDialog(this, editedNickName).
                        setListener(new SettingNickNameDialog.OnSaveListener() {
                            @Override
                            public void onSave(String nickName) {
                                editedNickName = nickName;
                                tvNickName.setText(nickName);
                                refreshSaveState();
                            }
                        }).show();
                break;
            case R.id.layout_sex:
                showSettingDialog(SettingCommonDialog.TITLE_SEX, editedSex);
                break;
            case R.id.layout_age:
                new SettingBirthdayDialog(this, editedBirthYear,
                        editedBirthMonth, editedBirthDay).setListener(
                        new SettingBirthdayDialog.OnSelectedListener() {
                            @Override
                            public void onSelect(int year, int month, int day) {
                                // Age is derived from the picked date here and sent or stored on
                                // save.
                                age = DataUtil.getAge(year, month, day);
                                editedBirthYear = year;
                                editedBirthMonth = month;
                                editedBirthDay = day;
                                tvAge.setText(year + "-" + month + "-" + day);
                                refreshSaveState();
                            }
                        }).show();
                break;
            case R.id.layout_height:
                showSettingDialog(SettingCommonDialog.TITLE_HEIGHT, editedHeight);
                break;
            case R.id.layout_weight:
                showSettingDialog(SettingCommonDialog.TITLE_WEIGHT, editedWeight);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to CropHelper. CropHelper reports back
        // through this activity's CropHandler methods.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * A single dialog serves sex, height and weight. The title passed in decides which edited
     * field receives the chosen value. The dialog's valueUnit text is shown as given instead of
     * being rebuilt from the number.
     */
    private void showSettingDialog(final String title, int value) {
        new SettingCommonDialog(this, title, value).
                setListener(new SettingCommonDialog.OnSelectedListener() {
                    @Override
                    public void onSelect(int value, String valueUnit) {

                        LogTool.LogE(TAG, "value = " + value);
                        if (SettingCommonDialog.TITLE_HEIGHT.equals(title)) {
                            tvHeight.setText(valueUnit);
                            editedHeight = value;
                        } else if (SettingCommonDialog.TITLE_WEIGHT.equals(title)) {
                            tvWeight.setText(valueUnit);
                            editedWeight = value;
                        } else if (SettingCommonDialog.TITLE_SEX.equals(title)) {
                            tvSex.setText(valueUnit);
                            editedSex = value;
                        }
                        refreshSaveState();
                    }
                }).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.menu_Setting_Save:
                // With device 0 not connected, the edits become the saved values immediately. With
                // it connected, they are committed only after the band replies in
                // setUserInfoListener.
                if (!cacheHandler.getDeviceCache().isConnected(0)) {
                    savedNickName = editedNickName;
                    savedSex = editedSex;
                    savedBirthYear = editedBirthYear;
                    savedBirthMonth = editedBirthMonth;
                    savedBirthDay = editedBirthDay;
                    savedHeight = editedHeight;
                    savedWeight = editedWeight;

                    bandDataManager.setBandUserName(editedNickName);
                    bandDataManager.setBandUserSex(editedSex);
                    bandDataManager.setBandUserAge(age);
                    bandDataManager.setBandUserBirthYear(editedBirthYear);
                    bandDataManager.setBandUserBirthMonth(editedBirthMonth);
                    bandDataManager.setBandUserBirthDay(editedBirthDay);
                    bandDataManager.setBandUserHeightCM(editedHeight);
                    bandDataManager.setBandUserWeightKG(editedWeight);
                    setResult(RESULT_OK);
                    //发个Broadcast通知其他地方数据更新
                    notifyUserInfoChanged();
                    ToastUtil.showShort(this, getString(R.string.保存成功));

                    // The saved values now equal the edited ones, so this hides the Save item.
                    refreshSaveState();
                } else {
                    // Status 3 blocks the write and only shows syncDialog, which is not shown
                    // twice. The edits stay uncommitted and Save stays visible.
                    if (braceletManager.CUR_BAND_STATUS == 3) {
                        if (!syncDialog.isShowing()) {
                            syncDialog.show();
                        }
                    } else {
                        userInfoWritePending = true;
                        // The band is sent age, not the birth date; the birth fields and nickname
                        // are committed locally once the band answers.
                        braceletManager.writeUserInfo(new BSUserInfo(
                                editedHeight, editedWeight, age, editedSex,
                                cacheHandler.getUserCache().stepLenForWalk,
                                cacheHandler.getUserCache().stepLenForWalk), setUserInfoListener);
                    }
                }
                // Save counts as handled whichever branch ran; any other item returns false.
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onPhotoCropped(final Uri uri) {
        // Works only when compression is off, which initData always sets.
        if (!cropParams.compress) {
            showProgressDialog(getString(R.string.请稍候), false, false);
            // The file copy and the upload start on a separate thread instead of the UI thread; a
            // progress dialog is shown first without being cancelable.
            new Thread() {
                @Override
                public void run() {
                    File file = new File(uri.getPath());
                    // The crop is copied into the app's folder on external storage before upload. The
                    // copy result is only logged, and the upload is attempted even if the copy failed.
                    String newPath = Environment.getExternalStorageDirectory() + "/Wellevia/MoreThan/Image/CropPhoto/" + CropHelper.genFileName();
                    boolean result = CropFileUtils.copyFile(file.getPath(), newPath);

                    LogTool.LogE_DEBUG(TAG, "======================================= CropFileUtils.copyFile, result = " + result);

                    // The copy at newPath is uploaded, not the cropped file at uri itself.
                    NetworkManager.getInstance().postUserHead(new File(newPath), new CommonCallback<MTUserHead>() {

                        @Override
                        public void onResponse(MTUserHead response) {
                            handleUploadResult(response);
                        }

                        @Override
                        public void onAfter() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void inProgress(float progress) {
                            // The progress dialog is reused to show a percentage; the int cast
                            // truncates, so 0.456 shows as 45%.
                            showProgressDialog((int) (progress * 100) + "%", false, false);
                            LogTool.LogD(TAG, "============== progress = " + progress + " " + (int) (progress * 100));
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            new AlertDialog.Builder(EditUserInfoActivity.this)
                                    .setTitle(getString(R.string.提示))
                                    .setMessage(getString(R.string.上传失败))
                                    .show();
                        }

                        public void handleUploadResult(MTUserHead response) {

                            // A result of 0 counts as success: the returned image URL replaces
                            // headIconUrl, is stored through BandDataManager and is loaded into
                            // the head view. Any other result shows the upload-failed dialog.
                            if (response.getResult() == 0) {
                                setResult(RESULT_OK);
                                LogTool.LogE(TAG, "setResult(RESULT_OK)");
                                // Keeping headIconUrl current means a later reload in this
                                // activity uses the new image.
                                headIconUrl = response.getData().getImageurl();
                                bandDataManager.setUserHeadIconUrl(headIconUrl);
                                Glide.with(EditUserInfoActivity.this).load(headIconUrl).into(civUserHead);
                                LogTool.LogE(TAG, headIconUrl);
                            } else {
                                new AlertDialog.Builder(EditUserInfoActivity.this)
                                        .setTitle(getString(R.string.提示))
                                        .setMessage("" + getString(R.string.上传失败))
                                        .show();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        // Do nothing!
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {
        LogTool.LogE_DEBUG(TAG, "onFailed --> 换头像失败：" + message);
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // CropHelper launches its intents through here, so their results reach this activity's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return cropParams;
    }

    private BSSetUserInfoListener setUserInfoListener = new BSSetUserInfoListener() {
        @Override
        public void onSetUserInfo(EnumCmdStatus cmdStatus) {
            // Resets the band status first, so a later save is no longer stopped by the status-3
            // check.
            braceletManager.CUR_BAND_STATUS = 0;

            //无论是否更改了,用户名必须修改
            if (!TextUtils.isEmpty(editedNickName) && !editedNickName.equals(savedNickName)) {
                savedNickName = editedNickName;
                bandDataManager.setBandUserName(editedNickName);
                setResult(RESULT_OK);
                //发个Broadcast通知其他地方数据更新
                notifyUserInfoChanged();
            }

            // Only a succeeded command commits the other fields. After a failure the edits stay
            // uncommitted and Save remains visible for another try.
            if (cmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                savedSex = editedSex;
                savedBirthYear = editedBirthYear;
                savedBirthMonth = editedBirthMonth;
                savedBirthDay = editedBirthDay;
                savedHeight = editedHeight;
                savedWeight = editedWeight;

                bandDataManager.setBandUserSex(savedSex);
                bandDataManager.setBandUserAge(age);
                bandDataManager.setBandUserBirthYear(editedBirthYear);
                bandDataManager.setBandUserBirthMonth(editedBirthMonth);
                bandDataManager.setBandUserBirthDay(editedBirthDay);
                bandDataManager.setBandUserHeightCM(savedHeight);
                bandDataManager.setBandUserWeightKG(savedWeight);

                //发个Broadcast通知其他地方数据更新
                notifyUserInfoChanged();
                ToastUtil.showShort(EditUserInfoActivity.this
                        , getString(R.string.保存成功));

            } else {
                ToastUtil.showShort(EditUserInfoActivity.this
                        , getString(R.string.保存失败));
            }

            // Runs in both branches so the Save item matches whatever ended up committed.
            refreshSaveState();
        }
    };

    /**
     * Flags user info for sync: it sets status 2 in BandDataManager, raises
     * DataSyncManager.isUserInfoNeedUpload and broadcasts LocalDataChanged so listeners elsewhere
     * reload. It is called after each local commit in both save paths.
     */
    private void notifyUserInfoChanged(){
        bandDataManager.setUserInfoStatus(2);
        DataSyncManager.isUserInfoNeedUpload = true;
        sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
    }
}
