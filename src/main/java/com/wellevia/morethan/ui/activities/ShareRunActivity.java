/*
 * Shows a summary card for one cached running record and shares it to the social platform the user
 * taps, as a rendered image plus a text caption. initData picks the record from RunningManager's
 * cache by the POSITION extra and deletes any leftover share image. initUI fills the card from
 * that record and wires the five platform buttons. onClick renders the card to a PNG on a
 * background thread the first time and reuses that file on later clicks. shareToPlatform builds
 * the caption and hands it to ShareUtil.
 */
package com.wellevia.morethan.ui.activities;

import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ShareUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.mob.MobSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ShareRunActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed path of the rendered share image. It stays null when no running record was found, and
     * onClick treats that like a missing file.
     */
    private File sharePicFile;
    private LinearLayout shareLayout;

    /**
     * Record being shared, looked up in initData. A null value makes initUI close the screen.
     */
    private DBRunning.Data runData;

    /**
     * Formatted values kept after initUI fills the card, so shareToPlatform can reuse the distance
     * and calorie text in the caption.
     */
    private String distanceText;
    private String timeText;
    private String paceText;
    private String calorieText;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_share_run;
    }

    @Override
    public void initData() {
        // The share SDK is initialised here, before any button can reach ShareUtil.share.
        MobSDK.init(getApplication());
        // Looks up the cached record by the POSITION extra, falling back to index 0 when the extra
        // is absent.
        runData = RunningManager.get().mRunningDataCache.get(getIntent().getIntExtra("POSITION", 0));
        if (runData != null) {
            sharePicFile = new File(Environment.getExternalStorageDirectory() + "/Wellevia/MoreThan/Share", "share.png");
            // Deleting any existing image forces the first share from this screen to render this
            // record, rather than reusing a card saved earlier.
            if (sharePicFile.exists()) {
                sharePicFile.delete();
            }
        }
    }

    @Override
    protected void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar_Share);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareRunActivity.this.finish();
            }
        });
        shareLayout = (LinearLayout)findViewById(R.id.layout_sleep_share);
        // Without a record there is nothing to show, so the screen closes before any record field
        // is read.
        if (runData == null) {
            finish();
            return;
        }
        // startTime is multiplied by 1000 to give the formatter milliseconds, so it is held in
        // seconds.
        String date = new SimpleDateFormat("MM月dd日").format(runData.startTime * 1000L) + " 您跑了";
        ((TextView)findViewById(R.id.tv_date)).setText(date);


        distanceText = WelleviaUtil.format2Float(runData.distanceMeter, 1000.0f);
        timeText = WelleviaUtil.formatTime2HMS(((int) runData.totalTime));
        paceText = WelleviaUtil.formatPaceSpeed(runData.avgSpeed);
        calorieText = String.valueOf((int)runData.calorie);

        ((TextView)findViewById(R.id.tv_distance)).setText(distanceText);
        ((TextView)findViewById(R.id.tv_times)).setText(timeText);
        ((TextView)findViewById(R.id.tv_pace_speed)).setText(paceText);
        ((TextView)findViewById(R.id.tv_calories)).setText(calorieText + "千卡");

        findViewById(R.id.layout_wechat).setOnClickListener(this);
        findViewById(R.id.layout_wechatmoments).setOnClickListener(this);
        findViewById(R.id.layout_sinaweibo).setOnClickListener(this);
        findViewById(R.id.layout_qq).setOnClickListener(this);
        findViewById(R.id.layout_qzone).setOnClickListener(this);
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this, android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        String platformName = "";
        switch (v.getId()) {
            case R.id.layout_wechatmoments:
                platformName = ShareUtil.P_WECHAT_MOMENTS;
                break;
            case R.id.layout_wechat:
                platformName = ShareUtil.P_WECHAT;
                break;
            case R.id.layout_sinaweibo:
                platformName = ShareUtil.P_SINA_WEIBO;
                break;
            case R.id.layout_qq:
                platformName = ShareUtil.P_QQ;
                break;
            case R.id.layout_qzone:
                platformName = ShareUtil.P_QZONE;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(platformName)) {
            final String selectedPlatform = platformName;
            // The file is missing on the first share because initData deleted it, so the card is
            // rendered once. Later clicks find the saved file and share it directly.
            if (sharePicFile==null || !sharePicFile.exists()) {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.加载中));
                dialog.show();
                new Thread(){
                    @Override
                    public void run() {
                        // saveView writes to the same directory and name as sharePicFile, which is
                        // how later clicks find the saved image. An empty returned path skips
                        // sharing.
                        String path = ShareUtil.saveView(shareLayout, Environment.getExternalStorageDirectory() + "/Wellevia/MoreThan/Share", "share.png");
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(path)) {
                            shareToPlatform(selectedPlatform, path);
                        }
                    }
                }.start();
            }else {
                shareToPlatform(selectedPlatform, sharePicFile.getPath());
            }
        }
    }

    /**
     * 分享到各个渠道
     */
    private void shareToPlatform(String platformName, String path) {
        // Splits totalTime, in seconds, into hours, minutes and seconds. For 3725, h = 1, m =
        // (3725 − 3600) / 60 = 2 and s = 125 % 60 = 5.
        int h = (int) (runData.totalTime / 3600L);
        int m = (int) ((runData.totalTime - h * 3600) / 60);
        int s = (int) ((runData.totalTime - h * 3600) % 60);

        // The caption reuses distanceText and calorieText computed in initUI, so initUI must have
        // run before any share.
        String content = "我今天跑了" + distanceText + "公里,用时" + h + "小时" + m + "分" + s + "秒,"
                + "消耗了" + calorieText + "千卡热量#摩赞#";
        // Only a missing client and a success show a toast. Errors and cancels are only logged.
        ShareUtil.share(this, platformName, content, path, new ShareUtil.MyPlatformActionListener() {
            @Override
            public void onClientNotInstalled() {
                ToastUtil.showShort(ShareRunActivity.this, R.string.未检测到客户端_分享失败);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogTool.LogE("ShareActivity", "onComplete");
                Toast.makeText(getApplicationContext(), getString(R.string.分享成功), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogTool.LogE("ShareActivity", "onError: " + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                LogTool.LogE("ShareActivity", "onCancel");
            }
        });
    }
}
