/*
 * Lets the user pick daily sport and sleep targets on two seek bars, starting from the values in
 * the cached user data, and saves them through BandDataManager from the Complete menu item. The
 * Complete item is hidden when the menu is created. It is shown only while either picked value
 * differs from the cached one. Saving stores both targets locally and then, if the device supports
 * a sport target alarm and is connected, writes that alarm with the new sport target and closes
 * after the band answers; otherwise it closes at once.
 */
package com.wellevia.morethan.ui.activities;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTUserCache;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.seekbar.JSeekBar;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

public class SettingDailyGoalsActivity extends BaseActivity {

    private BandDataManager dataManager;

    private MTUserCache userCache;
    private TextView sportTargetText;
    private TextView sleepTargetText;

    /**
     * Working copies of the targets. They start from the cache in initData, change with the seek
     * bars, and are compared with userCache to decide whether the Complete item is shown.
     */
    private int sportTarget;
    private int sleepTarget;

    private JSeekBar sportSeekBar;
    private JSeekBar sleepSeekBar;


    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_setting_daily_goals;
    }

    @Override
    protected void initData() {
        dataManager = BandDataManager.getManager();
        userCache = dataManager.getmCacheHandler().getUserCache();
        sportTarget = userCache.target;
        sleepTarget = userCache.sleepTarget;
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.个人信息));
        sportSeekBar = (JSeekBar) findViewById(R.id.jSeekBar_sport);
        sleepSeekBar = (JSeekBar) findViewById(R.id.jSeekBar_sleep);
        sportTargetText = (TextView) findViewById(R.id.tv_sport_target_num);
        sleepTargetText = (TextView) findViewById(R.id.tv_sleep_target_num);

        sportTargetText.setText(String.valueOf(userCache.target));
        sleepTargetText.setText(String.valueOf(userCache.sleepTarget));

        sportSeekBar.setOnJSeekBarOperateListener(new JSeekBar.OnJSeekBarOperateListener() {
            @Override
            public void onReady() {
                // Places the slider at the cached value once the bar reports it is ready.
                sportSeekBar.selectCurValue(userCache.target);
            }

            @Override
            public String onSelected(int i) {
                sportTargetText.setText(String.valueOf(i));
                sportTarget = i;
                // A selection can arrive before the menu has been inflated, so visibility is
                // changed only once the Complete item exists. For example, with cached values
                // 8000/480, picking 10000 shows the item, and going back to 8000 hides it again.
                if (mToolbar.getMenu()!= null && mToolbar.getMenu().findItem(R.id.menu_Setting_Complete) != null){
                    setCompleteMenuVisible(!((userCache.target == sportTarget) &&(userCache.sleepTarget == sleepTarget)));
                }
                return "";
            }
        });

        sleepSeekBar.setOnJSeekBarOperateListener(new JSeekBar.OnJSeekBarOperateListener() {
            @Override
            public void onReady() {
                sleepSeekBar.selectCurValue(userCache.sleepTarget);
            }

            @Override
            public String onSelected(int i) {
                sleepTargetText.setText(String.valueOf(i));
                sleepTarget = i;
                // Uses the same rule as the sport bar: the item is shown if either target differs
                // from the cache.
                if (mToolbar.getMenu()!= null && mToolbar.getMenu().findItem(R.id.menu_Setting_Complete) != null){
                    setCompleteMenuVisible(!((userCache.target == sportTarget) &&(userCache.sleepTarget == sleepTarget)));
                }
                return "";
            }
        });

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == R.id.menu_Setting_Complete){
            // Both targets are stored locally before any device check. They are kept even when the
            // band is not connected or the alarm write fails.
            dataManager.setBandTarget(sportTarget);
            dataManager.setBandSleepTarget(sleepTarget);
            // The settings status is recorded as 2 whichever path follows.
            dataManager.setSettingInfoTargetStatus(2);
            if (!dataManager.getmCacheHandler().getDeviceCache().isSportTargetAlarmSupport){
                Toast.makeText(getApplicationContext(),getString(R.string.保存成功),Toast.LENGTH_SHORT).show();
                finish();
            }else{
                if (!dataManager.getmCacheHandler().getDeviceCache().isConnected(0)){
                    Toast.makeText(getApplicationContext(),getString(R.string.请先连接手环),Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    // The alarm carries only the sport target. The sleep target is stored locally
                    // only.
                    int target = sportTarget;
                    showProgressDialog(getString(R.string.请稍候), false, false);

                    BraceletManager.getManager().writeSportTargetAlarm(true, target, new BSSetSportsTargetAlarmListener() {
                        @Override
                        public void onSetSportsTargetAlarm(EnumCmdStatus enumCmdStatus) {
                            // The dialog is dismissed and the screen closes on every status. Only
                            // success shows the saved toast.
                            dismissProgressDialog();
                            LogTool.LogSave(TAG,"setSportsTargetAlarm--->" + enumCmdStatus.name());
                            if (enumCmdStatus == EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                                Toast.makeText(getApplicationContext(), getString(R.string.保存成功), Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    });
                }
            }
        }else {
            // Menu items other than Complete are handled by the base activity.
            ret = super.onMenuItemClick(item);
        }

        return ret;
    }

    private void setCompleteMenuVisible(boolean isDiff) {
        mToolbar.getMenu().findItem(R.id.menu_Setting_Complete).setVisible(isDiff);
        // Redraws the toolbar so the visibility change shows at once.
        mToolbar.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete,menu);
        // The Complete item starts hidden until a picked value differs from the cache.
        hideCompleteMenu();
        return true;
    }

    private void hideCompleteMenu(){
        setCompleteMenuVisible(false);
    }
}
