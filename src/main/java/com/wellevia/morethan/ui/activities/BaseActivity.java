/*
 * An abstract base for the app's screens that fixes the creation order: set TAG, inflate the
 * subclass layout, lock portrait, tint the status bar, optionally clear collected activities,
 * register with ActivityCollector, then call initData before initUI. Resume and stop events are
 * broadcast with the subclass's simple name. Helpers set up an included toolbar, manage a single
 * reused progress dialog, and forward logging and toasts under the subclass's TAG. onDestroy
 * dismisses the dialog and unregisters from the collector.
 */
package com.wellevia.morethan.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.utils.ActivityCollector;
import com.wellevia.morethan.utils.StatusBarUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.wellevia.morethan.utils.ViewUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {
    protected Toolbar mToolbar;
    protected SystemBarTintManager mTintManager;
    protected android.view.Window mWindow;
    protected String TAG;
    public static final String KEY_REMOVE_ACTIVITIES = "key_remove_activities";
    private ProgressDialog progressDialog;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // TAG is assigned before the first log call so every message carries the concrete subclass
        // name.
        TAG = getClass().getSimpleName();
        LogTool.LogD(TAG, "===== onCreate =====================================");
        super.onCreate(savedInstanceState);
        // The layout is set before initWindow, initData and initUI, so views looked up there
        // already exist.
        setContentView(getContentLayoutID());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖屏显示

        initWindow();
        // When the launching intent sets this flag, earlier collected activities are removed
        // before this one is added, so this one survives the clear.
        if (getIntent().getBooleanExtra(KEY_REMOVE_ACTIVITIES, false))
            ActivityCollector.removeActivities();
        // Subclasses return false from isCollect to stay out of ActivityCollector. onDestroy
        // checks it again, so the value must not change during the activity's life.
        if (isCollect())
            ActivityCollector.addActivity(this);
        initData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells listeners of this action which screen became visible, by its simple class name.
        // onStop sends the matching STOP action.
        Intent broadIntent = new Intent("action.com.wellevia.morethan.BandMainService.activity.RESUME");
        broadIntent.putExtra("class", this.getClass().getSimpleName());
        sendBroadcast(broadIntent);
    }

    @Override
    protected void onStop() {
        // The broadcast is sent before super.onStop runs.
        Intent broadIntent = new Intent("action.com.wellevia.morethan.BandMainService.activity.STOP");
        broadIntent.putExtra("class", this.getClass().getSimpleName());
        sendBroadcast(broadIntent);
        super.onStop();
    }

    /**
     * 初始化UI
     */
    protected abstract void initUI();

    /**
     * 获取Activity的布局ID
     */
    protected abstract int getContentLayoutID();

    protected boolean isCollect() {
        return true;
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 获取状态栏染色color,子类如果不需要进行修改
     */
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    /**
     * onCreate calls this no-argument version, so subclasses that want another color override it
     * and call initWindow(int).
     */
    protected void initWindow() {
        StatusBarUtil.statusDefaultBarMode(this,
                getResources().getColor(R.color.colorPrimary));
    }

    protected void initWindow(int bgColor) {
        StatusBarUtil.statusDefaultBarMode(this, bgColor);
    }

    @Override
    protected void onDestroy() {
        LogTool.LogD(TAG, "==================================== onDestroy =====");
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        dismissProgressDialog();
        if (isCollect())
            ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 默认的options
     */
    protected void initTitle(String title) {
        // Layouts without include_toolbar leave mToolbar null, and the whole setup is skipped.
        mToolbar = (Toolbar) findViewById(R.id.include_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden, so only the include_toolbar_title text view shows the
            // title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView tv = (TextView) mToolbar.findViewById(R.id.include_toolbar_title);
            tv.setText(title);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            mToolbar.setOnMenuItemClickListener(this);
        }
    }

    /**
     * 初始化toolbar  isBtnVisible 是否显示返回按钮
     */
    protected void initTitle(String title, final boolean isBtnVisible, View.OnClickListener clickListener) {
        mToolbar = (Toolbar) findViewById(R.id.include_toolbar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isBtnVisible);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView tv = (TextView) mToolbar.findViewById(R.id.include_toolbar_title);
            tv.setText(title);
            // With the back button hidden, no navigation listener is kept.
            mToolbar.setNavigationOnClickListener(isBtnVisible ? clickListener : null);
            mToolbar.setOnMenuItemClickListener(this);
        }

    }

    /**
     * The top padding equals the status bar height, so the toolbar content sits below the status
     * bar.
     */
    protected void initToolBar(String title) {
        initTitle(title);
        if (mToolbar != null)
            mToolbar.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0);
    }

    /**
     * This overload does not install the toolbar as the action bar. When the button is hidden, it
     * swaps the icon for selector_toolbar_btn_transparent and drops the click listener.
     */
    protected void initTitle(String title, final boolean isBtnVisible, int backBtnRes, View.OnClickListener clickListener) {

        mToolbar = (Toolbar) findViewById(R.id.include_toolbar);

        if (mToolbar != null) {
            TextView tv = (TextView) mToolbar.findViewById(R.id.include_toolbar_title);
            tv.setText(title);
            mToolbar.setClickable(isBtnVisible);
            mToolbar.setNavigationIcon(isBtnVisible ? backBtnRes : R.drawable.selector_toolbar_btn_transparent);
            mToolbar.setNavigationOnClickListener(isBtnVisible ? clickListener : null);

            mToolbar.setOnMenuItemClickListener(this);
        }

    }

    /**
     * Returning false reports the item as unhandled. Subclasses override this to handle toolbar
     * menu clicks.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @param msgObj                 msgStrId or msg
     * @param isCancelable           if press physical button
     * @param isCancelOnTouchOutside if can cancel when touch outside
     * @return true if the dialog was shown
     */
    public boolean showProgressDialog(Object msgObj,
                                      boolean isCancelable, boolean isCancelOnTouchOutside) {
        // An Integer is resolved as a string resource and a String is used as is. Anything else,
        // such as a Long or null, leaves msg null, so no dialog appears and the method returns
        // false.
        String msg = null;
        if (msgObj instanceof Integer) {
            msg = getString((Integer) msgObj);
        } else if (msgObj instanceof String) {
            msg = (String) msgObj;
        }
        boolean isSuccess = false;

        if (msg != null) {
            // One dialog is created lazily and reused. A second call while it is showing only
            // updates its message and cancel settings.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setCanceledOnTouchOutside(isCancelOnTouchOutside);
            if (!progressDialog.isShowing())
                progressDialog.show();
            isSuccess = true;
        }

        return isSuccess;
    }

    protected void showAlertDialog(AlertDialog alertDialog) {
        alertDialog.show();
    }

    public void logE(String content) {
        LogTool.LogE(TAG, content);
    }

    public void logE(String content, Throwable tr) {
        LogTool.LogE(TAG, content, tr);
    }

    public void toastShort(Object msgObj) {
        // A String is shown directly and an Integer is resolved as a string resource. Any other
        // type shows nothing.
        if (msgObj instanceof String) {
            ToastUtil.showShort(this, String.valueOf(msgObj));
        } else if (msgObj instanceof Integer) {
            ToastUtil.showShort(this, this.getString((int) msgObj));
        }
    }

}
