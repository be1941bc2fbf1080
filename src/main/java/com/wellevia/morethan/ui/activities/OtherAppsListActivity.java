/*
 * An Android screen that lets the user choose which installed apps should raise notifications,
 * with each choice kept in the ANCS cache's package-name collection. Each time the screen resumes,
 * it shows a progress dialog and asks MTAncsManager for the installed apps. Each app is marked as
 * needing an alarm if its package name is already in the cache. The list is sorted with marked
 * apps first, and the result is posted to the main thread for display. Row toggles reach
 * checkedListener, which edits the shared cache in place, so the title back action and the save
 * menu item only return RESULT_OK and finish.
 */
package com.wellevia.morethan.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.OtherAppsAdapter;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.data.models.MTAncsCache;
import com.wellevia.morethan.managers.ancs.AppInfo;
import com.wellevia.morethan.managers.ancs.MTAncsManager;
import com.wellevia.morethan.tools.LogTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *  选择需要提醒的app
 */

public class OtherAppsListActivity extends BaseActivity
{
    @Override
    protected int getContentLayoutID()
    {
        return R.layout.activity_other_app_list;
    }

    @Override
    protected void initData()
    {
        LogTool.LogE_DEBUG(TAG,"initData--->");
        // Fetched once and shared with onResume and checkedListener. If it is null, onResume only
        // dismisses the progress dialog and every row toggle is ignored.
        ancsCache = BandDataManager.getManager().getmCacheHandler().getAncsCache();
        // checkedListener is a field initializer, so it already exists when initData runs. The
        // adapter is built here so that initUI can attach it to the list.
        adapter = new OtherAppsAdapter(this,checkedListener);
    }

    private ListView listView;
    private TextView emptyView;
    private OtherAppsAdapter adapter;

    @Override
    protected void initUI()
    {
        LogTool.LogE_DEBUG(TAG,"initUI--->");
        // The title's back action returns RESULT_OK, the same as the save menu item, because
        // selections are already written into the cache as rows are toggled.
        initTitle(getString(R.string.APP提醒),true,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list_Other_Apps);
        emptyView = (TextView) findViewById(R.id.txt_Other_Apps_Empty);
        listView.setAdapter(adapter);
    }

    private MTAncsCache ancsCache = null;

    @Override
    protected void onResume()
    {
        super.onResume();
        showProgressDialog(getString(R.string.正在搜索本地APP_请稍候),false,false);
        // Every view update from this callback is posted to mainHandler, so the views are touched
        // on the main thread whichever thread delivers the app list.
        MTAncsManager.getAllApps(getApplicationContext(),true,new MTAncsManager.OnGetInstalledAppsListener(){

            @Override
            public void onGetApps(List<AppInfo> mApps) {
                // With no cache there is nothing to mark the apps against. Only the progress
                // dialog is closed, and the adapter keeps whatever data it held before.
                if(ancsCache == null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }else {
                    // The flags are rebuilt from the saved package set, so coming back to this
                    // screen shows the earlier toggles.
                    for (AppInfo app : mApps) {
                        app.setNeedAlarm(ancsCache.appPkgNames.contains(app.getPackagename()));
                    }
                    Collections.sort(mApps, appComparator);
                    // The posted Runnable reads appList when it runs, rather than the callback's
                    // parameter.
                    appList = mApps;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // An empty or null result swaps the list for the empty-state text. The
                            // adapter still receives it either way.
                            if (appList == null || appList.isEmpty()) {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(appList);
                        }
                    });
                }
            }
        });
    }

    private List<AppInfo> appList = null;

    /**
     * Bound to the main looper, so Runnables posted from the app-list callback run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Orders marked apps before unmarked ones, then by name ignoring case. Example: b (marked), A
     * and c (unmarked) sort as b, A, c: b vs A gives -1 because only b is marked, and A vs c gives
     * a negative compare that is clamped to -1.
     */
    private Comparator<AppInfo> appComparator = new Comparator<AppInfo>(){

        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            return compareAppInfos(o1,o2);
        }

        public int compareAppInfos(AppInfo app1,AppInfo app2){
            int mResult = 1;
            // When both apps have the same flag, the name comparison decides, and its result is
            // clamped to -1, 0 or 1.
            if(app1.isNeedAlarm() == app2.isNeedAlarm()){
                mResult = app1.getApp_name().compareToIgnoreCase(app2.getApp_name());
                if(mResult > 0){
                    mResult = 1;
                }else if(mResult < 0){
                    mResult = -1;
                }else{
                    mResult = 0;
                }
            }else {
                // When the flags differ, a marked app1 gives -1. Otherwise the result stays at its
                // starting value of 1.
                if(app1.isNeedAlarm()){
                    mResult = -1;
                }
            }
            return mResult;
        }
    };

    private OtherAppsAdapter.OnOtherAppCheckedListener checkedListener = new OtherAppsAdapter.OnOtherAppCheckedListener() {
        @Override
        public void onChecked(AppInfo app, boolean isChecked) {
            // A null app, cache or package collection turns the toggle into a no-op, so the row's
            // flag and the cache never disagree.
            if(app != null && ancsCache != null && ancsCache.appPkgNames != null ){
                // The AppInfo flag is kept in step with the cache's membership for this package
                // name.
                app.setNeedAlarm(isChecked);
                if(isChecked){
                    ancsCache.appPkgNames.add(app.getPackagename());
                }else {
                    ancsCache.appPkgNames.remove(app.getPackagename());
                }
            }
        }
    };

    /**
     * Builds a plain Intent with no extras, because this screen reads everything it needs from the
     * cache.
     */
    public static Intent getIntent(Context context){
        Intent mIntent = new Intent(context,OtherAppsListActivity.class);

        return mIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Saving only confirms the change and returns RESULT_OK, since the toggles have already
        // been applied to the cache.
        if(item.getItemId() == R.id.menu_Setting_Save){
            Toast.makeText(getApplicationContext(),getString(R.string.保存成功),Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            return true;
        }
        // Any other menu item is reported as unhandled.
        return false;
    }
}
