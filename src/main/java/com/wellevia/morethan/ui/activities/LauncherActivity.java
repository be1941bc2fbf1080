/*
 * Acts as the start screen: it checks the server for a newer app version, then after a short delay
 * routes to the intro guide, the login screen or the main screen. initUI calls checkAppUpdate,
 * which either shows AppUpdateDialog or falls through to skipUpdate and intoApp. intoApp waits on
 * a background thread and then posts enterMainScreen to the main-thread handler. When the user
 * accepts an update, AppUpdatePresenter downloads the package and reports back through the
 * IAppUpdateView methods. The downloaded file is checked against this app's package name and
 * signatures before the installer is launched.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.listeners.BraceletConsumer;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.models.MTAppVersion;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.version.MTAppVersionFromServer;
import com.wellevia.morethan.presenter.AppUpdatePresenter;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.account.IndexLoginActivity;
import com.wellevia.morethan.ui.dialogs.AppUpdateDialog;
import com.wellevia.morethan.ui.view.IAppUpdateView;
import com.wellevia.morethan.utils.AppVerUtil;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.StatusBarUtil;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;

public class LauncherActivity extends BaseActivity implements AppUpdateDialog.OnLeftClickListener, AppUpdateDialog.onRightClickListener, IAppUpdateView {
    /**
     * MIME type that lets the system package installer open the downloaded file.
     */
    public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

    private BraceletManager braceletManager;
    private ProgressDialog progressDialog;
    private AlertDialog exitDialog;
    private MTDataCacheHandler cacheHandler;
    private AppUpdatePresenter updatePresenter;
    private AppUpdateDialog updateDialog;

    private boolean permissionRequested = false;
    private final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * currentVersion is read in initUI; latestVersion is built from the server reply and is what
     * onRightClick downloads.
     */
    private MTAppVersion currentVersion = null;
    private MTAppVersion latestVersion = null;

    /**
     * True when the installed code is below the server's minimum, which selects the forced dialog
     * state.
     */
    private boolean updateRequired = false;

    private BraceletConsumer braceletConsumer = new BraceletConsumer() {
        @Override
        public void onInitManager(boolean isSucceed) {
            // Logs the band name and enters the app through the same delayed path as skipUpdate.
            LogTool.LogSaveNoLog("LauncherActivity", "onInitManager--->name=" + cacheHandler.getDeviceCache().bandType.getBandName());
            intoApp();
        }
    };

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_launcher;
    }

    @Override
    protected boolean isCollect() {
        return false;
    }

    @Override
    protected void initData() {
        braceletManager = BraceletManager.getManager();
        cacheHandler = BandDataManager.getManager().getmCacheHandler();
        updatePresenter = new AppUpdatePresenter(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarLightMode(this);
    }

    @Override
    protected void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        currentVersion = WelleviaUtil.getVersion();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Retry repeats the version check and cancel goes on without updating; both dismiss the
        // dialog first.
        exitDialog = builder.setTitle(getString(R.string.提示)).setMessage(getString(R.string.验证版本失败_是否重试)).setPositiveButton(getString(R.string.重试), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                checkAppUpdate();
            }
        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                skipUpdate();
            }
        }).create();

        updateDialog = AppUpdateDialog.create(this)
                        .setGravity(Gravity.CENTER)
                        .setOnLeftClickListener(this)
                        .setOnRightClickListener(this)
                        .setCancled(false,false);

        // The switch has only a default branch, so every band type runs the update check.
        switch (cacheHandler.getDeviceCache().bandType) {
            default:
                checkAppUpdate();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionRequested) {
            //检查权限
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, permissions), 24);
            permissionRequested = true;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Reset after each stop, so READ_PHONE_STATE is asked for again on the next resume.
        permissionRequested = false;
    }

    private void checkAppUpdate() {
        // Without update support or a network connection, the check is skipped and the app opens
        // directly.
        if (AppVerUtil.isAppUpdateSupport() && NetworkManager.getInstance().isNetworkAvailable()) {
            NetworkManager.getInstance().appVersionCheck(new CommonCallback<MTAppVersionFromServer>() {
                @Override
                public void onResponse(MTAppVersionFromServer response) {
                    MTAppVersionFromServer updateNetworkModel = response;
                    LogTool.LogE("LauncherActivity", "onResponse--->" + updateNetworkModel.toString());
                    // A non-zero result or a missing data block falls through to skipUpdate at the
                    // end.
                    if (updateNetworkModel != null && updateNetworkModel.getResult() == 0 && updateNetworkModel.getData() != null) {
                        latestVersion = new MTAppVersion(updateNetworkModel.getData().getVersion_value(), updateNetworkModel.getData().getVersion_number());
                        latestVersion.url = updateNetworkModel.getData().getVersion_link();
                        // Codes compare numerically. With current 20, server value 25 and minimum
                        // 22, the forced dialog opens; with minimum 18, the optional one opens;
                        // with a server value of 20 or less, the app opens directly.
                        if (currentVersion.getVerCode() >= updateNetworkModel.getData().getVersion_value()) {
                            skipUpdate();
                            return;
                        } else {
                            updateRequired = currentVersion.getVerCode() < updateNetworkModel.getData().getVersion_minivalue();
                            if (updateRequired) {
                                // 1: forced update
                                updateDialog.setStateAppUpdate(1);
                                // The reply arrives asynchronously, so the activity may already be
                                // finishing; in that case the dialog is not shown.
                                if(!isFinishing()){
                                    updateDialog.show();
                                }
                            } else {
                                // 0: optional update
                                updateDialog.setStateAppUpdate(0);
                                if(!isFinishing()){
                                    updateDialog.show();
                                }
                            }
                            return;
                        }
                    }
                    skipUpdate();
                }

                @Override
                public void onError(Request request, Exception e) {
                    // Posts to the handler so skipUpdate runs on the main thread rather than on
                    // the thread that delivers the error.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            skipUpdate();
                        }
                    });
                }
            });
        } else {
            skipUpdate();
        }
    }
    /**
     * Continues into the app without updating; reached when no update is offered, when the check
     * fails, or when an optional update is declined.
     */
    private void skipUpdate() {
        intoApp();
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this, R.color.white_bg);
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    private Handler handler = new Handler();

    /**
     * The sleeps block whichever thread runs this, so it has to run off the main thread; it waits
     * 1.8 s in total, posting two empty runnables, before intoApp adds its own 1.5 s.
     */
    private Runnable introRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Thread.sleep(800);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                intoApp();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public void intoApp() {
        // Sleeps on a new thread so the launcher stays on screen for 1.5 s without blocking the
        // UI, then hands enterMainScreen to the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            enterMainScreen();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void enterMainScreen() {
        LogTool.LogSaveNoLog("LauncherActivity","Cur_Code(): " + currentVersion.getVerCode()
                + "BandDataManager.getManager().getCurAppVersion(): " + BandDataManager.getManager().getCurAppVersion());
        Class c ;
        // The stored version is compared with currentVersion. This branch stores the current
        // code, so the guide shows once per new version code.
        if(currentVersion.getVerCode() != BandDataManager.getManager().getCurAppVersion()){
            c =  IndicatorPageActivity.class;
            BandDataManager.getManager().setCurAppVersion(currentVersion.getVerCode());
        }else if (TextUtils.isEmpty(cacheHandler.getUserCache().token)){
            c = IndexLoginActivity.class;
        }else{
            c = HealthMainActivity.class;
        }
        Intent intent = new Intent(LauncherActivity.this, c);
        // The flag goes with any non-empty token, including when the guide is chosen.
        if(!TextUtils.isEmpty(cacheHandler.getUserCache().token)){
            intent.putExtra("first_in",true);
        }
        startActivity(intent);
        // Closes the launcher so back from the next screen does not return to it.
        finish();
    }

    /**
     * This and the next three methods forward the presenter's download events to the dialog, which
     * shows start, progress, failure and completion.
     */
    @Override
    public void startDownload() {
        updateDialog.startDownload();
    }

    @Override
    public void inProgress(int progress) {
        updateDialog.setDownloadProgress(progress);
    }

    @Override
    public void onError() {
        updateDialog.downloadFailed();
    }

    @Override
    public void onDownloadComplete() {
        updateDialog.downloadComplete();
    }

    @Override
    public void onStartInstall(File destFile) {
        // A file that fails the package and signature check is deleted and reported as a failed
        // download, so the installer is never started for it.
        if (!isSignedLikeThisApp(destFile)) {
            LogTool.LogE("LauncherActivity", "onStartInstall--->package or signature mismatch");
            destFile.delete();
            updateDialog.downloadFailed();
            return;
        }
        updateDialog.dismiss();
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(destFile), MIME_TYPE_APK);
        // NEW_TASK lets the installer start in its own task; this activity then finishes and the
        // app quits with true.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
        finish();
        MoreThanApplication.getApp().quitApp(true);
    }

    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A file that cannot be parsed, carries no signatures or declares another package name
            // is rejected before any signatures are compared.
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so the
            // download must carry the same signatures, in the same order, as the installed app.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onLeftClick(int state) {
        // State 1 is the forced update, so declining it closes the app; state 0 dismisses the
        // dialog and continues; other values do nothing.
        if(state == 1){
            finish();
            MoreThanApplication.getApp().quitApp(true);
        }else if(state == 0){
            updateDialog.dismiss();
            skipUpdate();
        }
    }

    @Override
    public void onRightClick() {
        // The file name is "MoreThan_" plus the version name, for example "MoreThan_2.1.0";
        // latestVersion is assigned before the dialog can be shown, so it is set here.
        updatePresenter.startDownLoad(latestVersion.url,"MoreThan_" + latestVersion.getVerName());
    }
}
