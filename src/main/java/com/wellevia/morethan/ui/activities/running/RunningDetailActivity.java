/*
 * Shows one running record, picked by its index in RunningManager's cached record list (the
 * "POSITION" extra), as two swipeable tabs. initData reads that record from the cache. initUI
 * shows a progress dialog and asks RunningManager for the record's detail samples. The callback
 * stores them on the activity and in the manager's mRunningDetailCache, then posts message 0 to a
 * main-looper handler. That handler builds the tabs and closes the dialog, so no tab fragment
 * exists before the detail data is stored. Every fragment, and the share screen, receives the same
 * record index.
 */
package com.wellevia.morethan.ui.activities.running;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.managers.RunningManager;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.ShareRunActivity;
import com.wellevia.morethan.ui.fragments.running.RunningDetailFragment;
import com.wellevia.morethan.ui.fragments.running.RunningPaceSpeedFragment;
import com.wellevia.morethan.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class RunningDetailActivity extends BaseActivity {
    private final String TAG = RunningDetailActivity.class.getSimpleName();

    TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles = new ArrayList<>();
    private RunningManager runningManager;
    private int position = 0;

    /**
     * Detail samples grouped by Integer key; null until the detail callback has run, then the same
     * map the manager holds.
     */
    public ArrayMap<Integer, List<DBRunningDetail.Data>> mDataArrayMap;
    public DBRunning.Data runningData;
    private final int totalPage = 0;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_running_detail;
    }

    @Override
    protected int getStatusBarTintColor() {
        return ContextCompat.getColor(this, R.color.brown_running);
    }

    @Override
    protected void initData() {
        runningManager = RunningManager.get();
        // Defaults to 0 when the extra is absent, so the first cached record is shown.
        position = getIntent().getIntExtra("POSITION", 0);
        // The index must match the list the history screen displayed, since both read the same
        // cache by position.
        runningData = runningManager.mRunningDataCache.get(position);
    }

    @Override
    protected void initUI() {
        StatusBarUtil.statusBarDarkMode(this, getStatusBarTintColor());
        initTitle(getString(R.string.跑步));
        mToolbar.setNavigationIcon(R.drawable.icon_back_white);

        showProgressDialog(getResources().getString(R.string.请稍候), false, false);
        // The dialog is not cancelable, so the screen waits for the detail callback to close it
        // through the handler.
        runningManager.getRunningDetailArrayMap(runningData, new RunningManager.SQLGetDataCallback() {
            @Override
            public void getRunningRecordList(List<DBRunning.Data> RunningDataList) {

            }

            @Override
            public void getRunningDetailArrayMap( ArrayMap<Integer, List<DBRunningDetail.Data>> dataArrayMap) {
                mDataArrayMap = dataArrayMap;
                // Also kept on the shared manager, so the map outlives this activity.
                runningManager.mRunningDetailCache = dataArrayMap;
                messageHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Bound to the main looper, so initTabs and dialog dismissal run on the UI thread whichever
     * thread delivers the callback.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                initTabs();
                dismissProgressDialog();
            }
        }
    };

    /**
     * The order of titles matches the order of the fragment classes: details first, then pace.
     */
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titles.add(getString(R.string.详情));
        titles.add(getString(R.string.配速));
        RunningDetailActivity.RunningPagerAdapter fragmnetpageradapter = new RunningDetailActivity.RunningPagerAdapter(getSupportFragmentManager(),
                new Class[]{RunningDetailFragment.class, RunningPaceSpeedFragment.class},
                titles);

        viewPager.setAdapter(fragmnetpageradapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabTextColors(getResources().getColor(R.color.gray_dark), getResources().getColor(R.color.colorPrimary));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        // The height is given in pixels, not dp.
        tabLayout.setSelectedTabIndicatorHeight(3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar is the action bar (initTitle), which fills its menu from here.
        getMenuInflater().inflate(R.menu.menu_share_white, menu);
        return true;
    }

    /**
     * Forwards the record index so the share screen opens the same cached record; other items fall
     * through to the base toolbar handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean bHandle = false;

        if (item.getItemId() == R.id.id_menu_share) {
            Intent intent = new Intent(this, ShareRunActivity.class);
            intent.putExtra("POSITION", position);
            startActivity(intent);
            bHandle = true;
        } else {
            bHandle = super.onMenuItemClick(item);
        }

        return bHandle;
    }

    /**
     * Creates each tab's fragment by reflection from a class array; page count and titles are
     * indexed in parallel.
     */
    class RunningPagerAdapter extends FragmentPagerAdapter {

        private Class<?>[] fragmentClasses;
        private List<String> titles;

        public RunningPagerAdapter(FragmentManager fm, Class<?>[] fragmentClass, List<String> titles) {
            super(fm);
            fragmentClasses = fragmentClass;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                Class<?> fragmentClass = fragmentClasses[position];
                // Needs a public no-argument constructor. Any failure is only logged, and null is
                // handed to the pager.
                fragment = (Fragment) fragmentClass.newInstance();
                Bundle bundle = new Bundle();
                // Qualified because the parameter named position shadows the activity's record
                // index.
                bundle.putInt("POSITION", RunningDetailActivity.this.position);
                fragment.setArguments(bundle);

            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentClasses == null ? 0 : fragmentClasses.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
