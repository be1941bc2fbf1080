/*
 * Runs a three-page first-run wizard: page 0 sets sex and birth date, page 1 sets height and
 * weight, and page 2 sets the daily sport and sleep targets. Every picker, seek bar and sex button
 * writes its selection straight to BandDataManager as soon as it changes. The Next button marks
 * the current step's data for upload and broadcasts a local-data-changed action, then advances the
 * pager; on the last page it opens HealthMainActivity and finishes. currentStep is kept equal to
 * the shown page by updateTitleForPage, which the page-change listener calls. The year and month
 * listeners share lastDayCount and lastMonthCount under a lock to resize the month and day lists.
 */
package com.wellevia.morethan.ui.activities.mine;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.CurrentViewAdapter;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.MTDataCacheHandler;
import com.wellevia.morethan.data.models.MTUserCache;
import com.wellevia.morethan.sync.DataSyncManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.HealthMainActivity;
import com.wellevia.morethan.ui.widgets.ScrollPickerView;
import com.wellevia.morethan.ui.widgets.UnInterceptViewPager;
import com.wellevia.morethan.ui.widgets.seekbar.JSeekBar;
import com.wellevia.morethan.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FirstSetUserInfoActivity extends BaseActivity {
    /**
     * Receives each selection as soon as it is made; this screen keeps no pending copy of the
     * choices.
     */
    private BandDataManager bandDataManager;
    private MTDataCacheHandler  cacheHandler;
    /**
     * Taken from cacheHandler.getUserCache() in initData. The seek bars read their targets from
     * this field, while the pickers and the sex switch read cacheHandler.getUserCache() directly.
     */
    private MTUserCache userCache;
    //用于分页显示
    private UnInterceptViewPager pager;
    private CurrentViewAdapter pageAdapter;
    /**
     * Three views indexed by step and handed to CurrentViewAdapter, so a page index equals the
     * step number held in currentStep.
     */
    private View[] pages;
    /**
     * 命名约定：
     * 0: 第一个界面-设置性别，生日
     * 1：第二个界面：-设置身高，体重
     * 2：第三个界面-设置每日运动，睡眠目标
     */
    private int heightIndex = 0;
    /**
     * heightIndex and weightIndex are picker positions found in initPickerData. They stay 0, the
     * first list entry, when the cached value is not in the list.
     */
    private int weightIndex = 0;
    /**
     * Tracks the shown page; updateTitleForPage sets it, and the Next button uses it to decide
     * what to save and where to go.
     */
    private int currentStep = 0;
    //下一步
    private Button nextButton;
    //性别按钮
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;

    //年月日
    /** 年选择 */
    private ScrollPickerView yearPicker;
    /** 月选择*/
    private ScrollPickerView monthPicker;
    /** 日选择 */
    private ScrollPickerView dayPicker;
    //身高，体重
    private ScrollPickerView heightPicker;
    private ScrollPickerView weightPicker;
    /**
     * Back the height and weight pickers, so a picker position maps to the value at the same index
     * here.
     */
    private List<Integer> heightValues;
    private List<Integer> weightValues;

    /* 更新列表时的锁 */
    private ReentrantLock updateLock;
    /**
     * Item counts the day and month pickers held after the last update. The year and month
     * listeners grow or shrink the lists by the difference between these and the new counts.
     */
    private int lastDayCount;
    private int lastMonthCount;

    private TextView sportTargetText;
    private TextView sleepTargetText;
    //头部返回按钮
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title back arrow returns to the first page from either later page, not to the
            // previous one; onPageSelected then resets the title and currentStep.
            pager.setCurrentItem(0, true);
        }
    };
    //下一步的按钮
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the Next button is handled. The current step is saved before the pager moves,
            // so each page is flagged for upload when the user leaves it forward.
            switch (v.getId()) {
                case R.id.btn_Setting_UserInfo_Next:
                    //保存信息
                    saveStepInfo(currentStep);
                    //下一步
                    switch (currentStep) {
                        //个人信息界面
                        case 0:
                            pager.setCurrentItem(1, true);
                            break;
                        //体形数据界面
                        case 1:
                            pager.setCurrentItem(2, true);
                            break;
                        //目标设置界面
                        case 2:
                            // Last step: the cache is flagged as just registered, the main screen
                            // opens with the is_just_regist extra, and this wizard finishes.
                            cacheHandler.getUserCache().isJustRegist = true;
                            Intent intent = new Intent(FirstSetUserInfoActivity.this,
                                    HealthMainActivity.class);
                            intent.putExtra("is_just_regist",true);
                            startActivity(intent);
                            finish();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change goes through here, so the title, button text and currentStep
            // follow the pager whether Next or the back arrow moved it.
            LogTool.LogE(TAG, "onPageSelected--->" + position);
            //更新显示
            updateTitleForPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_first_set_userinfo;
    }

    @Override
    protected void initData() {
        bandDataManager = BandDataManager.getManager();
        cacheHandler = bandDataManager.getmCacheHandler();
        userCache = cacheHandler.getUserCache();
        currentStep = 0;
        //默认的数据
        userCache.birthYear = 1990;
        userCache.birthMonth = 1;
        userCache.birthDay = 1;
        userCache.height = 170;
        userCache.weight = 55;
        // Guards the year and month listeners, which both rewrite the day list and lastDayCount.
        updateLock = new ReentrantLock();
        //初始化选择列表
        initPickerData();
    }
    /** 初始化选择列表 */
    private void initPickerData()
    {
        heightValues = new ArrayList<>();
        weightValues = new ArrayList<>();
        //身高选择值
        int start = 120, end = 240;
        // Heights run from 120 to 240 inclusive, 121 entries; with the default of 170, the search
        // below stops at index 50.
        for (int i = start; i <= end; i++) {
            heightValues.add(i);
        }
        //身高
        int len = heightValues.size();
        for (int i = 0; i < len; ++i) {
            if (heightValues.get(i) == cacheHandler.getUserCache().height) {
                heightIndex = i;
                break;
            }
        }
        //---重量
        start = 30;
        end = 300;
        // Weights run from 30 to 300 inclusive, 271 entries; the default of 55 sits at index 25.
        for (int i = start; i <= end; i++) {
            weightValues.add(i);
        }
        //范围
        len = weightValues.size();
        for (int i = 0; i < len; ++i) {
            if (weightValues.get(i) == cacheHandler.getUserCache().weight) {
                weightIndex = i;
                break;
            }
        }
    }
    @Override
    protected void initUI() {
        pager = (UnInterceptViewPager) findViewById(R.id.viewPager_Set_UserInfo);
        //viewpager
        pages = new View[3];
        // Pages are inflated without a parent; their order 0, 1, 2 is the step order used
        // throughout.
        pages[0] = LayoutInflater.from(this).inflate(R.layout.view_first_userinfo_1,null);
        pages[1] = LayoutInflater.from(this).inflate(R.layout.view_first_userinfo_2,null);
        pages[2] = LayoutInflater.from(this).inflate(R.layout.view_first_dailygoals,null);

        /** 初始化第三页的控件效果*/
        final JSeekBar jSeekBar_sport = (JSeekBar)pages[2].findViewById(R.id.jSeekBar_sport);
        final JSeekBar jSeekBar_sleep = (JSeekBar)pages[2].findViewById(R.id.jSeekBar_sleep);
        sportTargetText = (TextView) pages[2].findViewById(R.id.tv_sport_target_num);
        sleepTargetText = (TextView) pages[2].findViewById(R.id.tv_sleep_target_num);

        // On ready, the bar jumps to the cached target, and that value is also written to the band
        // manager, so a target is stored even if the user never moves the bar. Each later
        // selection updates the label and the stored target.
        jSeekBar_sport.setOnJSeekBarOperateListener(new JSeekBar.OnJSeekBarOperateListener() {
            @Override
            public void onReady() {
                jSeekBar_sport.selectCurValue(userCache.target);
                bandDataManager.setBandTarget(userCache.target);
            }

            @Override
            public String onSelected(int select) {
                sportTargetText.setText(String.valueOf(select));
                bandDataManager.setBandTarget(select);
                return "";
            }
        });
        // Same pattern for the sleep target: the cached value is stored on ready, and each
        // selection updates the label and the band manager.
        jSeekBar_sleep.setOnJSeekBarOperateListener(new JSeekBar.OnJSeekBarOperateListener() {
            @Override
            public void onReady() {
                jSeekBar_sleep.selectCurValue(userCache.sleepTarget);
                bandDataManager.setBandSleepTarget(userCache.sleepTarget);
            }

            @Override
            public String onSelected(int select) {
                sleepTargetText.setText(String.valueOf(select));
                bandDataManager.setBandSleepTarget(select);
                return "";
            }
        });

        //性别界面控件
        maleLayout = (RelativeLayout) pages[0].findViewById(R.id.img_Setting_Sex_Male);
        femaleLayout = (RelativeLayout) pages[0].findViewById(R.id.img_Setting_Sex_Female);
        //生日选择
        yearPicker = (ScrollPickerView) pages[0].findViewById(R.id.pickerView_Set_Year);
        monthPicker = (ScrollPickerView) pages[0].findViewById(R.id.pickerView_Set_Month);
        dayPicker = (ScrollPickerView) pages[0].findViewById(R.id.pickerView_Set_Day);

        //身高，体重
        heightPicker = (ScrollPickerView) pages[1].findViewById(R.id.pickerView_Set_Height);
        weightPicker = (ScrollPickerView) pages[1].findViewById(R.id.pickerView_Set_Weight);
        //设置性别当前值（1：男，2：女）
        switch (cacheHandler.getUserCache().sex) {
            // Sex codes 1 and 2 select one layout; any other cached value leaves both unselected
            // until the user taps one.
            case 1:
                maleLayout.setSelected(true);
                femaleLayout.setSelected(false);
                break;
            case 2:
                femaleLayout.setSelected(true);
                maleLayout.setSelected(false);
                break;
        }
        // 设置监听器
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleLayout.setSelected(true);
                femaleLayout.setSelected(false);
                // Each tap writes the choice straight to the band manager, so leaving the page
                // does not need to collect it.
                bandDataManager.setBandUserSex(1);
            }
        });
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleLayout.setSelected(true);
                maleLayout.setSelected(false);
                bandDataManager.setBandUserSex(2);
            }
        });

        /** 选中值格式化*/
        yearPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int raw) {
                // The formatters append a unit to the number shown for each item in their picker.
                return raw + getString(R.string.年);
            }
        });
        monthPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int raw) {
                return raw + getString(R.string.月);
            }
        });
        dayPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int raw) {
                return raw + getString(R.string.日);
            }
        });
        heightPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int raw) {
                return raw + " cm";
            }
        });
        weightPicker.setFormatter(new ScrollPickerView.PickerFormatter() {
            @Override
            public String format(int raw) {
                return raw + " kg";
            }
        });

        //选中监听
        yearPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(int select)
            {
                // Year change: clamps the day and month selections to the new limits, then resizes
                // both lists against the previous counts, all under the lock.
                updateLock.lock();
                LogTool.LogE(TAG, "year = " + select);
                //当前选中月份
                int sel_mth = monthPicker.getSelectedItemValue();
                //当前选中月份的天数
                int curDay = DataUtil.getDaySize(select, sel_mth);
                //该年份的最大月数
                int curMth = DataUtil.getMonthSize(select);
                //----各列表项，当日大于当前月份最大数时，选中月最大天数
                int selDay = dayPicker.getSelectedItemValue();
                // Fires when the selected day is at least the new month length, and moves to the
                // last position. With selDay 31 and curDay 30, the picker moves to position 29 and
                // the stored birth day becomes 30.
                if (selDay > curDay - 1) {
                    dayPicker.setSelectedPosition(curDay - 1);
                    bandDataManager.setBandUserBirthDay(curDay);
                }
                //--各列表项：当前月份大于当前最大月份时，选中当前最大月份
                if (monthPicker.getSelectedItemValue() > curMth - 1) {
                    // Same clamp for months: a selected month at or above curMth moves to position
                    // curMth - 1, and curMth is stored.
                    monthPicker.setSelectedPosition(curMth -1);
                    bandDataManager.setBandUserBirthMonth(curMth);
                }
                //----根据上次最大月份缩减列表
                int m_delta = curMth - lastMonthCount;
                if (m_delta > 0) {//增加
                    List<Integer> addValues = new ArrayList<>();
                    for (int i=1; i<=m_delta; ++i) {
                        addValues.add(lastMonthCount + i);
                    }
                    monthPicker.addData(addValues);
                } else {//缩减
                    monthPicker.delData(Math.abs(m_delta));
                }
                //---根据上次最大天数缩减列表
                int delta = curDay - lastDayCount;
                if (delta > 0) {//增加
                    List<Integer> addValues = new ArrayList<>();
                    for (int i = 1; i <= delta; ++i) {
                        addValues.add(lastDayCount + i);
                    }
                    dayPicker.addData(addValues);
                } else {//缩减
                    dayPicker.delData(Math.abs(delta));
                }
                //最大天数改变
                lastDayCount = curDay;
                // Both new counts become the baselines for the next delta in either listener.
                lastMonthCount = curMth;
                // After unlocking, the year itself is stored; clamped day and month values were
                // already stored above.
                updateLock.unlock();

                //年份改变
                bandDataManager.setBandUserBirthYear(select);
            }
        });
        monthPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(int select)
            {
                // Month change only affects the day list: lastMonthCount stays as it is, and the
                // year is read from the year picker.
                updateLock.lock();
                LogTool.LogE(TAG, "month = " + select);
                //选中的年
                int year = yearPicker.getSelectedItemValue();
                //该月的最大天数
                int curDay = DataUtil.getDaySize(year, select);

                //----当前选中日大于最大日期，选中最大日期
                int selDay = dayPicker.getSelectedItemValue();
                // Moves the selection to the month's last day when the selected day is at or past
                // the new length.
                if (selDay > curDay - 1) {
                    dayPicker.setSelectedPosition(curDay - 1);
                }
                //---缩减上次最大天的列表
                int delta = curDay - lastDayCount;
                if (delta > 0) {//增加
                    List<Integer> addValues = new ArrayList<>();
                    for (int i = 1; i<=delta; ++i) {
                        addValues.add(lastDayCount + i);
                    }
                    dayPicker.addData(addValues);
                } else {
                    //缩减
                    dayPicker.delData(Math.abs(delta));
                }
                //更新上次最大天日期
                lastDayCount = curDay;
                updateLock.unlock();
                //月份变更
                bandDataManager.setBandUserBirthMonth(select);
            }
        });
        // Day, height and weight selections go straight to the band manager without touching any
        // list.
        dayPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(int select) {
                //选中值
                bandDataManager.setBandUserBirthDay(select);
            }
        });
        heightPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(int select) {
                bandDataManager.setBandUserHeightCM(select);
            }
        });
        weightPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(int select) {
                bandDataManager.setBandUserWeightKG(select);
            }
        });
        //设置初始值
        yearPicker.setData(DataUtil.getYearList());
        // The month list is built from the year picker's selection at this point, which comes
        // before the year position is set below. The day list instead uses the cached birth year
        // and month.
        monthPicker.setData(DataUtil.getMonthList(yearPicker.getSelectedItemValue()));
        dayPicker.setData(DataUtil.getDayList(cacheHandler.getUserCache().birthYear,
                cacheHandler.getUserCache().birthMonth));
        heightPicker.setData(heightValues);
        weightPicker.setData(weightValues);
        //设置当前生日选中值
        yearPicker.setSelectedPosition(DataUtil.getSelectedYearId(cacheHandler.getUserCache().birthYear));
        monthPicker.setSelectedPosition(DataUtil.getSelectedMonthId(cacheHandler.getUserCache().birthMonth));
        dayPicker.setSelectedPosition(DataUtil.getSelectedDayId(cacheHandler.getUserCache().birthDay));
        //更新当前最大日期，月份
        lastDayCount = DataUtil.getDayList(cacheHandler.getUserCache().birthYear
                , cacheHandler.getUserCache().birthMonth).size();
        // Baselines come from the cached birth date, so the first year or month change computes
        // its delta against the lists set up here.
        lastMonthCount = DataUtil.getMonthSize(cacheHandler.getUserCache().birthYear);
        //身高，体重初始值
        heightPicker.setSelectedPosition(heightIndex);
        weightPicker.setSelectedPosition(weightIndex);


        //Viewpager
        pageAdapter = new CurrentViewAdapter(this, pages);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        //下一步
        nextButton = (Button) findViewById(R.id.btn_Setting_UserInfo_Next);
        nextButton.setOnClickListener(nextClickListener);
        //最初始的显示
        updateTitleForPage(0);
    }

    // 更新界面显示
    private void updateTitleForPage(int curPager) {
        // Page 0 has no title back action; pages 1 and 2 use backClickListener; only page 2 labels
        // the button as the finishing one. The initial call from initUI sets up page 0 and resets
        // currentStep.
        switch (curPager) {
            case 0:
                initTitle(getString(R.string.个人信息), false, null);
                nextButton.setText(getString(R.string.下一步));
                break;
            case 1:
                initTitle(getString(R.string.个人信息), true, backClickListener);
                nextButton.setText(getString(R.string.下一步));
                break;
            case 2:
                initTitle(getString(R.string.个人信息), true, backClickListener);
                nextButton.setText(getString(R.string.完成));
                break;
            default:
                break;
        }
        // Assigned for every position, including unknown ones, so Next acts on the page passed in.
        currentStep = curPager;
    }

    private void saveStepInfo(int step) {
        // Steps 0 and 1 share the user-info status and upload flag, while any other step sets the
        // target status and flag. The broadcast after the switch is sent for every step.
        switch (step) {
            case 0://个人性别，生日
            case 1://身高，体重
                bandDataManager.setUserInfoStatus(2);
                DataSyncManager.isUserInfoNeedUpload = true;
                break;
            default://运动，睡眠目标设置
                bandDataManager.setSettingInfoTargetStatus(2);
                DataSyncManager.isSettingTargetNeedUpload = true;
                break;
        }
        //通知本地数据已改变
        sendBroadcast(new Intent("com.wellevia.morethan.action.DataSyncManager.LocalDataChanged"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press returns without calling super.onKeyDown, so the activity's default back
        // handling does not start from this key-down event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
