/*
 * Shows a sleep summary card for one day and shares it to the social platform the user taps, as a
 * rendered image plus a formatted caption. initData takes the day from the cur_time extra, loads
 * that day's sleep record through BandDataManager and splits its durations into hour and minute
 * fields. initUI copies those fields into the card and wires the five platform buttons. onClick
 * renders the card to a PNG on a background thread the first time and reuses that file afterwards.
 * shareToPlatform builds the caption from the same fields and passes it to ShareUtil.
 */
package com.wellevia.morethan.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.models.sleep.MT_BSSleepData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ShareUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.mob.MobSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareSleepActivity extends BaseActivity implements View.OnClickListener {

    private File sharePicFile;
    private TextView titleView;
    private LinearLayout shareLayout;
    private BandDataManager bandDataManager;

    /**
     * Day being shown, in milliseconds since the epoch. It drives the record lookup, the card
     * date, the title and the caption.
     */
    private long curTime;

    private String dateText;
    /**
     * These hour and minute fields stay 0 when no record exists for the day, so the card and
     * caption then show zero sleep.
     */
    private int sleepHours;
    private int sleepMinutes;
    private int deepSleepHours;
    private int deepSleepMinutes;
    private int lightSleepHours;
    private int lightSleepMinutes;
    /**
     * Minutes come first in these labels, matching the format built in initData when a record is
     * found.
     */
    private String deepSleepText = "0m/0h";
    private String lightSleepText = "0m/0h";

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_share_sleep;
    }

    @Override
    public void initData() {
        MobSDK.init(getApplication());
        bandDataManager = BandDataManager.getManager();
        // This path is always set here, and any earlier image is deleted so the first share
        // renders this day's card.
        sharePicFile = new File(Environment.getExternalStorageDirectory() + "/Wellevia/MoreThan/Share", "share.png");
        if (sharePicFile.exists()) {
            sharePicFile.delete();
        }
        Intent intent = getIntent();
        curTime = System.currentTimeMillis();
        // curTime stays at now both when there is no intent and when the intent lacks the cur_time
        // extra.
        if(intent!=null)
            curTime = intent.getLongExtra("cur_time",System.currentTimeMillis());

        // Short date for the card, for example 3/05. The title and the caption use a longer
        // month-and-day pattern instead.
        SimpleDateFormat mDateFormatMMdd = new SimpleDateFormat("M/dd");
        dateText = mDateFormatMMdd.format(new Date(curTime));
        MT_BSSleepData mtSleepData = bandDataManager.sqlGetSleepDataByTime(curTime);
        if (mtSleepData != null) {
            // Total sleep is the span from going to sleep to getting up, in milliseconds.
            // 27,000,000 ms gives 450 minutes, so 7 hours and 30 minutes.
            long all_sleep_time = mtSleepData.getmGetUpPoint() - mtSleepData.getmGotoSleepPoint();
            sleepHours = (int)( all_sleep_time / 1000 / 60 / 60);
            sleepMinutes =(int) (all_sleep_time / 1000 / 60 % 60);
            // Deep and light durations are split the same way in long arithmetic. For example,
            // 5,400,000 ms gives 1 hour 30 minutes and the label 30m/1h.
            deepSleepHours = (int)(mtSleepData.getmDeepSleepTime() / 1000L / 60L / 60L);
            deepSleepMinutes = (int)(mtSleepData.getmDeepSleepTime() / 1000L / 60L % 60L);
            deepSleepText = deepSleepMinutes + "m/" + deepSleepHours + "h";
            lightSleepHours = (int)(mtSleepData.getmLightSleepTime() / 1000L / 60L / 60L);
            lightSleepMinutes = (int)(mtSleepData.getmLightSleepTime() / 1000L / 60L % 60L);
            lightSleepText = lightSleepMinutes + "m/" + lightSleepHours + "h";
        }
    }

    @Override
    protected void initWindow() {
        // The status bar is switched to transparent mode through StatusBarUtil, which matches the
        // transparent tint colour returned below.
        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar_Share);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSleepActivity.this.finish();
            }
        });
        shareLayout = (LinearLayout)findViewById(R.id.layout_sleep_share);

        ((TextView)findViewById(R.id.tv_date)).setText(dateText);
        ((TextView)findViewById(R.id.tv_sleep_hours)).setText(String.valueOf(sleepHours));
        ((TextView)findViewById(R.id.tv_sleep_mins)).setText(String.valueOf(sleepMinutes));
        ((TextView)findViewById(R.id.tv_deep_sleep_time)).setText(deepSleepText);
        ((TextView)findViewById(R.id.tv_light_sleep_time)).setText(lightSleepText);

        findViewById(R.id.layout_wechat).setOnClickListener(this);
        findViewById(R.id.layout_wechatmoments).setOnClickListener(this);
        findViewById(R.id.layout_sinaweibo).setOnClickListener(this);
        findViewById(R.id.layout_qq).setOnClickListener(this);
        findViewById(R.id.layout_qzone).setOnClickListener(this);

        // The title is set here because it needs the view. It formats curTime with the longer
        // month-and-day pattern also used by the caption.
        titleView = (TextView)findViewById(R.id.tv_title);

        SimpleDateFormat mDateFormatMMdd = new SimpleDateFormat("M月dd日");
        String curDate = mDateFormatMMdd.format(new Date(curTime));
        titleView.setText("您"+curDate+"睡了");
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
            // The file is absent on the first share because initData deleted it, so the card is
            // rendered once. Later clicks find the saved PNG and share it directly.
            if (sharePicFile==null || !sharePicFile.exists()) {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.加载中));
                dialog.show();
                new Thread(){
                    @Override
                    public void run() {
                        // saveView writes to the same directory and name as sharePicFile, which is
                        // how later clicks find it. An empty returned path skips sharing.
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
        SimpleDateFormat mDateFormatMMdd = new SimpleDateFormat("M月dd日");
        String curDate = mDateFormatMMdd.format(new Date(curTime));
        // The resource string is joined after the date and used as the format pattern. It must
        // therefore accept six integers in this order: total, deep and light sleep, each as hours
        // then minutes.
        String content = String.format("我" + curDate + getString(R.string.一共睡了x小时x分_深睡x小时x分_浅睡x小时x分),
                sleepHours, sleepMinutes, deepSleepHours, deepSleepMinutes, lightSleepHours, lightSleepMinutes);

        // Only a missing client and a success show a toast. Errors and cancels are only logged.
        ShareUtil.share(this, platformName, content, path, new ShareUtil.MyPlatformActionListener() {
            @Override
            public void onClientNotInstalled() {
                ToastUtil.showShort(ShareSleepActivity.this, R.string.未检测到客户端_分享失败);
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
