/*
 * Lets the user switch the low-pace setting on or off and pick its threshold pace. The screen
 * edits only local copies of both values until it closes. initData copies the stored values from
 * the user cache, and initUI uses them to set the switch state and the seek bar's visibility. The
 * switch and seek bar listeners change only the local copies. Both the title back button and the
 * system back key write the copies through BandDataManager when either differs from the cache,
 * then finish.
 */
package com.wellevia.morethan.ui.activities.running;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.widgets.seekbar.JSeekBar;
import com.wellevia.morethan.utils.StatusBarUtil;

public class RunningSettingActivity extends BaseActivity{

    private SwitchCompat speedSwitch;
    private JSeekBar seekBar;

    private BandDataManager dataManager;

    /**
     * Threshold pace in seconds, as onSelected splits it into minutes and seconds.
     */
    private int lowSpeed;
    private boolean speedOpen;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activty_running;
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(RunningSettingActivity.this,R.color.brown_running);
    }

    @Override
    protected void initData() {
        dataManager = BandDataManager.getManager();

        lowSpeed = dataManager.getmCacheHandler().getUserCache().paceLowSeed;
        speedOpen = dataManager.getmCacheHandler().getUserCache().isPaceSpeedOpen;
    }

    @Override
    protected void initUI() {
        StatusBarUtil.statusBarDarkMode(this,getStatusBarTintColor());
        initTitle(getString(R.string.设置),true, R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes only when a value changed, so closing without edits leaves the stored
                // settings untouched.
                if (lowSpeed != dataManager.getmCacheHandler().getUserCache().paceLowSeed ||
                        speedOpen != dataManager.getmCacheHandler().getUserCache().isPaceSpeedOpen){
                    dataManager.setPaceLowSpeed(lowSpeed);
                    dataManager.setPaceSpeedOpen(speedOpen);
                }

                finish();
            }
        });

        seekBar = (JSeekBar)findViewById(R.id.jSeekBar_Running_Speed);
        seekBar.setOnJSeekBarOperateListener(seekBarListener);

        // The seek bar is visible only while the setting is on.
        if (!speedOpen){
            seekBar.setVisibility(View.GONE);
        }

        speedSwitch = (SwitchCompat)findViewById(R.id.switch_Running_Speed_Setting);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // trigger switchListener.
        speedSwitch.setChecked(speedOpen);
        speedSwitch.setOnCheckedChangeListener(switchListener);
    }

    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                // speedOpen is updated only when the bar's visibility actually changes, so the
                // flag and the bar stay in step.
                if (seekBar.getVisibility() !=View.VISIBLE){
                    seekBar.setVisibility(View.VISIBLE);
                    speedOpen = true;
                }
            }else {
                if (seekBar.getVisibility() !=View.GONE){
                    seekBar.setVisibility(View.GONE);
                    speedOpen = false;
                }
            }
        }
    };

    private JSeekBar.OnJSeekBarOperateListener seekBarListener = new JSeekBar.OnJSeekBarOperateListener() {
        @Override
        public void onReady() {
            // Moves the bar to the stored threshold once the widget reports it is ready.
            seekBar.selectCurValue(lowSpeed);
        }

        @Override
        public String onSelected(int value) {
            // Example: value 330 gives min 5 and sec 30, and returns the label 05'30"; each
            // selection also replaces lowSpeed.
            int min=value/60;
            int sec=value%60;
            lowSpeed = value ;
            return String.format("%02d'%02d\"",min,sec);
        }
    };


    @Override
    public void onBackPressed() {

        // Same save-if-changed path as the title back button, so the hardware back key keeps edits
        // too.
        if (lowSpeed != dataManager.getmCacheHandler().getUserCache().paceLowSeed ||
                speedOpen != dataManager.getmCacheHandler().getUserCache().isPaceSpeedOpen){
            dataManager.setPaceLowSpeed(lowSpeed);
            dataManager.setPaceSpeedOpen(speedOpen);
        }

        finish();
    }
}
