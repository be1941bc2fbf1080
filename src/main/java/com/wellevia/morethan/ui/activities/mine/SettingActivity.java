/*
 * Runs the settings screen: feedback, password change and about pages, a server version check that
 * may lead to an in-app APK download and install, and logout. A version check shows a progress
 * dialog, calls NetworkManager with versionCheckCallback, and stores the server's newest version
 * in latestVersion. The right button of AppUpdateDialog later reads that stored version to start
 * the download through AppUpdatePresenter. The IAppUpdateView methods forward download progress
 * back into the same dialog. Logout clears the band token, stops data sync and returns a flagged
 * result to the caller before finishing.
 */
package com.wellevia.morethan.ui.activities.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.MTAppVersion;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.account.MTUserInfo;
import com.wellevia.morethan.networks.model.version.MTAppVersionFromServer;
import com.wellevia.morethan.presenter.AppUpdatePresenter;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.account.ChangePwdActivity;
import com.wellevia.morethan.ui.dialogs.AppUpdateDialog;
import com.wellevia.morethan.ui.view.IAppUpdateView;
import com.wellevia.morethan.utils.AppVerUtil;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AppUpdateDialog.OnLeftClickListener, AppUpdateDialog.onRightClickListener, IAppUpdateView {
    /**
     * MIME type passed with the downloaded file's URI so the system opens it as an installable
     * package.
     */
    public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    private AlertDialog.Builder infoDialogBuilder;
    private AlertDialog.Builder logoutDialogBuilder;
    private AppUpdateDialog appUpdateDialog;
    /**
     * Filled only by handleVersionResponse once a newer version is found; onRightClick reads its
     * url and name, so the download button is only usable after a successful check.
     */
    private MTAppVersion latestVersion;
    /**
     * Built in initData with this activity as its view, so its progress callbacks arrive at the
     * IAppUpdateView methods below.
     */
    private AppUpdatePresenter updatePresenter;

    /**
     * 查询新版本callback
     */
    private CommonCallback<MTAppVersionFromServer> versionCheckCallback = new CommonCallback<MTAppVersionFromServer>() {
        @Override
        public void onResponse(MTAppVersionFromServer response) {
            handleVersionResponse(response);

        }

        @Override
        public void onError(Request request, Exception e) {
            // A network failure ends with a plain notice; appUpdateDialog is not shown and
            // latestVersion stays unchanged.
            dismissProgressDialog();
            AlertDialog dialog = infoDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.网络连接失败_请检查网络)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            showAlertDialog(dialog);
        }

        private void handleVersionResponse(MTAppVersionFromServer response) {
            dismissProgressDialog();
            // A null body means the server gave no usable answer, so a check-failed notice is
            // shown instead of comparing versions.
            if (response == null){
                AlertDialog dialog = infoDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.检查版本失败)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                showAlertDialog(dialog);
            } else {
                MTAppVersion curVer = WelleviaUtil.getVersion();
                // The newest version is rebuilt from the server's value and number fields, and its
                // download link is kept for onRightClick.
                latestVersion = new MTAppVersion(response.getData().getVersion_value(), response.getData().getVersion_number());
                latestVersion.url = response.getData().getVersion_link();
                // Equal codes also count as up to date: current 12 and server 12 shows the
                // latest-version notice and no update dialog.
                if (curVer.getVerCode() >= latestVersion.getVerCode()) {
                    AlertDialog dialog = infoDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.当前版本已是最新)).setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    showAlertDialog(dialog);
                } else {
                    // 低于最低支持版本时为强制更新(1)，否则为可选更新(0)
                    if (curVer.getVerCode() < response.getData().getVersion_minivalue()){
                        // State 1 makes the left button quit the whole app (see onLeftClick). For
                        // example, current code 5 with minimum 8 forces the update, while current
                        // 9 with minimum 8 and server 10 gives state 0, where the left button only
                        // closes the dialog.
                        appUpdateDialog.setStateAppUpdate(1);
                        appUpdateDialog.show();
                    }else{
                        appUpdateDialog.setStateAppUpdate(0);
                        appUpdateDialog.show();
                    }
                }
            }
        }
    };
    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        updatePresenter = new AppUpdatePresenter(this);
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.设置));
        findViewById(R.id.item_mine_feedback).setOnClickListener(this);
        findViewById(R.id.item_mine_change_pwd).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.item_mine_check_app_version).setOnClickListener(this);
        findViewById(R.id.item_mine_about).setOnClickListener(this);
        // Both builders are created once and reused, so each later dialog overwrites the title,
        // message and button set by the previous one.
        infoDialogBuilder = new AlertDialog.Builder(this);
        logoutDialogBuilder = new AlertDialog.Builder(this);
        // The update dialog reports its two buttons back to this activity; its state is set each
        // time a newer version is found.
        appUpdateDialog = AppUpdateDialog.create(this)
                .setGravity(Gravity.CENTER)
                .setOnLeftClickListener(this)
                .setOnRightClickListener(this)
                .setCancled(false,false);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_mine_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.item_mine_change_pwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.item_mine_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.item_mine_check_app_version:
                //检查版本是否需要更新,需要更新再弹框
                if (AppVerUtil.isAppUpdateSupport()){
                    showProgressDialog("请稍候...",false,false);
                    NetworkManager.getInstance().appVersionCheck(versionCheckCallback);
                }else{
                    ToastUtil.showShort(this,"当前已是最新版本");
                }


                break;
            case R.id.btn_logout:

                // The button labelled cancel is the positive one and only closes the dialog; the
                // button labelled confirm is the negative one and performs the logout.
                final AlertDialog dialog = logoutDialogBuilder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.确定要退出登录吗)).setPositiveButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogTool.LogSave(TAG,"注销");
                        //调用注销接口
                        NetworkManager.getInstance().acccountLoginOut(new CommonCallback<MTUserInfo>() {
                            @Override
                            public void onResponse(MTUserInfo response) {
                                handleLogoutResponse(response);
                            }

                            @Override
                            public void onError(Request request, Exception e) {

                            }
                            public void handleLogoutResponse(MTUserInfo response){

                            }
                            //TODO: 这个现在只是退出界面了，没有处理注销后的逻辑
                        });
                        //清除缓存信息
                        BandDataManager.getManager().setBandUserToken("");
                        // Stops the scheduled data sync so nothing keeps running for the
                        // logged-out account.
                        DataSyncManager.getManager(getApplicationContext()).stopSchedule();
                        //返回退出登录的结果
                        Intent intent = new Intent();
                        intent.putExtra("isLogout", true);
                        // Result code 1 with the isLogout extra tells the calling screen that the
                        // user logged out.
                        setResult(1, intent);
                        dialog.dismiss();
                        finish();
                    }
                }).create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                showAlertDialog(dialog);
        }

    }

    /**
     * 开始下载更新apk
     */
    @Override
    public void startDownload() {
        // Called through IAppUpdateView when the presenter begins downloading; the dialog switches
        // to its download view.
        appUpdateDialog.startDownload();
    }

    @Override
    public void inProgress(int progress) {
        // Passes the presenter's download progress value straight to the dialog.
        appUpdateDialog.setDownloadProgress(progress);

    }

    @Override
    public void onError() {
        appUpdateDialog.downloadFailed();
    }

    @Override
    public void onDownloadComplete() {
        appUpdateDialog.downloadComplete();
    }

    @Override
    public void onStartInstall(File destFile) {
        // The downloaded file is installed only if it passes the package and signature comparison
        // below; otherwise the dialog shows a failed download.
        if (!isSignedLikeThisApp(destFile)) {
            appUpdateDialog.downloadFailed();
            return;
        }
        appUpdateDialog.dismiss();
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(destFile), MIME_TYPE_APK);
        // A new task flag lets the system installer start in its own task, because the app quits
        // right after.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
        // The app closes after handing off to the installer, so the new version can replace it.
        MoreThanApplication.getApp().quitApp(true);
    }

    /**
     * Returns true only when the file exists as a regular file, parses as a package with at least
     * one signature, has this app's package name, and its signature array equals this app's
     * element by element. A missing own package also gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onLeftClick(int currentState) {
        if (currentState==1){
            MoreThanApplication.getApp().quitApp(true);
        }else if (currentState==0){
            appUpdateDialog.dismiss();
        }
    }

    @Override
    public void onRightClick() {
        // The saved file is named from the version name, e.g. version name 1.2.0 gives
        // MoreThan_1.2.0.
        updatePresenter.startDownLoad(latestVersion.url,"MoreThan_" +latestVersion.getVerName());
    }
}
