/*
 * Shows the step, distance and calorie totals for the day given by the "cur_time" intent extra, or
 * for now if none is given. It shares a picture of that summary, plus a text line, to a social
 * platform chosen with ShareUtil. initData works out the display strings and the unit, initUI
 * shows them, and onClick maps the tapped view to a platform. When no saved image exists, onClick
 * renders the summary layout to a PNG on a background thread, then calls shareToPlatform, which
 * builds the text and calls ShareUtil.share. Any old image is deleted on start, so each visit
 * renders the current figures.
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
import com.wellevia.morethan.models.sport.MT_BSSportData;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.DataUtil;
import com.wellevia.morethan.utils.ShareUtil;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.mob.MobSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout shareLayout;
    private BandDataManager dataManager;
    private File shareFile;

    private int totalSteps;
    private long time;
    private String dateText;
    private String distanceText;
    private String caloriesText;

    private boolean inKilometers = true;
    private TextView distanceUnitView;
    private TextView titleView;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_share;
    }

    @Override
    public void initData() {
        // The share SDK is initialised before any share call can run from this screen.
        MobSDK.init(this.getApplication());
        dataManager = BandDataManager.getManager();
        shareFile = new File(Environment.getExternalStorageDirectory() + "/Wellevia/MoreThan/Share", "share.png");
        // Removes an image left by an earlier visit, so the first share renders the current
        // numbers.
        if (shareFile.exists()) shareFile.delete();

        Intent intent = getIntent();
        time = System.currentTimeMillis();
        if (intent != null){
            // The extra falls back to the current time, so a missing "cur_time" shows today.
            time = intent.getLongExtra("cur_time", System.currentTimeMillis());
        }

        //获取日期
        SimpleDateFormat mDateFormatMMdd = new SimpleDateFormat("M/dd");
        dateText = mDateFormatMMdd.format(new Date(time));

        // The stored daily record for that time. It may be null, which means zero totals.
        MT_BSSportData sportData = dataManager.sqlGetSportDataByTime(time);
        //获取步数
        totalSteps = sportData == null ? 0 : sportData.getTotal_quantity();
        int cur_step = dataManager.getCurSportStep();
        // The live count from the band replaces the stored total only when it is larger and the
        // day is today. Distance and calories then also come from the live values. For example,
        // stored 5000 and live 6200 today gives 6200.
        if (totalSteps < cur_step && DataUtil.isToday(time)) {
            totalSteps = cur_step;
            //获取距离
            if (dataManager.getCurSportDistance() >= 1000) { //公里
                distanceText = String.format("%.01f", dataManager.getCurSportDistance() / 1000f);
            } else {
                inKilometers = false;
                distanceText = String.valueOf(dataManager.getCurSportDistance()); //米
            }

            //获取卡路里
            if (dataManager.getCurSportCalorie() < 1 && dataManager.getCurSportCalorie() > 0) {
                caloriesText = String.valueOf(1);
            } else {
                caloriesText = String.valueOf((int) dataManager.getCurSportCalorie());
            }
        }else{
            // Without a record both totals are 0, which shows "0" metres and "0" calories.
            float _distance = sportData == null ? 0 : sportData.getTotal_distance();
            float _calories = sportData == null ? 0 : sportData.getTotal_calorie();

            if (_distance >= 1000) { //公里
                distanceText = String.format("%.01f", _distance / 1000);
            } else {
                inKilometers = false;
                distanceText = String.valueOf((int) _distance); //米
            }

            //获取卡路里
            if (_calories < 1 && _calories > 0) {
                caloriesText = String.valueOf(1);
            } else {
                caloriesText = String.valueOf((int) _calories);
            }

        }
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusTransParentBarMode(this);
    }

    @Override
    protected void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar_Share);
        toolbar.setNavigationIcon(R.drawable.icon_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareLayout = (LinearLayout) findViewById(R.id.layout_share);
        ((TextView)findViewById(R.id.tv_step)).setText(""+totalSteps);
        ((TextView)findViewById(R.id.tv_date)).setText(dateText);
        ((TextView)findViewById(R.id.tv_distance)).setText(distanceText);
        ((TextView)findViewById(R.id.tv_calories)).setText(caloriesText);

        findViewById(R.id.layout_wechat).setOnClickListener(this);
        findViewById(R.id.layout_wechatmoments).setOnClickListener(this);
        findViewById(R.id.layout_sinaweibo).setOnClickListener(this);
        findViewById(R.id.layout_qq).setOnClickListener(this);
        findViewById(R.id.layout_qzone).setOnClickListener(this);

        distanceUnitView = (TextView) findViewById(R.id.tv_distance_km);
        // The unit label is replaced only when the distance is under a kilometre.
        if (!inKilometers)
            distanceUnitView.setText(getString(R.string.米));

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.您运动了));
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this, android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {

        // An empty platform name, from any other view, makes the click do nothing.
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
            final String platform2 = platformName;
            // A file already on disk is shared without rendering again. saveView writes to the
            // same directory and file name.
            if (shareFile != null && shareFile.exists()) {
                shareToPlatform(platform2, shareFile.getPath());
            } else {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.加载中));
                dialog.show();
                // The layout is rendered off the UI thread, with the dialog showing meanwhile. If
                // no path comes back, nothing is shared and no message is shown.
                new Thread() {
                    @Override
                    public void run() {
                        String path = ShareUtil.saveView(shareLayout, Environment.getExternalStorageDirectory() + "/Wellevia/MoreThan/Share", "share.png");
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(path)) {
                            shareToPlatform(platform2, path);
                        }
                    }
                }.start();
            }
        }
    }


    private void shareToPlatform(String platformName, String imagePath) {


        // The share text uses its own month-and-day format, separate from the "M/dd" shown on
        // screen.
        SimpleDateFormat mDateFormatMMdd = new SimpleDateFormat("M月dd日");
        String curDate = mDateFormatMMdd.format(new Date(time));

        String text;
        // The template is chosen to match the unit. Steps, the distance string and the calorie
        // string fill its three placeholders in that order.
        if (inKilometers)
            text = String.format(getString(R.string.我) + curDate + getString(R.string.走了x步_x公里_消耗了x千卡热量), totalSteps, distanceText, caloriesText);
        else
            text = String.format(getString(R.string.我) + curDate + getString(R.string.走了x步_x米_消耗了x千卡热量), totalSteps, distanceText, caloriesText);

        ShareUtil.share(this, platformName, text,
                imagePath, new ShareUtil.MyPlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogTool.LogE(ShareActivity.class.getSimpleName(), "onComplete");
                        Toast.makeText(getApplicationContext(), getString(R.string.分享成功), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        LogTool.LogE(ShareActivity.class.getSimpleName(), "onError: " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        LogTool.LogE(ShareActivity.class.getSimpleName(), "onCancel");
                    }

                    // Only a missing client app gets a user message. Errors and cancels are only
                    // logged.
                    @Override
                    public void onClientNotInstalled() {
                        ToastUtil.showShort(ShareActivity.this, R.string.未检测到客户端_分享失败);
                    }
                });
    }
}
